package retrofit2.w.a;

import com.fasterxml.jackson.databind.ObjectWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;

import retrofit2.Converter;

final class b_2<T> implements Converter<T, RequestBody> {
  /**
   * Jackson encodes writeValueAsBytes output as UTF-8, so this fixed charset label always matches
   * the bytes.
   */
  private static final MediaType MEDIA_TYPE =
      MediaType.get("application/json; charset=UTF-8");

  private final ObjectWriter writer;

  b_2(ObjectWriter writer) {
    this.writer = writer;
  }

  @Override public RequestBody convert(T value) throws IOException {
    byte[] bytes = writer.writeValueAsBytes(value);
    return RequestBody.create(MEDIA_TYPE, bytes);
  }
}
