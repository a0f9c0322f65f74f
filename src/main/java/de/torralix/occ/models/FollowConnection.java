/*
 * Holds two nullable follow flags relating another user to the current user. fromJSON parses them
 * with the inherited getObjectMapper, equals compares both flags, the Builder fills one instance,
 * and CREATOR rebuilds an instance from a JSON string read from a Parcel.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FollowConnection extends BaseModel {
    // Properties
    @JsonProperty("followed_by_current_user")
    public Boolean followedByCurrentUser;
    @JsonProperty("follows_current_user")
    public Boolean followsCurrentUser;

    @Override
    public boolean equals(Object other) {
        boolean result = false;

        if ((other != null) && getClass().equals(other.getClass())) {
            FollowConnection otherInstance = (FollowConnection)other;
            // Each flag matches when both sides are null or both hold the same Boolean, so null
            // against false counts as unequal.
            result =
                    ((this.followedByCurrentUser == null && otherInstance.followedByCurrentUser == null) || (this.followedByCurrentUser != null && this.followedByCurrentUser.equals(otherInstance.followedByCurrentUser)))  &&
                    ((this.followsCurrentUser == null && otherInstance.followsCurrentUser == null) || (this.followsCurrentUser != null && this.followsCurrentUser.equals(otherInstance.followsCurrentUser)))
                    ;
        }

        return result;
    }

    /**
     * Returns null if readValue throws an IOException, which in Jackson includes malformed JSON
     * and type mismatches.
     */
    public static FollowConnection fromJSON(String jsonString) {
        FollowConnection result = null;
        try {
            result = getObjectMapper().readValue(jsonString, FollowConnection.class);
        } catch (IOException io) {
        }

        return result;
    }

    /**
     * Every with-call writes into one shared instance and build returns that same object, so
     * calling a setter after build changes the result already returned.
     */
    public static class Builder {
        private final FollowConnection mInstance = new FollowConnection();

        public Builder withFollowedByCurrentUser(Boolean followedByCurrentUser) {
            mInstance.followedByCurrentUser = followedByCurrentUser;
            return this;
        }

        public Builder withFollowsCurrentUser(Boolean followsCurrentUser) {
            mInstance.followsCurrentUser = followsCurrentUser;
            return this;
        }

        public FollowConnection build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "FollowConnection builder";
        }
    }

    public static final Parcelable.Creator<FollowConnection> CREATOR = new Parcelable.Creator<FollowConnection>() {
        public FollowConnection createFromParcel(Parcel in) {
            // Expects the next parcel entry to be this object's JSON; a null string gives null.
            String json = in.readString();
            return json != null ? FollowConnection.fromJSON(json) : null;
        }

        public FollowConnection[] newArray(int size) {
            return new FollowConnection[size];
        }
    };
}
