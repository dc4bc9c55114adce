/*
 * Carries the language guesses for a page, word or symbol as a list of DetectedLanguage, bound
 * from detected_languages. It has no getters, so Jackson reaches the list through its field
 * annotation. Parcelling writes the list and then the extra-property map.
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
@JsonPropertyOrder("detected_languages")
public class TextProperty implements Serializable, Parcelable {

    public static final Creator<TextProperty> CREATOR = new Creator<TextProperty>() {
        @Override
        public TextProperty createFromParcel(Parcel in) {
            return new TextProperty(in);
        }

        @Override
        public TextProperty[] newArray(int size) {
            return new TextProperty[size];
        }
    };
    /**
     * Stays null when the JSON omits the key, and NON_NULL then leaves it out on output.
     */
    @JsonProperty("detected_languages")
    private List<DetectedLanguage> detectedLanguages = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Reads the list before the map, matching writeToParcel; each DetectedLanguage is rebuilt
     * through its CREATOR.
     */
    protected TextProperty(Parcel in) {
        detectedLanguages = in.readArrayList(DetectedLanguage.class.getClassLoader());
        this.additionalProperties = (Map) in.readValue(Map.class.getClassLoader());
    }

    public TextProperty() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(detectedLanguages);
        dest.writeValue(additionalProperties);
    }
}
