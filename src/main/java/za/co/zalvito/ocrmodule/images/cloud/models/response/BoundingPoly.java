/*
 * Holds a polygon as an ordered list of vertices, read from the JSON key vertices and written back
 * without null fields. Parcelling writes the vertex list and then the extra-property map, and the
 * Parcel constructor reads them back in that order.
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
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("vertices")
public class BoundingPoly implements Serializable, Parcelable {

    public static final Creator<BoundingPoly> CREATOR = new Creator<BoundingPoly>() {
        @Override
        public BoundingPoly createFromParcel(Parcel in) {
            return new BoundingPoly(in);
        }

        @Override
        public BoundingPoly[] newArray(int size) {
            return new BoundingPoly[size];
        }
    };
    @JsonProperty("vertices")
    private List<Vertex> vertices = null;
    /**
     * Not bound by Jackson; after unparcelling it holds the map read from the parcel rather than a
     * fresh HashMap.
     */
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    protected BoundingPoly(Parcel in) {
        // readArrayList rebuilds each Vertex through its CREATOR; a list written as null comes
        // back null.
        vertices = in.readArrayList(Vertex.class.getClassLoader());
        this.additionalProperties = (Map) in.readValue(Map.class.getClassLoader());
    }

    public BoundingPoly() {
    }

    @JsonProperty("vertices")
    public List<Vertex> getVertices() {
        return vertices;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(vertices);
        dest.writeValue(additionalProperties);
    }
}
