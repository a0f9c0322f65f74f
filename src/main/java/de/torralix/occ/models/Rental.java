/*
 * Represents a rental: its car, the renter, any extra drivers and invitations, ratings, location,
 * period, pricing, insurance and a set of status flags. It is filled from JSON by fromJSON and
 * restored from a parcel along the same path. The Builder populates one instance; its scalar
 * setters overwrite, while the three varargs setters append to lists created on first use. equals
 * walks every field with null-safe checks, so lists and nested models must match element by
 * element.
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
 * Keys the model does not declare are ignored, so a richer server payload still parses.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Rental extends BaseModel {

	public static final Parcelable.Creator<Rental> CREATOR = new Parcelable.Creator<Rental>() {
		@Override
		public Rental createFromParcel(Parcel in) {
			// The parcel carries the whole rental as one JSON string, and a null string gives a
			// null Rental.
			String item = in.readString();
			return item != null ? Rental.fromJSON(item) : null;
		}

		@Override
		public Rental[] newArray(int size) {
			return new Rental[size];
		}
	};

	/**
	 * Boolean wrappers keep three states, so a key missing from the JSON leaves the field null
	 * rather than false.
	 */
	@JsonProperty("is_instant_booking")
	public Boolean isInstantBooking;

	@JsonProperty("cancellation_state")
	public String cancellationState;

	@JsonProperty("delivery_record_version")
	public String deliveryRecordVersion;

	@JsonProperty("car")
	public Car car;

	@JsonProperty("user")
	public User user;

	/**
	 * Holds whatever list Jackson or the Builder produced, and the Builder appends to it rather
	 * than replacing it.
	 */
	@JsonProperty("secondary_driver_invitations")
	public List<SecondaryDriverInvitation> secondaryDriverInvitations;

	@JsonProperty("secondary_drivers")
	public List<User> secondaryDrivers;

	@JsonProperty("car_location")
	public CarLocation carLocation;

	@JsonProperty("transaction_id")
	public String transactionId;

	@JsonProperty("ratings")
	public List<Rating> ratings;

	@JsonProperty("has_locked_ratings")
	public Boolean hasLockedRatings;

	@JsonProperty("delivery_record_pickup_completed")
	public Boolean deliveryRecordPickupCompleted;

	@JsonProperty("delivery_record_return_completed")
	public Boolean deliveryRecordReturnCompleted;

	@JsonProperty("accident")
	public Accident accident;

	@JsonProperty("has_been_renewed")
	public Boolean hasBeenRenewed;

	/**
	 * The id is an Integer, so a missing id stays null, and two rentals that both lack an id still
	 * match on this field.
	 */
	@JsonProperty("id")
	public Integer id;

	@JsonProperty("status")
	public String status;

	/**
	 * No ordering between from and until is enforced in this class.
	 */
	@JsonProperty("from")
	public Calendar from;

	@JsonProperty("until")
	public Calendar until;

	@JsonProperty("km_max")
	public Integer kmMax;

	@JsonProperty("created_at")
	public Calendar createdAt;

	@JsonProperty("role")
	public String role;

	/**
	 * Unlike the other list fields, abilities is set by reference through withAbilities, so later
	 * changes to the caller's list show up here.
	 */
	@JsonProperty("abilities")
	public List<String> abilities;

	@JsonProperty("pricing")
	public Pricing pricing;

	@JsonProperty("puncture_protection_active")
	public Boolean punctureProtectionActive;

	@JsonProperty("insurance")
	public Insurance insurance;

	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
        // Only the same runtime class can match, and the chained && stops at the first field that
        // differs.
        if (obj != null && this.getClass().equals(obj.getClass())) {
			Rental toCompare = (Rental) obj;
			// List fields compare with List.equals, so order matters: the same ratings in a
			// different order make two rentals unequal. from, until and createdAt use
			// Calendar.equals, which also compares the time zone.
			equal = (
				((this.isInstantBooking == null && toCompare.isInstantBooking == null) || (this.isInstantBooking != null && this.isInstantBooking.equals(toCompare.isInstantBooking))) &&
				((this.cancellationState == null && toCompare.cancellationState == null) || (this.cancellationState != null && this.cancellationState.equals(toCompare.cancellationState))) &&
				((this.deliveryRecordVersion == null && toCompare.deliveryRecordVersion == null) || (this.deliveryRecordVersion != null && this.deliveryRecordVersion.equals(toCompare.deliveryRecordVersion))) &&
				((this.car == null && toCompare.car == null) || (this.car != null && this.car.equals(toCompare.car))) &&
				((this.user == null && toCompare.user == null) || (this.user != null && this.user.equals(toCompare.user))) &&
				((this.secondaryDriverInvitations == null && toCompare.secondaryDriverInvitations == null) || (this.secondaryDriverInvitations != null && this.secondaryDriverInvitations.equals(toCompare.secondaryDriverInvitations))) &&
				((this.secondaryDrivers == null && toCompare.secondaryDrivers == null) || (this.secondaryDrivers != null && this.secondaryDrivers.equals(toCompare.secondaryDrivers))) &&
				((this.carLocation == null && toCompare.carLocation == null) || (this.carLocation != null && this.carLocation.equals(toCompare.carLocation))) &&
				((this.transactionId == null && toCompare.transactionId == null) || (this.transactionId != null && this.transactionId.equals(toCompare.transactionId))) &&
				((this.ratings == null && toCompare.ratings == null) || (this.ratings != null && this.ratings.equals(toCompare.ratings))) &&
				((this.hasLockedRatings == null && toCompare.hasLockedRatings == null) || (this.hasLockedRatings != null && this.hasLockedRatings.equals(toCompare.hasLockedRatings))) &&
				((this.deliveryRecordPickupCompleted == null && toCompare.deliveryRecordPickupCompleted == null) || (this.deliveryRecordPickupCompleted != null && this.deliveryRecordPickupCompleted.equals(toCompare.deliveryRecordPickupCompleted))) &&
				((this.deliveryRecordReturnCompleted == null && toCompare.deliveryRecordReturnCompleted == null) || (this.deliveryRecordReturnCompleted != null && this.deliveryRecordReturnCompleted.equals(toCompare.deliveryRecordReturnCompleted))) &&
				((this.accident == null && toCompare.accident == null) || (this.accident != null && this.accident.equals(toCompare.accident))) &&
				((this.hasBeenRenewed == null && toCompare.hasBeenRenewed == null) || (this.hasBeenRenewed != null && this.hasBeenRenewed.equals(toCompare.hasBeenRenewed))) &&
				((this.id == null && toCompare.id == null) || (this.id != null && this.id.equals(toCompare.id))) &&
				((this.status == null && toCompare.status == null) || (this.status != null && this.status.equals(toCompare.status))) &&
				((this.from == null && toCompare.from == null) || (this.from != null && this.from.equals(toCompare.from))) &&
				((this.until == null && toCompare.until == null) || (this.until != null && this.until.equals(toCompare.until))) &&
				((this.kmMax == null && toCompare.kmMax == null) || (this.kmMax != null && this.kmMax.equals(toCompare.kmMax))) &&
				((this.createdAt == null && toCompare.createdAt == null) || (this.createdAt != null && this.createdAt.equals(toCompare.createdAt))) &&
				((this.role == null && toCompare.role == null) || (this.role != null && this.role.equals(toCompare.role))) &&
				((this.abilities == null && toCompare.abilities == null) || (this.abilities != null && this.abilities.equals(toCompare.abilities))) &&
				((this.pricing == null && toCompare.pricing == null) || (this.pricing != null && this.pricing.equals(toCompare.pricing))) &&
				((this.punctureProtectionActive == null && toCompare.punctureProtectionActive == null) || (this.punctureProtectionActive != null && this.punctureProtectionActive.equals(toCompare.punctureProtectionActive))) &&
				((this.insurance == null && toCompare.insurance == null) || (this.insurance != null && this.insurance.equals(toCompare.insurance)))
			);
        }
        return equal;
	}

	public static Rental fromJSON(String json) {
		Rental item = null;
		// Any IOException, whether from malformed text or a type mismatch such as a non-numeric
		// id, is swallowed and null is returned.
		try {
			item = getObjectMapper().readValue(json, Rental.class);
		} catch (IOException e) {
		}
		return item;
	}

	public static class Builder {
		private final Rental mInstance;

		/**
		 * The new instance starts with every field null, and any field whose setter is never
		 * called stays null. equals treats such a field as matching only another null.
		 */
		public Builder() {
			mInstance = new Rental();
		}

		public Builder withIsInstantBooking(Boolean isInstantBooking) {
			mInstance.isInstantBooking = isInstantBooking;
			return this;
		}
		public Builder withCancellationState(String cancellationState) {
			mInstance.cancellationState = cancellationState;
			return this;
		}
		public Builder withDeliveryRecordVersion(String deliveryRecordVersion) {
			mInstance.deliveryRecordVersion = deliveryRecordVersion;
			return this;
		}
		public Builder withCar(Car car) {
			mInstance.car = car;
			return this;
		}
		public Builder withUser(User user) {
			mInstance.user = user;
			return this;
		}
		public Builder withSecondaryDriverInvitations(SecondaryDriverInvitation... secondaryDriverInvitations) {
			// The list is created on first use, so calling this twice appends both batches; two
			// invitations and then one give a list of three.
			if (mInstance.secondaryDriverInvitations == null) {
				mInstance.secondaryDriverInvitations = new ArrayList<SecondaryDriverInvitation>();
			}
			// Arrays.asList wraps the varargs array and addAll copies its elements, so the
			// caller's array itself is not kept.
			mInstance.secondaryDriverInvitations.addAll(Arrays.asList(secondaryDriverInvitations));
			return this;
		}
		/**
		 * Follows the same append rule as the invitations. Calling it with no arguments still
		 * creates an empty list, which equals treats as different from null.
		 */
		public Builder withSecondaryDrivers(User... secondaryDrivers) {
			if (mInstance.secondaryDrivers == null) {
				mInstance.secondaryDrivers = new ArrayList<User>();
			}
			mInstance.secondaryDrivers.addAll(Arrays.asList(secondaryDrivers));
			return this;
		}
		public Builder withCarLocation(CarLocation carLocation) {
			mInstance.carLocation = carLocation;
			return this;
		}
		public Builder withTransactionId(String transactionId) {
			mInstance.transactionId = transactionId;
			return this;
		}
		/**
		 * Appends like the other varargs setters. Calling withRatings() with nothing leaves
		 * ratings as an empty list, so the result no longer equals a Rental parsed from JSON that
		 * has no ratings key.
		 */
		public Builder withRatings(Rating... ratings) {
			if (mInstance.ratings == null) {
				mInstance.ratings = new ArrayList<Rating>();
			}
			mInstance.ratings.addAll(Arrays.asList(ratings));
			return this;
		}
		public Builder withHasLockedRatings(Boolean hasLockedRatings) {
			mInstance.hasLockedRatings = hasLockedRatings;
			return this;
		}
		public Builder withDeliveryRecordPickupCompleted(Boolean deliveryRecordPickupCompleted) {
			mInstance.deliveryRecordPickupCompleted = deliveryRecordPickupCompleted;
			return this;
		}
		public Builder withDeliveryRecordReturnCompleted(Boolean deliveryRecordReturnCompleted) {
			mInstance.deliveryRecordReturnCompleted = deliveryRecordReturnCompleted;
			return this;
		}
		public Builder withAccident(Accident accident) {
			mInstance.accident = accident;
			return this;
		}
		public Builder withHasBeenRenewed(Boolean hasBeenRenewed) {
			mInstance.hasBeenRenewed = hasBeenRenewed;
			return this;
		}
		public Builder withId(Integer id) {
			mInstance.id = id;
			return this;
		}
		public Builder withStatus(String status) {
			mInstance.status = status;
			return this;
		}
		/**
		 * Stores the Calendar reference given, so later changes to that Calendar also alter the
		 * rental's from.
		 */
		public Builder withFrom(Calendar from) {
			mInstance.from = from;
			return this;
		}
		public Builder withUntil(Calendar until) {
			mInstance.until = until;
			return this;
		}
		public Builder withKmMax(Integer kmMax) {
			mInstance.kmMax = kmMax;
			return this;
		}
		public Builder withCreatedAt(Calendar createdAt) {
			mInstance.createdAt = createdAt;
			return this;
		}
		public Builder withRole(String role) {
			mInstance.role = role;
			return this;
		}
		/**
		 * Stores the given list itself and replaces any earlier one; unlike the varargs setters it
		 * neither appends nor copies.
		 */
		public Builder withAbilities(List<String> abilities) {
			mInstance.abilities = abilities;
			return this;
		}
		public Builder withPricing(Pricing pricing) {
			mInstance.pricing = pricing;
			return this;
		}
		public Builder withPunctureProtectionActive(Boolean punctureProtectionActive) {
			mInstance.punctureProtectionActive = punctureProtectionActive;
			return this;
		}
		public Builder withInsurance(Insurance insurance) {
			mInstance.insurance = insurance;
			return this;
		}

		/**
		 * Returns the kept instance itself, so a second build call gives the same object, and with
		 * calls made afterwards change it.
		 */
		public Rental build() {
			return mInstance;
		}

		/**
		 * Returns a fixed label only and prints none of the collected fields.
		 */
		@Override
		public String toString() {
			return "Rental builder";
		}
	}
}
