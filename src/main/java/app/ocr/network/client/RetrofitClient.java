/*
 * Builds one process-wide Retrofit instance and creates API interfaces from it. The instance sends
 * requests through an OkHttp client and converts JSON with a lenient Jackson mapper. getInstance
 * constructs it on the first call; the baseUrl passed on any later call is not used, so the first
 * caller fixes the address for the whole process.
 */
package app.ocr.network.client;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.lang.annotation.Annotation;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import za.co.zalvito.ocrmodule.images.cloud.models.ErrorMessage;

public class RetrofitClient {

    private static RetrofitClient instance = null;
    private Retrofit retrofit;

    private RetrofitClient(String baseUrl) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // adds the JSON content type header to every request
        builder.addInterceptor(chain -> {
            Request.Builder format = chain.request().newBuilder();

            // header replaces any Content-Type already set on the request, so every call goes out
            // marked as JSON.
            format.header("Content-Type", "application/json");

            return chain.proceed(format.build());
        });

        OkHttpClient httpClient = builder.build();

        ObjectMapper objectMapper = new ObjectMapper();

        // Unknown JSON fields are skipped instead of failing deserialization, and null fields are
        // left out when serializing.
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        Retrofit.Builder builder1 = new Retrofit.Builder();

        builder1.baseUrl(baseUrl);

        builder1.client(httpClient);

        builder1.addConverterFactory(JacksonConverterFactory.create(objectMapper));

        retrofit = builder1.build();

        retrofit.responseBodyConverter(ErrorMessage.class, new Annotation[0]);
    }

    /**
     * Synchronized so that two threads cannot both see null and each build a client.
     */
    public static synchronized RetrofitClient getInstance(String baseUrl) {
        if (instance == null) {
            instance = new RetrofitClient(baseUrl);
        }

        return instance;
    }

    public <T> T create(final Class<T> service) {
        return this.retrofit.create(service);
    }
}
