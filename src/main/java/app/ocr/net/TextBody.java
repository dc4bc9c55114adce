package app.ocr.net;

import g.b0;
import g.v;

public class TextBody {
    /**
     * Wraps a string as a text/plain body for multipart form fields.
     */
    public static b0 create(String text) {
        return b0.a(v.b("text/plain"), text);
    }
}
