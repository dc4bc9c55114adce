/*
 * Serializable error model nesting an empty checked exception type and an empty serializable
 * detail type.
 */
package za.co.zalvito.ocrmodule.images.cloud.models;

import java.io.Serializable;

public class ErrorMessage implements Serializable {

    public ErrorMessage() {
        new Detail();
    }

    public static class ErrorException extends Exception {
    }

    public static class Detail implements Serializable {
    }
}
