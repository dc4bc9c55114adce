/*
 * Roots the parsed text tree: it holds the whole recognised text as one string and its breakdown
 * into pages, which nest blocks, paragraphs, words and symbols. Parcelling writes the page list,
 * the text, then the extra-property map, and each page parcels its own subtree.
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
        "pages",
        "text"
})
public class FullTextAnnotation implements Serializable, Parcelable {

    public static final Creator<FullTextAnnotation> CREATOR = new Creator<FullTextAnnotation>() {
        @Override
        public FullTextAnnotation createFromParcel(Parcel in) {
            return new FullTextAnnotation(in);
        }

        @Override
        public FullTextAnnotation[] newArray(int size) {
            return new FullTextAnnotation[size];
        }
    };
    // Null until JSON or a parcel supplies it, so callers of getPages must handle null.
    @JsonProperty("pages")
    private List<Page> pages = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("text")
    private String text;


    // Read order follows writeToParcel, pages then text then map, not the field declaration order,
    // where text comes after the map.
    protected FullTextAnnotation(Parcel in) {
        pages = in.readArrayList(Page.class.getClassLoader());
        this.text = (String) in.readValue(String.class.getClassLoader());
        this.additionalProperties = (Map) in.readValue(Map.class.getClassLoader());
    }

    public FullTextAnnotation() {
    }

    @JsonProperty("pages")
    public List<Page> getPages() {
        return pages;
    }

    @JsonProperty("text")
    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(pages);
        dest.writeValue(text);
        dest.writeValue(additionalProperties);
    }

}
