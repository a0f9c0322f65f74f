/*
 * Holds the result of an OAuth authentication: an auth token, its expiry as a Calendar, the User
 * it belongs to and a one-time token for changing data, all read from JSON. As with the other
 * models, it is rebuilt from a parcel by reading one JSON string and passing it to fromJSON. It
 * can also be put together by hand with the Builder. equals compares all four fields, relying on
 * String, Calendar and User equality.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Calendar;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OAuthAuthenticationResponse extends BaseModel {

    public static final Parcelable.Creator<OAuthAuthenticationResponse> CREATOR = new Parcelable.Creator<OAuthAuthenticationResponse>() {
        @Override
        public OAuthAuthenticationResponse createFromParcel(Parcel parcel) {
            String json = parcel.readString();
            // A null string gives a null response. A string that fails to parse also yields null
            // through fromJSON.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public OAuthAuthenticationResponse[] newArray(int size) {
            return new OAuthAuthenticationResponse[size];
        }
    };

    @JsonProperty("auth_token")
    public String authToken;
    /**
     * The shared mapper decides how the expires_at value becomes a Calendar.
     */
    @JsonProperty("expires_at")
    public Calendar expiresAt;
    @JsonProperty("user")
    public User user;
    @JsonProperty("one_time_change_data_token")
    public String oneTimeChangeDataToken;

    public static class Builder {
        /**
         * build returns this single instance, so with calls after build modify the response
         * already handed out.
         */
        private final OAuthAuthenticationResponse mInstance = new OAuthAuthenticationResponse();

        public Builder()
        {
        }
        public Builder withAuthToken(String authToken) {
            mInstance.authToken = authToken;
            return this;
        }
        public Builder withExpiresAt(Calendar expiresAt) {
            mInstance.expiresAt = expiresAt;
            return this;
        }
        public Builder withUser(User user) {
            mInstance.user = user;
            return this;
        }
        public Builder withOneTimeChangeDataToken(String oneTimeChangeDataToken) {
            mInstance.oneTimeChangeDataToken = oneTimeChangeDataToken;
            return this;
        }

        public OAuthAuthenticationResponse build() {
            return mInstance;
        }

        public String toString()
        {
            return "OAuthAuthenticationResponse builder";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj != null && this.getClass().equals(obj.getClass()))) {
            return false;
        }
        final OAuthAuthenticationResponse that = (OAuthAuthenticationResponse) obj;

        // Calendar.equals also compares calendar settings such as the time zone. Two expiry values
        // for the same instant in different zones are therefore unequal. The user check relies on
        // User.equals.
        return (
            (this.authToken == null && that.authToken == null || this.authToken != null && this.authToken.equals(that.authToken))
            && (this.expiresAt == null && that.expiresAt == null || this.expiresAt != null && this.expiresAt.equals(that.expiresAt))
            && (this.user == null && that.user == null || this.user != null && this.user.equals(that.user))
            && (this.oneTimeChangeDataToken == null && that.oneTimeChangeDataToken == null || this.oneTimeChangeDataToken != null && this.oneTimeChangeDataToken.equals(that.oneTimeChangeDataToken))
        );
    }
    public static OAuthAuthenticationResponse fromJSON(String json) {
        try {
            // Any IOException yields null, so callers cannot tell a parse failure from a null
            // parcel string.
            return BaseModel.getObjectMapper().readValue(json, OAuthAuthenticationResponse.class);
        } catch (IOException e) {
            return null;
        }
    }
}
