/*
 * Holds the smallest unit of recognised text, one symbol with its language properties, bounding
 * polygon, text string and confidence. It is a leaf: it has no child list, so parcelling writes
 * five values with writeValue and reads them back in the same order. No getters exist, so Jackson
 * binds every property through the annotated private fields.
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
        "property",
        "bounding_box",
        "text",
        "confidence"
})
public class Symbol implements Serializable, Parcelable {

    public static final Creator<Symbol> CREATOR = new Creator<Symbol>() {
        @Override
        public Symbol createFromParcel(Parcel in) {
            return new Symbol(in);
        }

        @Override
        public Symbol[] newArray(int size) {
            return new Symbol[size];
        }
    };
    @JsonProperty("property")
    private TextProperty property;
    @JsonProperty("bounding_box")
    private BoundingPoly boundingBox;
    @JsonProperty("text")
    private String text;
    @JsonProperty("confidence")
    private Double confidence;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Each readValue must line up with one writeValue in writeToParcel; property and boundingBox
    // are rebuilt through their own CREATORs using the class loaders passed here.
    protected Symbol(Parcel in) {
        this.property = (TextProperty) in.readValue(TextProperty.class.getClassLoader());
        this.boundingBox = (BoundingPoly) in.readValue(BoundingPoly.class.getClassLoader());
        this.text = (String) in.readValue(String.class.getClassLoader());
        // confidence is a Double, as in Word. The cast must change with the field type, or
        // unparcelling throws.
        this.confidence = (Double) in.readValue(Double.class.getClassLoader());
        this.additionalProperties = (Map) in.readValue(Map.class.getClassLoader());
    }

    public Symbol() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    // The order here defines the parcel layout: property, box, text, confidence, map. Adding a
    // field means adding it at the same position both in this method and in the constructor.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(property);
        dest.writeValue(boundingBox);
        dest.writeValue(text);
        dest.writeValue(confidence);
        dest.writeValue(additionalProperties);
    }

}
