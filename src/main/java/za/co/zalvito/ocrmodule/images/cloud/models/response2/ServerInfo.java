/*
 * Innermost level of the chain MessageWrapper, ClientEnvelope, Meta, ServerInfo, holding the
 * "file-path" string. There is no setter, so Jackson fills the private field through its
 * annotation. The Parcelable methods copy the path and the extra-property map in matching order.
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
        "file-path"
})
public class ServerInfo implements Serializable, Parcelable
{

    @JsonProperty("file-path")
    private String filePath;

    protected ServerInfo(Parcel in) {
        this.filePath = ((String) in.readValue((String.class.getClassLoader())));
        this.additionalProperties = ((Map<String, Object> ) in.readValue((Map.class.getClassLoader())));
    }

    @JsonProperty("file-path")
    public String getFilePath() {
        return filePath;
    }

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


    // Returns 0 because neither field holds a file descriptor that would need special Parcel
    // handling.
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(filePath);
        dest.writeValue(additionalProperties);
    }

    public ServerInfo() {
    }

    // Parcel looks up this static CREATOR field when readValue meets a ServerInfo, as it does in
    // Meta's constructor.
    public static final Parcelable.Creator<ServerInfo> CREATOR = new Creator<ServerInfo>() {


        @SuppressWarnings({
                "unchecked"
        })
        public ServerInfo createFromParcel(Parcel in) {
            return new ServerInfo(in);
        }

        public ServerInfo[] newArray(int size) {
            return (new ServerInfo[size]);
        }

    }
            ;

}
