/*
 * Holds one corner of a bounding polygon as x and y coordinates, read from and written to the JSON
 * keys x and y. Parcelling writes x, y and the extra-property map with writeValue, and the Parcel
 * constructor reads them back in that order.
 */
package za.co.zalvito.ocrmodule.images.cloud.models.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "x",
        "y"
})
public class Vertex implements Serializable, Parcelable {

    public static final Creator<Vertex> CREATOR = new Creator<Vertex>() {
        @Override
        public Vertex createFromParcel(Parcel in) {
            return new Vertex(in);
        }

        @Override
        public Vertex[] newArray(int size) {
            return new Vertex[size];
        }
    };
    // Boxed Long, so a coordinate missing from the JSON stays null rather than reading as zero,
    // and getX or getY can return null.
    @JsonProperty("x")
    private Long x;
    @JsonProperty("y")
    private Long y;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // x is read before y, as written; both are Long, so a swap would not throw but would mirror
    // the point, turning (3, 7) into (7, 3).
    protected Vertex(Parcel in) {
        this.x = (Long) in.readValue(Long.class.getClassLoader());
        this.y = (Long) in.readValue(Long.class.getClassLoader());
        this.additionalProperties = (Map<String, Object>) in.readValue(Map.class.getClassLoader());
    }

    public Vertex() {
    }

    @JsonProperty("x")
    public Long getX() {
        return x;
    }

    @JsonProperty("y")
    public Long getY() {
        return y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(x);
        dest.writeValue(y);
        dest.writeValue(additionalProperties);
    }

}
