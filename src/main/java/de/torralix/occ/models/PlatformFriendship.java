/*
 * Holds one friendship record, with via and status held as enum types and the two users of the
 * relationship as nested User objects. Jackson fills the fields from snake_case JSON keys, and a
 * parcel carries the record as one JSON string that the Creator parses back through fromJSON.
 * equals compares all seven fields null-safely, and the Builder sets them on one shared instance.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlatformFriendship extends BaseModel {

    public static final Parcelable.Creator<PlatformFriendship> CREATOR = new Parcelable.Creator<PlatformFriendship>() {
        public PlatformFriendship createFromParcel(Parcel in) {
            String jsonStringifiedComposite = in.readString();
            // A null string from the parcel gives null, and a string that fails to parse gives
            // null through fromJSON, so both cases look the same to callers.
            return jsonStringifiedComposite != null ? PlatformFriendship.fromJSON(jsonStringifiedComposite) : null;
        }

        public PlatformFriendship[] newArray(int size) {
            return new PlatformFriendship[size];
        }
    };
    
    @JsonProperty("id")
    public Integer id;
    @JsonProperty("display_name")
    public String displayName;
    @JsonProperty("image_url")
    public String imageUrl;
    @JsonProperty("via")
    public EnumPlatformFriendshipVia via;
    /**
     * Enum values compare by identity in equals, so two records match here only when they hold the
     * same constant.
     */
    @JsonProperty("status")
    public EnumPlatformFriendshipStatus status;
    @JsonProperty("user")
    public User user;
    /**
     * Compared only with the field of the same name in equals, so two records whose user and
     * friendAsUser are swapped are unequal.
     */
    @JsonProperty("friend_as_user")
    public User friendAsUser;

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !this.getClass().equals(obj.getClass())) {
            return false;
        }
        PlatformFriendship that = (PlatformFriendship) obj;
        return (id == null && that.id == null || id != null && id.equals(that.id)) &&
                (displayName == null && that.displayName == null || displayName != null && displayName.equals(that.displayName)) &&
                (imageUrl == null && that.imageUrl == null || imageUrl != null && imageUrl.equals(that.imageUrl)) &&
                (via == null && that.via == null || via != null && via.equals(that.via)) &&
                (status == null && that.status == null || status != null && status.equals(that.status)) &&
                (user == null && that.user == null || user != null && user.equals(that.user)) &&
                (friendAsUser == null && that.friendAsUser == null || friendAsUser != null && friendAsUser.equals(that.friendAsUser));
    }
    
    /**
     * Only IOException is caught and mapped to null, so a malformed string gives null while other
     * runtime exceptions propagate.
     */
    public static PlatformFriendship fromJSON(String jsonStringifiedObject) {
        try {
            return getObjectMapper().readValue(jsonStringifiedObject, PlatformFriendship.class);
        } catch (IOException ignored) {
        }

        // We will just return null
        return null;
    }

    public static class Builder {

        /**
         * build returns this same instance, so with* calls made after build change a record
         * already handed out.
         */
        private final PlatformFriendship mInstance = new PlatformFriendship();

        public Builder() {
        }

        public Builder withId(Integer id) {
            this.mInstance.id = id;
            return this;
        }

        public Builder withDisplayName(String displayName) {
            this.mInstance.displayName = displayName;
            return this;
        }

        public Builder withImageUrl(String imageUrl) {
            this.mInstance.imageUrl = imageUrl;
            return this;
        }

        public Builder withVia(EnumPlatformFriendshipVia via) {
            this.mInstance.via = via;
            return this;
        }

        public Builder withStatus(EnumPlatformFriendshipStatus status) {
            this.mInstance.status = status;
            return this;
        }

        public Builder withUser(User user) {
            this.mInstance.user = user;
            return this;
        }

        public Builder withFriendAsUser(User friendAsUser) {
            this.mInstance.friendAsUser = friendAsUser;
            return this;
        }

        public PlatformFriendship build() {
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "PlatformFriendship builder";
        }
    }

}
