/*
 * Maps a user record that carries conversation data (unread count, last message, conversation key)
 * along with profile, follow and rating figures. Instances come from three paths: Jackson parsing
 * through fromJSON, a parcel that carries the record as a JSON string and is routed through
 * fromJSON by CREATOR, or the Builder. The Builder sets scalar fields by replacing them but adds
 * to the cars and badges lists, so the order and number of calls matter for those two. equals
 * compares every mapped field null-safely and demands the exact same runtime class.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Unknown JSON keys are ignored, so a payload with extra fields still parses instead of making
 * fromJSON return null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserPartner extends BaseModel {
    /**
     * Reading a parcel depends on it holding this record as one JSON string; a null string gives a
     * null element, and a string the mapper rejects also gives null through fromJSON.
     */
    public static final Parcelable.Creator<UserPartner> CREATOR =
            new Parcelable.Creator<UserPartner>() {
                @Override
                public UserPartner createFromParcel(Parcel in) {
                    String json = in.readString();
                    if (json != null) {
                        return UserPartner.fromJSON(json);
                    }
                    return null;
                }

                @Override
                public UserPartner[] newArray(int size) {
                    return new UserPartner[size];
                }
            };

    @JsonProperty("new_in_stream_count")
    public Integer newInStreamCount;
    @JsonProperty("last_message")
    public String lastMessage;
    @JsonProperty("conversation_key")
    public String conversationKey;
    @JsonProperty("token")
    public String token;
    @JsonProperty("href")
    public String href;
    @JsonProperty("name")
    public String name;
    @JsonProperty("gender")
    public Integer gender;
    @JsonProperty("created_at")
    public Calendar createdAt;
    @JsonProperty("picture")
    public Picture picture;
    @JsonProperty("smartphone_usage")
    public Boolean smartphoneUsage;
    /**
     * Compared with List.equals in equals, which is order-sensitive and relies on Car.equals for
     * each element, so the same cars in a different order make two records unequal.
     */
    @JsonProperty("cars")
    public List<Car> cars;
    @JsonProperty("town")
    public String town;
    @JsonProperty("user_kind")
    public String userKind;
    /**
     * Like cars, compared element by element and in order, relying on Badge.equals.
     */
    @JsonProperty("badges")
    public List<Badge> badges;
    @JsonProperty("follow_connection")
    public FollowConnection followConnection;
    @JsonProperty("followers_count")
    public Integer followersCount;
    @JsonProperty("followees_count")
    public Integer followeesCount;
    @JsonProperty("rentals_as_driver_count")
    public Integer rentalsAsDriverCount;
    @JsonProperty("rentals_as_owner_count")
    public Integer rentalsAsOwnerCount;
    @JsonProperty("is_deleted")
    public Boolean isDeleted;
    @JsonProperty("ratings_count")
    public Integer ratingsCount;
    @JsonProperty("itemized_ratings_count")
    public ItemizedRatingsCount itemizedRatingsCount;
    /**
     * Held as a boxed Float, so equals uses Float.equals: two NaN values count as equal, while
     * 0.0f and -0.0f do not.
     */
    @JsonProperty("average_rating")
    public Float averageRating;
    @JsonProperty("average_detailed_ratings")
    public AverageDetailedRatings averageDetailedRatings;

    /**
     * The builder owns one UserPartner for its whole life and hands that same object out from
     * build, so later with calls keep changing it. Scalar setters overwrite; withCars and
     * withBadges append.
     */
    public static class Builder {
        private final UserPartner mInstance;

        public Builder() {
            mInstance = new UserPartner();
        }

        public Builder withNewInStreamCount(Integer newInStreamCount) {
            mInstance.newInStreamCount = newInStreamCount;
            return this;
        }

        public Builder withLastMessage(String lastMessage) {
            mInstance.lastMessage = lastMessage;
            return this;
        }

        public Builder withConversationKey(String conversationKey) {
            mInstance.conversationKey = conversationKey;
            return this;
        }

        public Builder withToken(String token) {
            mInstance.token = token;
            return this;
        }

        public Builder withHref(String href) {
            mInstance.href = href;
            return this;
        }

        public Builder withName(String name) {
            mInstance.name = name;
            return this;
        }

        public Builder withGender(Integer gender) {
            mInstance.gender = gender;
            return this;
        }

        public Builder withCreatedAt(Calendar createdAt) {
            mInstance.createdAt = createdAt;
            return this;
        }

        public Builder withPicture(Picture picture) {
            mInstance.picture = picture;
            return this;
        }

        public Builder withSmartphoneUsage(Boolean smartphoneUsage) {
            mInstance.smartphoneUsage = smartphoneUsage;
            return this;
        }

        /**
         * Adds to any cars already set instead of replacing them: withCars(a).withCars(b) leaves
         * the list [a, b], in call order. Calling withCars() with no arguments still creates an
         * empty list, and an empty list is not equal to null in equals, so that record differs
         * from one where cars was never set. Passing a null array makes Arrays.asList throw a
         * NullPointerException.
         */
        public Builder withCars(Car... cars) {
            if (mInstance.cars == null) {
                mInstance.cars = new ArrayList<>();
            }
            // The list is created lazily above so that the first call can append to it; without
            // that guard a null field would throw here.
            mInstance.cars.addAll(Arrays.asList(cars));
            return this;
        }

        public Builder withTown(String town) {
            mInstance.town = town;
            return this;
        }

        public Builder withUserKind(String userKind) {
            mInstance.userKind = userKind;
            return this;
        }

        /**
         * Appends in the same way as withCars: a second call adds to the badges from the first,
         * and an empty call leaves an empty list rather than null.
         */
        public Builder withBadges(Badge... badges) {
            if (mInstance.badges == null) {
                mInstance.badges = new ArrayList<>();
            }
            mInstance.badges.addAll(Arrays.asList(badges));
            return this;
        }

        public Builder withFollowConnection(FollowConnection followConnection) {
            mInstance.followConnection = followConnection;
            return this;
        }

        public Builder withFollowersCount(Integer followersCount) {
            mInstance.followersCount = followersCount;
            return this;
        }

        public Builder withFolloweesCount(Integer followeesCount) {
            mInstance.followeesCount = followeesCount;
            return this;
        }

        public Builder withRentalsAsDriverCount(Integer rentalsAsDriverCount) {
            mInstance.rentalsAsDriverCount = rentalsAsDriverCount;
            return this;
        }

        public Builder withRentalsAsOwnerCount(Integer rentalsAsOwnerCount) {
            mInstance.rentalsAsOwnerCount = rentalsAsOwnerCount;
            return this;
        }

        public Builder withIsDeleted(Boolean isDeleted) {
            mInstance.isDeleted = isDeleted;
            return this;
        }

        public Builder withRatingsCount(Integer ratingsCount) {
            mInstance.ratingsCount = ratingsCount;
            return this;
        }

        public Builder withItemizedRatingsCount(ItemizedRatingsCount itemizedRatingsCount) {
            mInstance.itemizedRatingsCount = itemizedRatingsCount;
            return this;
        }

        public Builder withAverageRating(Float averageRating) {
            mInstance.averageRating = averageRating;
            return this;
        }

        public Builder withAverageDetailedRatings(AverageDetailedRatings averageDetailedRatings) {
            mInstance.averageDetailedRatings = averageDetailedRatings;
            return this;
        }

        /**
         * Returns the live instance, not a copy; build more than once and every result is the same
         * object.
         */
        public UserPartner build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "UserPartner builder";
        }
    }

    /**
     * Only an object of exactly the same runtime class can be equal; each of the mapped fields
     * then must match, with both null counting as a match and one null as a mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }

        UserPartner other = (UserPartner) o;
        // For example, if this record has cars null and the other has an empty list, the cars term
        // is false: both sides are not null, and the null this.cars never reaches equals. The &&
        // chain stops at the first mismatch, so later fields are not compared.
        return (this.newInStreamCount == null && other.newInStreamCount == null || this.newInStreamCount != null && this.newInStreamCount.equals(other.newInStreamCount)) &&
                (this.lastMessage == null && other.lastMessage == null || this.lastMessage != null && this.lastMessage.equals(other.lastMessage)) &&
                (this.conversationKey == null && other.conversationKey == null || this.conversationKey != null && this.conversationKey.equals(other.conversationKey)) &&
                (this.token == null && other.token == null || this.token != null && this.token.equals(other.token)) &&
                (this.href == null && other.href == null || this.href != null && this.href.equals(other.href)) &&
                (this.name == null && other.name == null || this.name != null && this.name.equals(other.name)) &&
                (this.gender == null && other.gender == null || this.gender != null && this.gender.equals(other.gender)) &&
                (this.createdAt == null && other.createdAt == null || this.createdAt != null && this.createdAt.equals(other.createdAt)) &&
                (this.picture == null && other.picture == null || this.picture != null && this.picture.equals(other.picture)) &&
                (this.smartphoneUsage == null && other.smartphoneUsage == null || this.smartphoneUsage != null && this.smartphoneUsage.equals(other.smartphoneUsage)) &&
                (this.cars == null && other.cars == null || this.cars != null && this.cars.equals(other.cars)) &&
                (this.town == null && other.town == null || this.town != null && this.town.equals(other.town)) &&
                (this.userKind == null && other.userKind == null || this.userKind != null && this.userKind.equals(other.userKind)) &&
                (this.badges == null && other.badges == null || this.badges != null && this.badges.equals(other.badges)) &&
                (this.followConnection == null && other.followConnection == null || this.followConnection != null && this.followConnection.equals(other.followConnection)) &&
                (this.followersCount == null && other.followersCount == null || this.followersCount != null && this.followersCount.equals(other.followersCount)) &&
                (this.followeesCount == null && other.followeesCount == null || this.followeesCount != null && this.followeesCount.equals(other.followeesCount)) &&
                (this.rentalsAsDriverCount == null && other.rentalsAsDriverCount == null || this.rentalsAsDriverCount != null && this.rentalsAsDriverCount.equals(other.rentalsAsDriverCount)) &&
                (this.rentalsAsOwnerCount == null && other.rentalsAsOwnerCount == null || this.rentalsAsOwnerCount != null && this.rentalsAsOwnerCount.equals(other.rentalsAsOwnerCount)) &&
                (this.isDeleted == null && other.isDeleted == null || this.isDeleted != null && this.isDeleted.equals(other.isDeleted)) &&
                (this.ratingsCount == null && other.ratingsCount == null || this.ratingsCount != null && this.ratingsCount.equals(other.ratingsCount)) &&
                (this.itemizedRatingsCount == null && other.itemizedRatingsCount == null || this.itemizedRatingsCount != null && this.itemizedRatingsCount.equals(other.itemizedRatingsCount)) &&
                (this.averageRating == null && other.averageRating == null || this.averageRating != null && this.averageRating.equals(other.averageRating)) &&
                (this.averageDetailedRatings == null && other.averageDetailedRatings == null || this.averageDetailedRatings != null && this.averageDetailedRatings.equals(other.averageDetailedRatings));

    }

    /**
     * Every IOException from the mapper, which covers Jackson's parse and mapping errors, is
     * swallowed and returned as null, so callers cannot tell a bad string from a failed mapping;
     * runtime exceptions still propagate.
     */
    public static UserPartner fromJSON(String jsonString) {
        UserPartner object = null;
        try {
            object = getObjectMapper().readValue(jsonString, UserPartner.class);
        } catch (IOException ignored) {
        }
        return object;
    }
}
