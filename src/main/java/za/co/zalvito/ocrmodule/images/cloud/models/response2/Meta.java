/*
 * Holds the "meta" object of a response, whose only mapped member is a ServerInfo under the key
 * "server". Parcel support writes the ServerInfo, then the extra-property map, and the protected
 * constructor reads them in that order. Any new field must be written and read at the same
 * position in both methods.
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
        "server"
})
public class Meta implements Serializable, android.os.Parcelable
{

    @JsonProperty("server")
    private ServerInfo server;

    protected Meta(Parcel in) {
        this.server = ((ServerInfo) in.readValue((ServerInfo.class.getClassLoader())));
        this.additionalProperties = ((Map<String, Object> ) in.readValue((Map.class.getClassLoader())));
    }

    @JsonProperty("server")
    public ServerInfo getServer() {
        return server;
    }

    // JsonIgnore hides this map from Jackson, so it never appears in JSON output. Its contents are
    // carried only through the Parcel methods.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(server);
        dest.writeValue(additionalProperties);
    }

    public Meta() {
    }

    public static final Parcelable.Creator<Meta> CREATOR = new Creator<Meta>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Meta createFromParcel(Parcel in) {
            return new Meta(in);
        }

        public Meta[] newArray(int size) {
            return (new Meta[size]);
        }

    }
            ;

}
