package app.ocr.network.api;

import g.b0;

import java.util.Map;

import retrofit2.b_2;
import retrofit2.x.j;
import retrofit2.x.m;
import retrofit2.x.p;

import za.co.zalvito.ocrmodule.images.cloud.models.response.FullTextAnnotation;

/**
 * Map keys name the parts. Values can come from FileRequestBody or TextBody.
 */
public interface DocumentApi {

    /**
     *  Posts the multipart parts to the documenttext endpoint
     * @param parts The multipart parts of the request
     * @return The call for the FullTextAnnotation response
     */
    @j
    @m("documenttext")
    b_2<FullTextAnnotation> uploadDocumentText(@p Map<String, b0> parts);

}
