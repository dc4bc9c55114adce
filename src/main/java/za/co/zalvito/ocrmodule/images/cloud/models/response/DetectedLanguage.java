/*
 * Holds one language guess for a piece of text: a language code string and a confidence score,
 * bound from language_code and confidence. TextProperty keeps a list of these, and parcelling
 * writes code, confidence, then the extra-property map.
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
        "language_code",
        "confidence"
})
public class DetectedLanguage implements Serializable, Parcelable {

    public static final Creator<DetectedLanguage> CREATOR = new Creator<DetectedLanguage>() {
        @Override
        public DetectedLanguage createFromParcel(Parcel in) {
            return new DetectedLanguage(in);
        }

        @Override
        public DetectedLanguage[] newArray(int size) {
            return new DetectedLanguage[size];
        }
    };
    // No getter exists, so Jackson reaches this private field through its annotation.
    @JsonProperty("language_code")
    private String languageCode;
    @JsonProperty("confidence")
    private Double confidence;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Mirrors writeToParcel: code, confidence, map. readValue returns null for a null that was
    // written, so missing values stay missing.
    protected DetectedLanguage(Parcel in) {
        this.languageCode = (String) in.readValue(String.class.getClassLoader());
        this.confidence = (Double) in.readValue(Double.class.getClassLoader());
        this.additionalProperties = (Map) in.readValue(Map.class.getClassLoader());
    }

    public DetectedLanguage() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(languageCode);
        dest.writeValue(confidence);
        dest.writeValue(additionalProperties);
    }
}
