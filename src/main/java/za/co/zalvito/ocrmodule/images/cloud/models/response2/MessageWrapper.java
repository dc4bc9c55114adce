/*
 * Outer layer of the response, holding a ClientEnvelope under the JSON key "message". When
 * parceled, the envelope is written through writeValue together with its class name. readValue
 * later uses that name to rebuild the envelope through ClientEnvelope.CREATOR, so the nested
 * object needs no extra handling here.
 */
package za.co.zalvito.ocrmodule.images.cloud.models.response2;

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
        "message"
})
public class MessageWrapper implements Serializable, android.os.Parcelable
{

    @JsonProperty("message")
    private ClientEnvelope message;

    // Reads the values in the order writeToParcel wrote them: the envelope first, then the
    // extra-property map.
    protected MessageWrapper(Parcel in) {
        // The ClientEnvelope class loader is passed so Parcel can resolve the stored class name
        // and reach that class's CREATOR.
        this.message = ((ClientEnvelope) in.readValue((ClientEnvelope.class.getClassLoader())));
        this.additionalProperties = ((Map<String, Object> ) in.readValue((Map.class.getClassLoader())));
    }

    @JsonProperty("message")
    public ClientEnvelope getMessage() {
        return message;
    }

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(message);
        dest.writeValue(additionalProperties);
    }

    public MessageWrapper() {
    }

    public static final Parcelable.Creator<MessageWrapper> CREATOR = new Creator<MessageWrapper>() {


        @SuppressWarnings({
                "unchecked"
        })
        public MessageWrapper createFromParcel(Parcel in) {
            return new MessageWrapper(in);
        }

        public MessageWrapper[] newArray(int size) {
            return (new MessageWrapper[size]);
        }

    }
            ;

}
