/*
 * Holds eight lists of records of several types (rentals, offers, requests, payment demands,
 * invitations and friendships), each filled from one JSON key, and carries them between JSON text,
 * Android parcels and code. Parsing goes through fromJSON and the object mapper from BaseModel,
 * and the parcel creator reads one JSON string and passes it to fromJSON. The Builder appends
 * records list by list, and build returns the instance it filled. equals compares all eight lists
 * element by element.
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
 * Unknown JSON keys are skipped. A missing key leaves its list null rather than empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImportantItems extends BaseModel {

    /**
     * Returns null when the mapper throws an IOException, for example on malformed text or a
     * record of the wrong shape. Other exceptions are not caught.
     */
    public static ImportantItems fromJSON(String json) {
        ImportantItems instance;
        try {
            instance = getObjectMapper().readValue(json, ImportantItems.class);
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
         * build hands out this same object, so the builder must not be reused after build if the
         * result is expected to stay unchanged.
         */
        private final ImportantItems mInstance = new ImportantItems();

        /**
         * Creates the list on first use and appends on every call, so two calls with one rental
         * each give a list of two. A call with no arguments leaves an empty, non-null list.
         */
        public Builder withRentals(Rental... rentalsItems) {
            if (mInstance.rentals == null) {
                mInstance.rentals = new ArrayList<>();
            }

            mInstance.rentals.addAll(Arrays.asList(rentalsItems));
            return this;
        }

        /**
         * Holds Rental objects too, in a list kept apart from rentals. Nothing here copies records
         * between the two, so a rental wanted in both must be passed to each method.
         */
        public Builder withActiveRentals(Rental... activeRentalsItems) {
            if (mInstance.activeRentals == null) {
                mInstance.activeRentals = new ArrayList<>();
            }

            mInstance.activeRentals.addAll(Arrays.asList(activeRentalsItems));
            return this;
        }

        public Builder withPendingOffers(Offer... pendingOffersItems) {
            if (mInstance.pendingOffers == null) {
                mInstance.pendingOffers = new ArrayList<>();
            }

            mInstance.pendingOffers.addAll(Arrays.asList(pendingOffersItems));
            return this;
        }

        public Builder withPendingRequests(Request... pendingRequestsItems) {
            if (mInstance.pendingRequests == null) {
                mInstance.pendingRequests = new ArrayList<>();
            }

            mInstance.pendingRequests.addAll(Arrays.asList(pendingRequestsItems));
            return this;
        }

        /**
         * A third Rental list, filled only by this method or by the rentals_needing_rating key.
         */
        public Builder withRentalsNeedingRating(Rental... rentalsNeedingRatingItems) {
            if (mInstance.rentalsNeedingRating == null) {
                mInstance.rentalsNeedingRating = new ArrayList<>();
            }

            mInstance.rentalsNeedingRating.addAll(Arrays.asList(rentalsNeedingRatingItems));
            return this;
        }

        public Builder withPaymentDemands(PaymentDemand... paymentDemandsItems) {
            if (mInstance.paymentDemands == null) {
                mInstance.paymentDemands = new ArrayList<>();
            }

            mInstance.paymentDemands.addAll(Arrays.asList(paymentDemandsItems));
            return this;
        }

        public Builder withPendingInvitations(SecondaryDriverInvitation... pendingInvitationsItems) {
            if (mInstance.pendingInvitations == null) {
                mInstance.pendingInvitations = new ArrayList<>();
            }

            mInstance.pendingInvitations.addAll(Arrays.asList(pendingInvitationsItems));
            return this;
        }

        public Builder withPendingFriendships(PlatformFriendship... pendingFriendshipsItems) {
            if (mInstance.pendingFriendships == null) {
                mInstance.pendingFriendships = new ArrayList<>();
            }

            mInstance.pendingFriendships.addAll(Arrays.asList(pendingFriendshipsItems));
            return this;
        }

        public ImportantItems build() {
            return mInstance;
        }

        public String toString() {
            return "ImportantItems builder";
        }
    }

    //----------------
    // CREATOR
    //----------------

    public static final Parcelable.Creator<ImportantItems> CREATOR = new Parcelable.Creator<ImportantItems>() {
        // Null comes back both for a null string in the parcel and for a string that fails to
        // parse.
        public ImportantItems createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? ImportantItems.fromJSON(json) : null;
        }

        public ImportantItems[] newArray(int size) {
            return new ImportantItems[size];
        }
    };

    //----------------
    // FIELDS
    //----------------

    @JsonProperty("rentals")
    public List<Rental> rentals;
    /**
     * Three lists share the Rental element type but come from different keys. They are never
     * merged or deduplicated here, so one rental may appear in several lists.
     */
    @JsonProperty("active_rentals")
    public List<Rental> activeRentals;
    @JsonProperty("pending_offers")
    public List<Offer> pendingOffers;
    @JsonProperty("pending_requests")
    public List<Request> pendingRequests;
    @JsonProperty("rentals_needing_rating")
    public List<Rental> rentalsNeedingRating;
    @JsonProperty("payment_demands")
    public List<PaymentDemand> paymentDemands;
    @JsonProperty("pending_invitations")
    public List<SecondaryDriverInvitation> pendingInvitations;
    @JsonProperty("pending_friendships")
    public List<PlatformFriendship> pendingFriendships;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!getClass().equals(obj.getClass())) return false;
        ImportantItems other = (ImportantItems) obj;

        // Both lists null, or equal by List.equals, counts as a match for each key. Order matters,
        // and an empty list does not match a null one, so a parsed "pending_offers": [] differs
        // from a built instance that never called withPendingOffers.
        return ((this.rentals == null && other.rentals == null) || (this.rentals != null && this.rentals.equals(other.rentals))) &&
                ((this.activeRentals == null && other.activeRentals == null) || (this.activeRentals != null && this.activeRentals.equals(other.activeRentals))) &&
                ((this.pendingOffers == null && other.pendingOffers == null) || (this.pendingOffers != null && this.pendingOffers.equals(other.pendingOffers))) &&
                ((this.pendingRequests == null && other.pendingRequests == null) || (this.pendingRequests != null && this.pendingRequests.equals(other.pendingRequests))) &&
                ((this.rentalsNeedingRating == null && other.rentalsNeedingRating == null) || (this.rentalsNeedingRating != null && this.rentalsNeedingRating.equals(other.rentalsNeedingRating))) &&
                ((this.paymentDemands == null && other.paymentDemands == null) || (this.paymentDemands != null && this.paymentDemands.equals(other.paymentDemands))) &&
                ((this.pendingInvitations == null && other.pendingInvitations == null) || (this.pendingInvitations != null && this.pendingInvitations.equals(other.pendingInvitations))) &&
                ((this.pendingFriendships == null && other.pendingFriendships == null) || (this.pendingFriendships != null && this.pendingFriendships.equals(other.pendingFriendships)));
    }
}
