/*
 * Holds a reply carrying an auth token, the time it expires and a user. Instances come from
 * fromJSON, from a parcel string through CREATOR, or from the Builder, and equals compares the
 * three fields null-safely.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Calendar;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionResponse
        extends BaseModel {
    /**
     * Kept as the plain string from the JSON; null when the key is absent.
     */
    @JsonProperty("auth_token")
    public String authToken;
    /**
     * Its equality with another expiresAt follows Calendar.equals, so the same instant in a
     * different time zone does not match.
     */
    @JsonProperty("expires_at")
    public Calendar expiresAt;
    @JsonProperty("user")
    public User user;

    /**
     * The built object is the builder's own instance, not a copy.
     */
    public static class Builder {
        private final SessionResponse mInstance;

        public Builder() {
            mInstance = new SessionResponse();
        }

        public Builder withAuthToken(String authToken)
        {
            mInstance.authToken = authToken;
            return this;
        }

        public Builder withExpiresAt(Calendar expiresAt)
        {
            mInstance.expiresAt = expiresAt;
            return this;
        }

        public Builder withUser(User user)
        {
            mInstance.user = user;
            return this;
        }

        public SessionResponse build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "SessionResponse builder";
        }
    }

    @Override
    public boolean equals(Object other)
    {
        if ((other == null) || !getClass().equals(other.getClass())) {
            return false;
        }
        SessionResponse otherInstance = (SessionResponse) other;
        return true
            && ((authToken == null && otherInstance.authToken == null) || authToken != null && authToken.equals(otherInstance.authToken))
            && ((expiresAt == null && otherInstance.expiresAt == null) || expiresAt != null && expiresAt.equals(otherInstance.expiresAt))
            && ((user == null && otherInstance.user == null) || user != null && user.equals(otherInstance.user));
    }

    /**
     * Swallows IOException and returns null, so a reply that fails to parse gives no token and no
     * user.
     */
    public static SessionResponse fromJSON(String data) {
        SessionResponse result = null;
        try {
            result = getObjectMapper().readValue(data, SessionResponse.class);
        } catch (IOException ex) {

        }
        return result;
    }

    public static final Parcelable.Creator<SessionResponse> CREATOR = new Parcelable.Creator<SessionResponse>() {
        @Override
        public SessionResponse createFromParcel(Parcel in) {
            // A null string from the parcel short-circuits to null.
            String data = in.readString();
            return data != null ? fromJSON(data) : null;
        }

        @Override
        public SessionResponse[] newArray(int size) {
            return new SessionResponse[size];
        }
    };
}
