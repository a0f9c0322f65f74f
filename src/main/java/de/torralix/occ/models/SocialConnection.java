/*
 * Groups platform friendships into one direct friend and two lists, friends with a rental and
 * common friends, as read from JSON through fromJSON or from a parcel string through CREATOR. The
 * Builder sets the direct friend and appends to the two lists, and equals compares all three
 * fields.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialConnection
        extends BaseModel {
    /**
     * Null when the JSON has no direct_friend key or it is null.
     */
    @JsonProperty("direct_friend")
    public PlatformFriendship directFriend;
    @JsonProperty("friends_with_rental")
    public List<PlatformFriendship> friendsWithRental;
    @JsonProperty("common_friends")
    public List<PlatformFriendship> commonFriends;

    public static class Builder {
        private final SocialConnection mInstance;

        public Builder() {
            mInstance = new SocialConnection();
        }

        public Builder withDirectFriend(PlatformFriendship directFriend)
        {
            mInstance.directFriend = directFriend;
            return this;
        }

        /**
         * Adds to any entries already present rather than replacing them: withFriendsWithRental(a)
         * then withFriendsWithRental(b) gives [a, b]. Even with no arguments it creates an empty
         * list, which equals then treats as different from a null list.
         */
        public Builder withFriendsWithRental(PlatformFriendship... friendsWithRental)
        {
            if (mInstance.friendsWithRental == null) {
                mInstance.friendsWithRental = new ArrayList<>();
            }
            mInstance.friendsWithRental.addAll(Arrays.asList(friendsWithRental));
            return this;
        }

        /**
         * Same appending rule as withFriendsWithRental, kept in its own list; a null array throws
         * NullPointerException from Arrays.asList.
         */
        public Builder withCommonFriends(PlatformFriendship... commonFriends)
        {
            if (mInstance.commonFriends == null) {
                mInstance.commonFriends = new ArrayList<>();
            }
            mInstance.commonFriends.addAll(Arrays.asList(commonFriends));
            return this;
        }

        public SocialConnection build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "SocialConnection builder";
        }
    }

    /**
     * Lists compare in order and by PlatformFriendship's equals, so the same friends in another
     * order do not match; subclasses never equal this class.
     */
    @Override
    public boolean equals(Object other)
    {
        if ((other == null) || !getClass().equals(other.getClass())) {
            return false;
        }
        SocialConnection otherInstance = (SocialConnection) other;
        return true
            && ((directFriend == null && otherInstance.directFriend == null) || directFriend != null && directFriend.equals(otherInstance.directFriend))
            && ((friendsWithRental == null && otherInstance.friendsWithRental == null) || friendsWithRental != null && friendsWithRental.equals(otherInstance.friendsWithRental))
            && ((commonFriends == null && otherInstance.commonFriends == null) || commonFriends != null && commonFriends.equals(otherInstance.commonFriends));
    }

    /**
     * Failed parses come back as null instead of throwing an IOException.
     */
    public static SocialConnection fromJSON(String data) {
        SocialConnection result = null;
        try {
            result = getObjectMapper().readValue(data, SocialConnection.class);
        } catch (IOException ex) {

        }
        return result;
    }

    public static final Parcelable.Creator<SocialConnection> CREATOR = new Parcelable.Creator<SocialConnection>() {
        @Override
        public SocialConnection createFromParcel(Parcel in) {
            String data = in.readString();
            return data != null ? fromJSON(data) : null;
        }

        @Override
        public SocialConnection[] newArray(int size) {
            return new SocialConnection[size];
        }
    };
}
