package app.ocr.network.api;

import retrofit2.b_2;
import retrofit2.x.d_2;
import retrofit2.x.m;

import za.co.zalvito.ocrmodule.images.cloud.models.response2.MessageWrapper;

/**
 * Build this through RetrofitClient.create so that the shared base URL and JSON mapper apply.
 */
public interface AuthApi {

    /**
     *  Posts the registration request form field to the authenticate endpoint
     * @param aut The value of the "reg-req" form field
     * @return The call for the MessageWrapper response
     */
    @d_2
    @m("authenticate")
    b_2<MessageWrapper> authenticate(@retrofit2.x.b_2("reg-req") String aut);

}
