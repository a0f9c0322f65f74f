/*
 * Holds one rating: its comment, score, creation time, unlock flag and type, plus the rating user,
 * the rated user and the rated car. It is parsed from JSON by fromJSON, which the parcel creator
 * also uses. The Builder sets fields one at a time on a single shared instance, and equals checks
 * all eight fields null-safely.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Calendar;

/**
 * Extra keys in the JSON are ignored instead of making parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Rating extends BaseModel {

	public static final Parcelable.Creator<Rating> CREATOR = new Parcelable.Creator<Rating>() {
		@Override
		public Rating createFromParcel(Parcel in) {
			// The parcel holds the rating as a JSON string, and a null string turns into a null
			// Rating.
			String item = in.readString();
			return item != null ? Rating.fromJSON(item) : null;
		}

		@Override
		public Rating[] newArray(int size) {
			return new Rating[size];
		}
	};

	@JsonProperty("comment")
	public String comment;

	@JsonProperty("created_at")
	public Calendar createdAt;

	@JsonProperty("rating")
	public Integer rating;

	@JsonProperty("unlocked")
	public Boolean unlocked;

	@JsonProperty("rating_type")
	public String ratingType;

	@JsonProperty("rating_user")
	public User ratingUser;

	@JsonProperty("rated_user")
	public User ratedUser;

	@JsonProperty("rated_car")
	public Car ratedCar;

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
        // Requires the same runtime class, and the nested User and Car fields are compared through
        // their own equals methods.
        if (obj != null && this.getClass().equals(obj.getClass())) {
			Rating toCompare = (Rating) obj;
			// createdAt uses Calendar.equals, which also compares calendar settings such as the
			// time zone. Two ratings stamped at the same instant but in different zones therefore
			// count as unequal.
			equal = (
				((this.comment == null && toCompare.comment == null) || (this.comment != null && this.comment.equals(toCompare.comment))) &&
				((this.createdAt == null && toCompare.createdAt == null) || (this.createdAt != null && this.createdAt.equals(toCompare.createdAt))) &&
				((this.rating == null && toCompare.rating == null) || (this.rating != null && this.rating.equals(toCompare.rating))) &&
				((this.unlocked == null && toCompare.unlocked == null) || (this.unlocked != null && this.unlocked.equals(toCompare.unlocked))) &&
				((this.ratingType == null && toCompare.ratingType == null) || (this.ratingType != null && this.ratingType.equals(toCompare.ratingType))) &&
				((this.ratingUser == null && toCompare.ratingUser == null) || (this.ratingUser != null && this.ratingUser.equals(toCompare.ratingUser))) &&
				((this.ratedUser == null && toCompare.ratedUser == null) || (this.ratedUser != null && this.ratedUser.equals(toCompare.ratedUser))) &&
				((this.ratedCar == null && toCompare.ratedCar == null) || (this.ratedCar != null && this.ratedCar.equals(toCompare.ratedCar)))
			);
        }
        return equal;
	}

	public static Rating fromJSON(String json) {
		Rating item = null;
		// Malformed JSON or a type mismatch raises an IOException that is swallowed here, so the
		// method returns null instead of throwing.
		try {
			item = getObjectMapper().readValue(json, Rating.class);
		} catch (IOException e) {
		}
		return item;
	}

	public static class Builder {
		private final Rating mInstance;

		public Builder() {
			mInstance = new Rating();
		}

		public Builder withComment(String comment) {
			mInstance.comment = comment;
			return this;
		}
		public Builder withCreatedAt(Calendar createdAt) {
			mInstance.createdAt = createdAt;
			return this;
		}
		/**
		 * The Integer is stored as given, with no range check, and passing null leaves the score
		 * unset.
		 */
		public Builder withRating(Integer rating) {
			mInstance.rating = rating;
			return this;
		}
		public Builder withUnlocked(Boolean unlocked) {
			mInstance.unlocked = unlocked;
			return this;
		}
		public Builder withRatingType(String ratingType) {
			mInstance.ratingType = ratingType;
			return this;
		}
		public Builder withRatingUser(User ratingUser) {
			mInstance.ratingUser = ratingUser;
			return this;
		}
		public Builder withRatedUser(User ratedUser) {
			mInstance.ratedUser = ratedUser;
			return this;
		}
		public Builder withRatedCar(Car ratedCar) {
			mInstance.ratedCar = ratedCar;
			return this;
		}

		/**
		 * Hands back the instance the Builder keeps, so reusing the Builder after build changes
		 * that same object too.
		 */
		public Rating build() {
			return mInstance;
		}

		@Override
		public String toString() {
			return "Rating builder";
		}
	}
}
