/*
 * Holds one recognised word: its language properties, its bounding polygon, the symbols that spell
 * it and a confidence score. It sits between Paragraph and Symbol, and parcelling recurses into
 * each symbol through writeList and readArrayList. Only the bounding box has a getter; Jackson
 * binds the other properties through their annotated private fields.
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
@JsonPropertyOrder({
        "property",
        "bounding_box",
        "symbols",
        "confidence"
})
public class Word implements Serializable, Parcelable {

    public static final Creator<Word> CREATOR = new Creator<Word>() {
        @Override
        public Word createFromParcel(Parcel in) {
            return new Word(in);
        }

        @Override
        public Word[] newArray(int size) {
            return new Word[size];
        }
    };
    @JsonProperty("property")
    private TextProperty property;
    @JsonProperty("bounding_box")
    private BoundingPoly boundingBox;
    @JsonProperty("symbols")
    private List<Symbol> symbols = null;
    @JsonProperty("confidence")
    private Double confidence;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Reads property, box, symbols, confidence and map in writeToParcel's order; symbols come back
    // as an ArrayList rebuilt element by element through Symbol.CREATOR.
    protected Word(Parcel in) {
        this.property = (TextProperty) in.readValue(TextProperty.class.getClassLoader());
        this.boundingBox = (BoundingPoly) in.readValue(BoundingPoly.class.getClassLoader());
        symbols = in.readArrayList(Symbol.class.getClassLoader());
        this.confidence = (Double) in.readValue(Double.class.getClassLoader());
        this.additionalProperties = (Map) in.readValue(Map.class.getClassLoader());
    }

    public Word() {
    }

    @JsonProperty("bounding_box")
    public BoundingPoly getBoundingBox() {
        return boundingBox;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    // A word of three symbols writes its property and box, then a count of three and three tagged
    // symbols, then confidence and map; the Parcel constructor reads the same sequence.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(property);
        dest.writeValue(boundingBox);
        dest.writeList(symbols);
        dest.writeValue(confidence);
        dest.writeValue(additionalProperties);
    }
}
