/*
 * Wraps a string as an OkHttp request body with the text/plain media type.
 */
package app.ocr.net;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TextBody {
    public static RequestBody create(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }
}
