package retrofit2.w.a;

import com.fasterxml.jackson.databind.ObjectWriter;

import g.b0;
import g.v;

import java.io.IOException;

import retrofit2.f_2;

final class b_2<T> implements f_2<T, b0> {
  /**
   * Jackson encodes writeValueAsBytes output as UTF-8, so this fixed charset label always matches
   * the bytes.
   */
  private static final v MEDIA_TYPE =
      v.a("application/json; charset=UTF-8");

  private final ObjectWriter writer;

  b_2(ObjectWriter writer) {
    this.writer = writer;
  }

  @Override public b0 convert(T value) throws IOException {
    byte[] bytes = writer.writeValueAsBytes(value);
    return b0.a(MEDIA_TYPE, bytes);
  }
}
