/*
 * Holds one page of recognised text: its language properties, width and height as Long, and the
 * blocks found on it. JSON keys map one to one onto the fields, and nulls are left out when
 * writing. Parcelling writes property, width, height, blocks and map in that order, and each block
 * parcels its own paragraphs below it.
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
        "width",
        "height",
        "blocks"
})
public class Page implements Serializable, Parcelable {

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
    // Parcelled with writeValue, which writes a class-name tag and then the TextProperty through
    // its own writeToParcel.
    @JsonProperty("property")
    private TextProperty property;
    // Boxed Long, so an absent dimension stays null rather than becoming zero, and writeValue
    // keeps that null.
    @JsonProperty("width")
    private Long width;
    @JsonProperty("height")
    private Long height;
    @JsonProperty("blocks")
    private List<Block> blocks = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Reads width before height, matching writeToParcel; both are Long, so swapping them would not
    // throw but would silently transpose the page size, turning 800 by 600 into 600 by 800.
    protected Page(Parcel in) {
        this.property = (TextProperty) in.readValue(TextProperty.class.getClassLoader());
        this.width = (Long) in.readValue(Long.class.getClassLoader());
        this.height = (Long) in.readValue(Long.class.getClassLoader());
        blocks = in.readArrayList(Block.class.getClassLoader());
        this.additionalProperties = (Map) in.readValue(Map.class.getClassLoader());
    }

    public Page() {
    }

    @JsonProperty("blocks")
    public List<Block> getBlocks() {
        return blocks;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(property);
        dest.writeValue(width);
        dest.writeValue(height);
        dest.writeList(blocks);
        dest.writeValue(additionalProperties);
    }
}
