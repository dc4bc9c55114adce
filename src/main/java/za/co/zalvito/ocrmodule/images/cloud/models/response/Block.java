/*
 * Maps one OCR text block, with its bounding polygon, paragraphs, numeric type and confidence,
 * from snake_case JSON and back, leaving out null fields on output. Parcelling recurses: the
 * polygon and each paragraph write and rebuild themselves through their own Parcelable code, so
 * the writer and the reader must list fields in one order.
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
        "paragraphs",
        "block_type",
        "confidence"
})
public class Block implements Serializable, Parcelable {

    // Android finds this static field by name when unparcelling a Block; it delegates to the
    // protected Parcel constructor.
    public static final Creator<Block> CREATOR = new Creator<Block>() {
        @Override
        public Block createFromParcel(Parcel in) {
            return new Block(in);
        }

        @Override
        public Block[] newArray(int size) {
            return new Block[size];
        }
    };
    @JsonProperty("bounding_box")
    private BoundingPoly boundingBox;
    @JsonProperty("paragraphs")
    private List<Paragraph> paragraphs = null;
    @JsonProperty("block_type")
    private Long blockType;
    @JsonProperty("confidence")
    private Double confidence;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Reads in the same order writeToParcel writes; swapping two reads would cast one field's
    // value to another's type and throw.
    protected Block(Parcel in) {
        boundingBox = (BoundingPoly) in.readValue(BoundingPoly.class.getClassLoader());
        paragraphs = in.readArrayList(Paragraph.class.getClassLoader());
        this.blockType = (Long) in.readValue(Long.class.getClassLoader());
        this.confidence = (Double) in.readValue(Double.class.getClassLoader());
        this.additionalProperties = (Map) in.readValue(Map.class.getClassLoader());
    }

    public Block() {
    }

    @JsonProperty("bounding_box")
    public BoundingPoly getBoundingBox() {
        return boundingBox;
    }

    @JsonProperty("paragraphs")
    public List<Paragraph> getParagraphs() {
        return paragraphs;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    // writeValue tags each value with its type, so a null bounding box, type or confidence
    // survives the round trip as null.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(boundingBox);
        dest.writeList(paragraphs);
        dest.writeValue(blockType);
        dest.writeValue(confidence);
        dest.writeValue(additionalProperties);
    }

}
