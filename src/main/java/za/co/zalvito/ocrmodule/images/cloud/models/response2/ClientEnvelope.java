/*
 * Models one level of a JSON response: a "client-uuid" string and a nested Meta object, which
 * Jackson fills through the annotated private fields. Null fields are left out when Jackson writes
 * the object back. The same object can travel between Android components as a Parcelable.
 * writeToParcel sends the id, the Meta and the extra-property map in that fixed order, and the
 * Parcel constructor reads them back in the same order.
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
        "client-uuid",
        "meta"
})
public class ClientEnvelope implements Serializable, android.os.Parcelable
{

    @JsonProperty("client-uuid")
    private String clientUuid;
    @JsonProperty("meta")
    private Meta meta;

    // The reads must mirror writeToParcel exactly: id, then Meta, then map. Swapping any two hands
    // a value of the wrong type to a cast, which throws ClassCastException.
    protected ClientEnvelope(Parcel in) {
        this.clientUuid = ((String) in.readValue((String.class.getClassLoader())));
        this.meta = ((Meta) in.readValue((Meta.class.getClassLoader())));
        // The field initializer has already run before this body, so this assignment replaces the
        // empty HashMap with the parceled map.
        this.additionalProperties = ((Map<String, Object> ) in.readValue((Map.class.getClassLoader())));
    }

    @JsonProperty("client-uuid")
    public String getClientUuid() {
        return clientUuid;
    }

    @JsonProperty("meta")
    public Meta getMeta() {
        return meta;
    }

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(clientUuid);
        dest.writeValue(meta);
        dest.writeValue(additionalProperties);
    }

    public ClientEnvelope() {
    }

    public static final Parcelable.Creator<ClientEnvelope> CREATOR = new Creator<ClientEnvelope>() {


        @SuppressWarnings({
                "unchecked"
        })
        public ClientEnvelope createFromParcel(Parcel in) {
            return new ClientEnvelope(in);
        }

        public ClientEnvelope[] newArray(int size) {
            return (new ClientEnvelope[size]);
        }

    }
            ;

}
