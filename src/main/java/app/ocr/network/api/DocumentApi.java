package app.ocr.network.api;

import okhttp3.RequestBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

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
    @Multipart
    @POST("documenttext")
    Call<FullTextAnnotation> uploadDocumentText(@PartMap Map<String, RequestBody> parts);

}
