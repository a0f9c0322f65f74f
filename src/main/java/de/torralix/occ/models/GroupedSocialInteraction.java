/*
 * Holds social interaction records sorted into eleven lists, one per JSON key, and moves them
 * between JSON text, Android parcels and code. JSON text becomes an instance through fromJSON,
 * which hands the string to the shared object mapper from BaseModel. The parcel creator reads one
 * string from the parcel and sends it down that same path. Code builds instances by chaining the
 * Builder's with-methods, each of which appends to one list, and then calling build. equals
 * compares all eleven lists, so a built instance and a parsed one with the same contents are
 * equal.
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

/**
 * Unknown keys in the JSON are skipped instead of failing the parse, so a payload with extra keys
 * still yields an instance. Keys that are absent leave their list null, not empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupedSocialInteraction extends BaseModel {

    /**
     * Returns null instead of throwing when the mapper raises an IOException, which covers
     * malformed JSON and type mismatches, so callers must check for null. Exceptions that are not
     * IOExceptions are not caught and reach the caller.
     */
    public static GroupedSocialInteraction fromJSON(String json) {
        GroupedSocialInteraction instance;
        try {
            instance = getObjectMapper().readValue(json, GroupedSocialInteraction.class);
        } catch (IOException e) {
            instance = null;
        }
        return instance;
    }

    //----------------
    // BUILDER
    //----------------

    public static class Builder {

        /**
         * The one instance this builder fills in. build returns this same object rather than a
         * copy, so with-calls made after build still change the object already handed out, and two
         * build calls return the same object.
         */
        private final GroupedSocialInteraction mInstance = new GroupedSocialInteraction();

        /**
         * The list is created on first use and later calls append, so
         * withNewUserNearby(a).withNewUserNearby(b) leaves [a, b]. A call with no arguments still
         * creates an empty list, which equals treats as different from null. A single null
         * argument is stored as a null element. Every list method in this builder follows the same
         * pattern.
         */
        public Builder withNewUserNearby(SocialInteraction... newUserNearbyItems) {
            if (mInstance.newUserNearby == null) {
                mInstance.newUserNearby = new ArrayList<>();
            }

            // addAll copies the element references into the owned ArrayList, so changing the
            // caller's array afterwards does not change the list.
            mInstance.newUserNearby.addAll(Arrays.asList(newUserNearbyItems));
            return this;
        }

        public Builder withNewCarNearby(SocialInteraction... newCarNearbyItems) {
            if (mInstance.newCarNearby == null) {
                mInstance.newCarNearby = new ArrayList<>();
            }

            mInstance.newCarNearby.addAll(Arrays.asList(newCarNearbyItems));
            return this;
        }

        public Builder withNewGroupNearby(SocialInteraction... newGroupNearbyItems) {
            if (mInstance.newGroupNearby == null) {
                mInstance.newGroupNearby = new ArrayList<>();
            }

            mInstance.newGroupNearby.addAll(Arrays.asList(newGroupNearbyItems));
            return this;
        }

        public Builder withNewGroup(SocialInteraction... newGroupItems) {
            if (mInstance.newGroup == null) {
                mInstance.newGroup = new ArrayList<>();
            }

            mInstance.newGroup.addAll(Arrays.asList(newGroupItems));
            return this;
        }

        public Builder withNewPostInFollowedGroup(SocialInteraction... newPostInFollowedGroupItems) {
            if (mInstance.newPostInFollowedGroup == null) {
                mInstance.newPostInFollowedGroup = new ArrayList<>();
            }

            mInstance.newPostInFollowedGroup.addAll(Arrays.asList(newPostInFollowedGroupItems));
            return this;
        }

        public Builder withNewPostByFollowee(SocialInteraction... newPostByFolloweeItems) {
            if (mInstance.newPostByFollowee == null) {
                mInstance.newPostByFollowee = new ArrayList<>();
            }

            mInstance.newPostByFollowee.addAll(Arrays.asList(newPostByFolloweeItems));
            return this;
        }

        public Builder withNewOwnerRatingByFollowee(SocialInteraction... newOwnerRatingByFolloweeItems) {
            if (mInstance.newOwnerRatingByFollowee == null) {
                mInstance.newOwnerRatingByFollowee = new ArrayList<>();
            }

            mInstance.newOwnerRatingByFollowee.addAll(Arrays.asList(newOwnerRatingByFolloweeItems));
            return this;
        }

        public Builder withNewDriverRatingByFollowee(SocialInteraction... newDriverRatingByFolloweeItems) {
            if (mInstance.newDriverRatingByFollowee == null) {
                mInstance.newDriverRatingByFollowee = new ArrayList<>();
            }

            mInstance.newDriverRatingByFollowee.addAll(Arrays.asList(newDriverRatingByFolloweeItems));
            return this;
        }

        public Builder withNewBadgeForFollowee(SocialInteraction... newBadgeForFolloweeItems) {
            if (mInstance.newBadgeForFollowee == null) {
                mInstance.newBadgeForFollowee = new ArrayList<>();
            }

            mInstance.newBadgeForFollowee.addAll(Arrays.asList(newBadgeForFolloweeItems));
            return this;
        }

        public Builder withNewCarByFollowee(SocialInteraction... newCarByFolloweeItems) {
            if (mInstance.newCarByFollowee == null) {
                mInstance.newCarByFollowee = new ArrayList<>();
            }

            mInstance.newCarByFollowee.addAll(Arrays.asList(newCarByFolloweeItems));
            return this;
        }

        /**
         * Follows the same append pattern; these items go to the list read from and written to the
         * key "other".
         */
        public Builder withOther(SocialInteraction... otherItems) {
            if (mInstance.other == null) {
                mInstance.other = new ArrayList<>();
            }

            mInstance.other.addAll(Arrays.asList(otherItems));
            return this;
        }

        public GroupedSocialInteraction build() {
            return mInstance;
        }

        /**
         * Returns fixed text, not the collected contents, so it is of no use for inspecting what
         * has been set.
         */
        public String toString() {
            return "GroupedSocialInteraction builder";
        }
    }

    //----------------
    // CREATOR
    //----------------

    public static final Parcelable.Creator<GroupedSocialInteraction> CREATOR = new Parcelable.Creator<GroupedSocialInteraction>() {
        // Expects the parcel to hold the whole object as one JSON string. A null string gives
        // null, and a string that fails to parse also gives null through fromJSON, so code
        // unpacking a parcel must handle null.
        public GroupedSocialInteraction createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? GroupedSocialInteraction.fromJSON(json) : null;
        }

        // Android uses this to make a typed array of the given size; every slot starts as null.
        public GroupedSocialInteraction[] newArray(int size) {
            return new GroupedSocialInteraction[size];
        }
    };

    //----------------
    // FIELDS
    //----------------

    @JsonProperty("new_user_nearby")
    public List<SocialInteraction> newUserNearby;
    /**
     * Each list is bound to the snake_case key in its annotation. For example, {"new_car_nearby":
     * []} sets newCarNearby to an empty list, while every key missing from the JSON leaves its
     * list null.
     */
    @JsonProperty("new_car_nearby")
    public List<SocialInteraction> newCarNearby;
    @JsonProperty("new_group_nearby")
    public List<SocialInteraction> newGroupNearby;
    @JsonProperty("new_group")
    public List<SocialInteraction> newGroup;
    @JsonProperty("new_post_in_followed_group")
    public List<SocialInteraction> newPostInFollowedGroup;
    @JsonProperty("new_post_by_followee")
    public List<SocialInteraction> newPostByFollowee;
    @JsonProperty("new_owner_rating_by_followee")
    public List<SocialInteraction> newOwnerRatingByFollowee;
    @JsonProperty("new_driver_rating_by_followee")
    public List<SocialInteraction> newDriverRatingByFollowee;
    @JsonProperty("new_badge_for_followee")
    public List<SocialInteraction> newBadgeForFollowee;
    @JsonProperty("new_car_by_followee")
    public List<SocialInteraction> newCarByFollowee;
    @JsonProperty("other")
    public List<SocialInteraction> other;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Requires the exact same runtime class, so a subclass instance and an instance of this
        // class are never equal, whichever side the call starts from.
        if (!getClass().equals(obj.getClass())) return false;
        // The local name other shadows the field other. In the last clause, other.other is the
        // argument's list and this.other is this instance's list.
        GroupedSocialInteraction other = (GroupedSocialInteraction) obj;

        // Each clause is a null-safe match: both lists are null, or this side is non-null and
        // equal by List.equals, which compares size, order and each element's equals. So [a, b]
        // and [b, a] differ, and null differs from an empty list.
        return ((this.newUserNearby == null && other.newUserNearby == null) || (this.newUserNearby != null && this.newUserNearby.equals(other.newUserNearby))) &&
                ((this.newCarNearby == null && other.newCarNearby == null) || (this.newCarNearby != null && this.newCarNearby.equals(other.newCarNearby))) &&
                ((this.newGroupNearby == null && other.newGroupNearby == null) || (this.newGroupNearby != null && this.newGroupNearby.equals(other.newGroupNearby))) &&
                ((this.newGroup == null && other.newGroup == null) || (this.newGroup != null && this.newGroup.equals(other.newGroup))) &&
                ((this.newPostInFollowedGroup == null && other.newPostInFollowedGroup == null) || (this.newPostInFollowedGroup != null && this.newPostInFollowedGroup.equals(other.newPostInFollowedGroup))) &&
                ((this.newPostByFollowee == null && other.newPostByFollowee == null) || (this.newPostByFollowee != null && this.newPostByFollowee.equals(other.newPostByFollowee))) &&
                ((this.newOwnerRatingByFollowee == null && other.newOwnerRatingByFollowee == null) || (this.newOwnerRatingByFollowee != null && this.newOwnerRatingByFollowee.equals(other.newOwnerRatingByFollowee))) &&
                ((this.newDriverRatingByFollowee == null && other.newDriverRatingByFollowee == null) || (this.newDriverRatingByFollowee != null && this.newDriverRatingByFollowee.equals(other.newDriverRatingByFollowee))) &&
                ((this.newBadgeForFollowee == null && other.newBadgeForFollowee == null) || (this.newBadgeForFollowee != null && this.newBadgeForFollowee.equals(other.newBadgeForFollowee))) &&
                ((this.newCarByFollowee == null && other.newCarByFollowee == null) || (this.newCarByFollowee != null && this.newCarByFollowee.equals(other.newCarByFollowee))) &&
                ((this.other == null && other.other == null) || (this.other != null && this.other.equals(other.other)));
    }
}
