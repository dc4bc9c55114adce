package app.ocr.network.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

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
    @FormUrlEncoded
    @POST("authenticate")
    Call<MessageWrapper> authenticate(@Field("reg-req") String aut);

}
