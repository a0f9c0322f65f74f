/*
 * Holds one offer as a data object whose public fields Jackson fills from snake_case JSON keys,
 * with the car, user, pricing, insurance and invitations held as nested model objects. A parcel
 * carries the whole offer as one JSON string, which the Creator parses back through fromJSON.
 * equals compares every field null-safely and descends into the nested objects. The Builder fills
 * a single instance through chained with* calls, and a failed parse gives null rather than an
 * exception.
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
 * Keys in the input that match no field are skipped, so readValue does not fail on them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Offer extends BaseModel {

    /**
     * Expects the parcel to hold the offer as a single JSON string, so it must be written in that
     * same one-string layout.
     */
    public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
        public Offer createFromParcel(Parcel in) {
            String jsonStringifiedComposite = in.readString();
            // A null string gives a null offer without parsing, and a string that fails to parse
            // also gives null through fromJSON, so callers cannot tell the two cases apart.
            return jsonStringifiedComposite != null ? Offer.fromJSON(jsonStringifiedComposite) : null;
        }

        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };
    
    @JsonProperty("expired_at")
    public Calendar expiredAt;
    @JsonProperty("message")
    public String message;
    @JsonProperty("reject_message")
    public String rejectMessage;
    @JsonProperty("request_id")
    public Integer requestId;
    @JsonProperty("is_instant_booking")
    public Boolean isInstantBooking;
    @JsonProperty("rental_id")
    public Integer rentalId;
    @JsonProperty("is_public")
    public Boolean isPublic;
    @JsonProperty("is_correction")
    public Boolean isCorrection;
    @JsonProperty("is_renewal")
    public Boolean isRenewal;
    @JsonProperty("renewal_of_rental_id")
    public Integer renewalOfRentalId;
    @JsonProperty("id")
    public Integer id;
    @JsonProperty("status")
    public String status;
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
    @JsonProperty("car")
    public Car car;
    @JsonProperty("user")
    public User user;
    /**
     * Stays null when the key is absent, while an empty JSON array gives an empty list, and equals
     * treats those two as different.
     */
    @JsonProperty("secondary_driver_invitations")
    public List<SecondaryDriverInvitation> secondaryDriverInvitations;
    /**
     * Lists compare element by element in order, so the same abilities in a different order make
     * two offers unequal.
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
        // getClass is compared rather than using instanceof, so a subclass instance never equals a
        // plain Offer even when every field matches.
        if (obj == null || !this.getClass().equals(obj.getClass())) {
            return false;
        }
        Offer that = (Offer) obj;
        // Each clause holds when both values are null or when this side is non-null and equals the
        // other, so expiredAt null here and set in that fails at once and skips the remaining
        // fields. Calendar.equals also compares the time zone and other calendar settings, so the
        // same instant in two zones does not match.
        return (expiredAt == null && that.expiredAt == null || expiredAt != null && expiredAt.equals(that.expiredAt)) &&
                (message == null && that.message == null || message != null && message.equals(that.message)) &&
                (rejectMessage == null && that.rejectMessage == null || rejectMessage != null && rejectMessage.equals(that.rejectMessage)) &&
                (requestId == null && that.requestId == null || requestId != null && requestId.equals(that.requestId)) &&
                (isInstantBooking == null && that.isInstantBooking == null || isInstantBooking != null && isInstantBooking.equals(that.isInstantBooking)) &&
                (rentalId == null && that.rentalId == null || rentalId != null && rentalId.equals(that.rentalId)) &&
                (isPublic == null && that.isPublic == null || isPublic != null && isPublic.equals(that.isPublic)) &&
                (isCorrection == null && that.isCorrection == null || isCorrection != null && isCorrection.equals(that.isCorrection)) &&
                (isRenewal == null && that.isRenewal == null || isRenewal != null && isRenewal.equals(that.isRenewal)) &&
                (renewalOfRentalId == null && that.renewalOfRentalId == null || renewalOfRentalId != null && renewalOfRentalId.equals(that.renewalOfRentalId)) &&
                (id == null && that.id == null || id != null && id.equals(that.id)) &&
                (status == null && that.status == null || status != null && status.equals(that.status)) &&
                (from == null && that.from == null || from != null && from.equals(that.from)) &&
                (until == null && that.until == null || until != null && until.equals(that.until)) &&
                (kmMax == null && that.kmMax == null || kmMax != null && kmMax.equals(that.kmMax)) &&
                (createdAt == null && that.createdAt == null || createdAt != null && createdAt.equals(that.createdAt)) &&
                (role == null && that.role == null || role != null && role.equals(that.role)) &&
                (car == null && that.car == null || car != null && car.equals(that.car)) &&
                (user == null && that.user == null || user != null && user.equals(that.user)) &&
                (secondaryDriverInvitations == null && that.secondaryDriverInvitations == null || secondaryDriverInvitations != null && secondaryDriverInvitations.equals(that.secondaryDriverInvitations)) &&
                (abilities == null && that.abilities == null || abilities != null && abilities.equals(that.abilities)) &&
                (pricing == null && that.pricing == null || pricing != null && pricing.equals(that.pricing)) &&
                (punctureProtectionActive == null && that.punctureProtectionActive == null || punctureProtectionActive != null && punctureProtectionActive.equals(that.punctureProtectionActive)) &&
                (insurance == null && that.insurance == null || insurance != null && insurance.equals(that.insurance));
    }
    
    /**
     * Parses through the mapper from getObjectMapper into a new Offer. Only IOException is caught,
     * which covers malformed JSON and type mismatches, and it leads to null; other runtime
     * exceptions still propagate.
     */
    public static Offer fromJSON(String jsonStringifiedObject) {
        try {
            return getObjectMapper().readValue(jsonStringifiedObject, Offer.class);
        } catch (IOException ignored) {
        }

        // We will just return null
        return null;
    }

    /**
     * Each with* call sets one field on the shared instance and returns this builder for chaining,
     * and a later call for the same field replaces the earlier value.
     */
    public static class Builder {

        /**
         * build returns this very object, so with* calls made after build change an offer already
         * handed out, and calling build twice gives the same object.
         */
        private final Offer mInstance = new Offer();

        public Builder() {
        }

        public Builder withExpiredAt(Calendar expiredAt) {
            this.mInstance.expiredAt = expiredAt;
            return this;
        }

        public Builder withMessage(String message) {
            this.mInstance.message = message;
            return this;
        }

        public Builder withRejectMessage(String rejectMessage) {
            this.mInstance.rejectMessage = rejectMessage;
            return this;
        }

        public Builder withRequestId(Integer requestId) {
            this.mInstance.requestId = requestId;
            return this;
        }

        public Builder withIsInstantBooking(Boolean isInstantBooking) {
            this.mInstance.isInstantBooking = isInstantBooking;
            return this;
        }

        public Builder withRentalId(Integer rentalId) {
            this.mInstance.rentalId = rentalId;
            return this;
        }

        public Builder withIsPublic(Boolean isPublic) {
            this.mInstance.isPublic = isPublic;
            return this;
        }

        public Builder withIsCorrection(Boolean isCorrection) {
            this.mInstance.isCorrection = isCorrection;
            return this;
        }

        public Builder withIsRenewal(Boolean isRenewal) {
            this.mInstance.isRenewal = isRenewal;
            return this;
        }

        public Builder withRenewalOfRentalId(Integer renewalOfRentalId) {
            this.mInstance.renewalOfRentalId = renewalOfRentalId;
            return this;
        }

        public Builder withId(Integer id) {
            this.mInstance.id = id;
            return this;
        }

        public Builder withStatus(String status) {
            this.mInstance.status = status;
            return this;
        }

        public Builder withFrom(Calendar from) {
            this.mInstance.from = from;
            return this;
        }

        public Builder withUntil(Calendar until) {
            this.mInstance.until = until;
            return this;
        }

        public Builder withKmMax(Integer kmMax) {
            this.mInstance.kmMax = kmMax;
            return this;
        }

        public Builder withCreatedAt(Calendar createdAt) {
            this.mInstance.createdAt = createdAt;
            return this;
        }

        public Builder withRole(String role) {
            this.mInstance.role = role;
            return this;
        }

        public Builder withCar(Car car) {
            this.mInstance.car = car;
            return this;
        }

        public Builder withUser(User user) {
            this.mInstance.user = user;
            return this;
        }

        /**
         * Appends instead of replacing: the list is created on the first call, so (a, b) followed
         * by (c) leaves [a, b, c]. A call with no arguments still creates an empty list, which
         * makes equals differ from an offer whose list is null.
         */
        public Builder withSecondaryDriverInvitations(SecondaryDriverInvitation... secondaryDriverInvitations) {
            if (this.mInstance.secondaryDriverInvitations == null) {
                this.mInstance.secondaryDriverInvitations = new ArrayList<SecondaryDriverInvitation>();
            }
            // An explicitly null array makes Arrays.asList throw NullPointerException, while null
            // elements inside the array are added unchanged.
            this.mInstance.secondaryDriverInvitations.addAll(Arrays.asList(secondaryDriverInvitations));
            return this;
        }

        /**
         * Stores the caller's list reference as it is, so later changes to that list show in the
         * built offer, and any earlier value is replaced.
         */
        public Builder withAbilities(List<String> abilities) {
            this.mInstance.abilities = abilities;
            return this;
        }

        public Builder withPricing(Pricing pricing) {
            this.mInstance.pricing = pricing;
            return this;
        }

        public Builder withPunctureProtectionActive(Boolean punctureProtectionActive) {
            this.mInstance.punctureProtectionActive = punctureProtectionActive;
            return this;
        }

        public Builder withInsurance(Insurance insurance) {
            this.mInstance.insurance = insurance;
            return this;
        }

        public Offer build() {
            return this.mInstance;
        }

        @Override
        public String toString() {
            // Gives a fixed label, not the state of the offer being built.
            return "Offer builder";
        }
    }

}
