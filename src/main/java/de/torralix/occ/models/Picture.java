/*
 * Holds a picture as a token and a URL string read from JSON, parcelled as one JSON string and
 * rebuilt through fromJSON. equals matches both strings null-safely, and the Builder sets them on
 * one shared instance.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Picture extends BaseModel {

    public static final Parcelable.Creator<Picture> CREATOR = new Parcelable.Creator<Picture>() {
        public Picture createFromParcel(Parcel in) {
            String jsonStringifiedComposite = in.readString();
            // A null parcel string gives null, and so does an unparsable one through fromJSON.
            return jsonStringifiedComposite != null ? Picture.fromJSON(jsonStringifiedComposite) : null;
        }

        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };
    
    @JsonProperty("token")
    public String token;
    @JsonProperty("url")
    public String url;

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !this.getClass().equals(obj.getClass())) {
            return false;
        }
        Picture that = (Picture) obj;
        // Both the token and the URL must match, so the same URL with a different token is
        // unequal.
        return (token == null && that.token == null || token != null && token.equals(that.token)) &&
                (url == null && that.url == null || url != null && url.equals(that.url));
    }
    
    /**
     * Returns null when Jackson reports an IOException, such as for malformed JSON.
     */
    public static Picture fromJSON(String jsonStringifiedObject) {
        try {
            return getObjectMapper().readValue(jsonStringifiedObject, Picture.class);
        } catch (IOException ignored) {
        }

        // We will just return null
        return null;
    }
    
    public static class Builder {

        private final Picture mInstance = new Picture();

        public Builder() {
        }

        public Builder withToken(String token) {
            this.mInstance.token = token;
            return this;
        }

        public Builder withUrl(String url) {
            this.mInstance.url = url;
            return this;
        }

        public Picture build() {
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "Picture builder";
        }
    }

}
