package retrofit2.w.a;

import com.fasterxml.jackson.databind.ObjectReader;

import g.d0;

import java.io.IOException;

import retrofit2.f_2;

final class c_2<T> implements f_2<d0, T> {
  private final ObjectReader reader;

  c_2(ObjectReader reader) {
    this.reader = reader;
  }

  @Override public T convert(d0 value) throws IOException {

    // Closed in finally, so the value is released even when parsing throws.
    try {
      return reader.readValue(value.d());
    } finally {
      value.close();
    }
  }
}
