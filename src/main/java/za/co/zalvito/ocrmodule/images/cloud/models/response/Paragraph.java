/*
 * Holds one paragraph of a block: its bounding polygon, the words in it and a confidence score.
 * Getters expose the polygon and the word list; confidence has no getter and Jackson reaches it
 * through the field annotation. Parcelling writes box, words, confidence and map, and each word
 * parcels its own symbols in turn.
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
        "bounding_box",
        "words",
        "confidence"
})
public class Paragraph implements Serializable, Parcelable {

    public static final Creator<Paragraph> CREATOR = new Creator<Paragraph>() {
        @Override
        public Paragraph createFromParcel(Parcel in) {
            return new Paragraph(in);
        }

        @Override
        public Paragraph[] newArray(int size) {
            return new Paragraph[size];
        }
    };
    @JsonProperty("bounding_box")
    private BoundingPoly boundingBox;
    @JsonProperty("words")
    private List<Word> words = null;
    @JsonProperty("confidence")
    private Double confidence;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Reads in writeToParcel's order; readArrayList with Word's class loader lets each element be
    // rebuilt through Word.CREATOR.
    protected Paragraph(Parcel in) {
        this.boundingBox = (BoundingPoly) in.readValue(BoundingPoly.class.getClassLoader());
        words = in.readArrayList(Word.class.getClassLoader());
        this.confidence = (Double) in.readValue(Double.class.getClassLoader());
        this.additionalProperties = (Map) in.readValue(Map.class.getClassLoader());
    }

    public Paragraph() {
    }

    @JsonProperty("bounding_box")
    public BoundingPoly getBoundingBox() {
        return boundingBox;
    }

    @JsonProperty("words")
    public List<Word> getWords() {
        return words;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // writeList writes the word count and then each word through writeValue, so a paragraph of N
    // words makes N nested writeToParcel calls; a null list writes a marker that is read back as
    // null.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(boundingBox);
        dest.writeList(words);
        dest.writeValue(confidence);
        dest.writeValue(additionalProperties);
    }
}
