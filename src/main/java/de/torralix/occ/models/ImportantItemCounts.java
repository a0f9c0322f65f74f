/*
 * Holds seven nullable counts, one per JSON key, and converts them between JSON text, Android
 * parcels and code. fromJSON parses text with the object mapper from BaseModel. The parcel creator
 * reads a single JSON string and feeds it to fromJSON. The Builder sets the counts one at a time
 * before build hands out the result, and equals compares all seven counts by value.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Unknown JSON keys are ignored. A missing key leaves its count null, which stays distinct from 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImportantItemCounts extends BaseModel {

    /**
     * Gives null when parsing throws an IOException, as it does for malformed text or a
     * non-numeric count, so callers must check the result. Exceptions of other kinds are not
     * caught and propagate.
     */
    public static ImportantItemCounts fromJSON(String json) {
        ImportantItemCounts instance;
        try {
            instance = getObjectMapper().readValue(json, ImportantItemCounts.class);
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
         * build returns this very object, not a copy, so later with-calls change what build
         * already returned.
         */
        private final ImportantItemCounts mInstance = new ImportantItemCounts();

        /**
         * Each setter replaces its value rather than adding to it, so the last call wins. Passing
         * null sets the count back to absent.
         */
        public Builder withActiveRentals(Integer activeRentals) {
            mInstance.activeRentals = activeRentals;
            return this;
        }

        public Builder withPendingOffers(Integer pendingOffers) {
            mInstance.pendingOffers = pendingOffers;
            return this;
        }

        public Builder withPendingRequests(Integer pendingRequests) {
            mInstance.pendingRequests = pendingRequests;
            return this;
        }

        public Builder withRentalsNeedingRating(Integer rentalsNeedingRating) {
            mInstance.rentalsNeedingRating = rentalsNeedingRating;
            return this;
        }

        public Builder withPaymentDemands(Integer paymentDemands) {
            mInstance.paymentDemands = paymentDemands;
            return this;
        }

        public Builder withPendingInvitations(Integer pendingInvitations) {
            mInstance.pendingInvitations = pendingInvitations;
            return this;
        }

        public Builder withPendingFriendships(Integer pendingFriendships) {
            mInstance.pendingFriendships = pendingFriendships;
            return this;
        }

        public ImportantItemCounts build() {
            return mInstance;
        }

        public String toString() {
            return "ImportantItemCounts builder";
        }
    }

    //----------------
    // CREATOR
    //----------------

    public static final Parcelable.Creator<ImportantItemCounts> CREATOR = new Parcelable.Creator<ImportantItemCounts>() {
        // A null string in the parcel and a string that fails to parse both end as null here.
        public ImportantItemCounts createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? ImportantItemCounts.fromJSON(json) : null;
        }

        public ImportantItemCounts[] newArray(int size) {
            return new ImportantItemCounts[size];
        }
    };

    //----------------
    // FIELDS
    //----------------

    @JsonProperty("active_rentals")
    public Integer activeRentals;
    /**
     * The counts are boxed Integers, so absence can be told apart from zero. {"pending_offers": 0}
     * sets pendingOffers to 0, while an omitted key leaves it null.
     */
    @JsonProperty("pending_offers")
    public Integer pendingOffers;
    @JsonProperty("pending_requests")
    public Integer pendingRequests;
    @JsonProperty("rentals_needing_rating")
    public Integer rentalsNeedingRating;
    @JsonProperty("payment_demands")
    public Integer paymentDemands;
    @JsonProperty("pending_invitations")
    public Integer pendingInvitations;
    @JsonProperty("pending_friendships")
    public Integer pendingFriendships;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!getClass().equals(obj.getClass())) return false;
        ImportantItemCounts other = (ImportantItemCounts) obj;

        // Each clause is true when both counts are null or both hold the same number.
        // Integer.equals compares values, so two separately boxed 1000s are equal even where ==
        // would say they differ. A null on one side only makes the whole result false.
        return ((this.activeRentals == null && other.activeRentals == null) || (this.activeRentals != null && this.activeRentals.equals(other.activeRentals))) &&
                ((this.pendingOffers == null && other.pendingOffers == null) || (this.pendingOffers != null && this.pendingOffers.equals(other.pendingOffers))) &&
                ((this.pendingRequests == null && other.pendingRequests == null) || (this.pendingRequests != null && this.pendingRequests.equals(other.pendingRequests))) &&
                ((this.rentalsNeedingRating == null && other.rentalsNeedingRating == null) || (this.rentalsNeedingRating != null && this.rentalsNeedingRating.equals(other.rentalsNeedingRating))) &&
                ((this.paymentDemands == null && other.paymentDemands == null) || (this.paymentDemands != null && this.paymentDemands.equals(other.paymentDemands))) &&
                ((this.pendingInvitations == null && other.pendingInvitations == null) || (this.pendingInvitations != null && this.pendingInvitations.equals(other.pendingInvitations))) &&
                ((this.pendingFriendships == null && other.pendingFriendships == null) || (this.pendingFriendships != null && this.pendingFriendships.equals(other.pendingFriendships)));
    }
}
