package app.ocr.network.client;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import g.a0;
import g.x;

import java.lang.annotation.Annotation;

import retrofit2.r;
import retrofit2.w.a.a;

import za.co.zalvito.ocrmodule.images.cloud.models.ErrorMessage;

/**
 * A single shared client, built on the first getInstance call.
 */
public class RetrofitClient {

    private static RetrofitClient instance = null;
    private r retrofit;

    private RetrofitClient(String baseUrl) {

        x.b_2 builder = new x.b_2();

        // adds the JSON content type header to every request
        builder.a(chain -> {
            a0.a format = chain.a().f();

            format.a("Content-Type", "application/json");

            return chain.a(format.a());
        });

        x httpClient = builder.a();

        // Unknown JSON fields are ignored instead of failing the parse, and null fields are left
        // out of request bodies.
        ObjectMapper objectMapper = new ObjectMapper();

        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        r.b_2 builder1 = new r.b_2();

        builder1.a(baseUrl);

        builder1.a(httpClient);

        builder1.a(a.a(objectMapper));

        retrofit = builder1.a();

        retrofit.b(ErrorMessage.class, new Annotation[0]);
    }

    /**
     * Only the first call's baseUrl is used. Later calls return the existing client whatever URL
     * they pass.
     */
    public static synchronized RetrofitClient getInstance(String baseUrl) {
        if (instance == null) {
            instance = new RetrofitClient(baseUrl);
        }

        return instance;
    }

    public <T> T create(final Class<T> service) {
        return this.retrofit.a(service);
    }
}
