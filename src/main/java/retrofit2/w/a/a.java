package retrofit2.w.a;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * A {@linkplain Converter.Factory} for JSON using Jackson.
 * <p>
 * Because Jackson is so flexible in the types it supports, this converter assumes that it can handle
 * all types.
 */
public final class a extends Converter.Factory {

    /**
     * Create an instance using {@code mapper} for conversion.
     */
    public static a a(ObjectMapper mapper) {
        // Fails at setup instead of on the first conversion, where a null mapper would otherwise
        // throw.
        if (mapper == null) throw new NullPointerException("mapper == null");
        return new a(mapper);
    }

    private final ObjectMapper mapper;

    private a(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Binding the reader to the full generic type keeps element types, so a List of Page stays
        // typed rather than becoming maps.
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        ObjectReader reader = mapper.readerFor(javaType);
        return new c_2<>(reader);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotationses, Annotation[] anns, Retrofit retrofit) {
        // The writer likewise uses the declared type, not each value's runtime class.
        JavaType javaType = mapper.getTypeFactory().constructType(type);
        ObjectWriter writer = mapper.writerFor(javaType);
        return new b_2<>(writer);
    }
}
