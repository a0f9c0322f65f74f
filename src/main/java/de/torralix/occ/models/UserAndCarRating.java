/*
 * Holds a pair of ratings, one for a user and one for a car, read from a JSON object with the keys
 * user_rating and car_rating. Instances come from fromJSON, from the Parcelable creator, which
 * parses a JSON string from the parcel, or from the builder. equals compares both ratings through
 * Rating.equals.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Unknown JSON keys are ignored, so a response that carries only these two ratings plus other data
 * still parses.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UserAndCarRating extends BaseModel {

    @JsonProperty("user_rating")
    public Rating userRating;
    @JsonProperty("car_rating")
    public Rating carRating;

    /**
     * Returns null when Jackson raises an IOException, so a missing pair and a malformed payload
     * look the same to the caller.
     */
    public static UserAndCarRating fromJSON(String json) {
        UserAndCarRating result = null;
        try {
            result =  getObjectMapper().readValue(json, UserAndCarRating.class);
        } catch (IOException e) {
            // unparsable JSON yields null
        }
        return result;
    }

    // Parcelable
    public static final Parcelable.Creator<UserAndCarRating> CREATOR = new Parcelable.Creator<UserAndCarRating>() {
        @Override
        public UserAndCarRating createFromParcel(Parcel in) {
            String json = in.readString();
            // A parcel that holds a null string yields a null result, without calling the parser.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public UserAndCarRating[] newArray(int size) {
            return new UserAndCarRating[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        // Objects of different classes, including subclasses, are never equal.
        if (o != null && getClass().equals(o.getClass())) {
            UserAndCarRating inst = (UserAndCarRating)o;
            // Equal only when both ratings match pairwise. For example, a user rating that is
            // present on both sides but a car rating that is null on one side makes the pair
            // unequal.
            if ((userRating == null && inst.userRating == null || userRating != null && userRating.equals(inst.userRating)) &&
                (carRating == null && inst.carRating == null || carRating != null && carRating.equals(inst.carRating))) {
                equals = true;
            }
        }
        return equals;
    }

    /**
     * The builder sets the two ratings directly on one shared instance and returns it unchanged
     * from build.
     */
    public static class Builder {

        private final UserAndCarRating mInstance;

        public Builder() {
            mInstance = new UserAndCarRating();
        }

        public Builder withUserRating(Rating userRating) {
            mInstance.userRating = userRating;
            return this;
        }

        public Builder withCarRating(Rating carRating) {
            mInstance.carRating = carRating;
            return this;
        }

        public UserAndCarRating build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "UserAndCarRating builder";
        }

    }

}
