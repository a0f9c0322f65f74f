/*
 * Describes one pickup step of a delivery record: the current rental set, the operations waiting
 * on the current user and on the partner, a lock time, an agreement flag, insurance errors,
 * relevant damages and a checksum. Instances are parsed from JSON by fromJSON, rebuilt from a
 * Parcel string through the same method, or assembled with the nested Builder. Equality compares
 * all eight fields null-safely and delegates to the nested models' own equals, so a change deep
 * inside currentSet makes two pickups unequal.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Contains the pickup process information
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryRecordPickup extends BaseModel
{
    public static final Parcelable.Creator<DeliveryRecordPickup> CREATOR = new Parcelable.Creator<DeliveryRecordPickup>()
    {
        @Override
        public DeliveryRecordPickup createFromParcel(Parcel in)
        {
            // Reads one string; a null string returns null without calling fromJSON, and a string
            // that fails to parse also gives null.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public DeliveryRecordPickup[] newArray(int size)
        {
            return new DeliveryRecordPickup[size];
        }
    };
    /**
     * Maps the JSON key current_set; its equality rests on DeliveryRecordRentalPickup.equals,
     * which checks car, owner, driver, damages and handoverStarted.
     */
    @JsonProperty("current_set")
    public DeliveryRecordRentalPickup currentSet;
    @JsonProperty("to_be_accepted_by_current_user")
    public DeliveryRecordOperationPickup toBeAcceptedByCurrentUser;
    @JsonProperty("to_be_accepted_by_partner")
    public DeliveryRecordOperationPickup toBeAcceptedByPartner;
    @JsonProperty("locked_at")
    public Calendar lockedAt;
    @JsonProperty("agreement")
    public Boolean agreement;
    @JsonProperty("insurance_errors")
    public List<String> insuranceErrors;
    @JsonProperty("relevant_damages")
    public Damage relevantDamages;
    @JsonProperty("checksum")
    public String checksum;

    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        // Fields are checked in declaration order and the first mismatch leaves result false; a
        // null field matches only a null field.
        if (other != null && this.getClass().equals(other.getClass()))
        {
            DeliveryRecordPickup otherInstance = (DeliveryRecordPickup) other;
            if (    ((this.currentSet == null) && (otherInstance.currentSet == null)) ||
                    ((this.currentSet != null) && (this.currentSet.equals(otherInstance.currentSet)))       )
            {
                if(     ((this.toBeAcceptedByCurrentUser == null) && (otherInstance.toBeAcceptedByCurrentUser == null)) ||
                        ((this.toBeAcceptedByCurrentUser != null) && (this.toBeAcceptedByCurrentUser.equals(otherInstance.toBeAcceptedByCurrentUser)))   )
                {
                    if(     ((this.toBeAcceptedByPartner == null) && (otherInstance.toBeAcceptedByPartner == null)) ||
                            ((this.toBeAcceptedByPartner != null) && (this.toBeAcceptedByPartner.equals(otherInstance.toBeAcceptedByPartner)))   )
                    {
                        // Calendar.equals also compares time zone and calendar settings, so the
                        // same instant held in two different zones counts as unequal.
                        if(     ((this.lockedAt == null) && (otherInstance.lockedAt == null)) ||
                                ((this.lockedAt!= null) && (this.lockedAt.equals(otherInstance.lockedAt)))  )
                        {
                            if(     ((this.agreement == null) && (otherInstance.agreement == null)) ||
                                    ((this.agreement != null) && (this.agreement.equals(otherInstance.agreement)))  )
                            {
                                // List equality is order-sensitive: ["a","b"] and ["b","a"]
                                // differ, and an empty list does not equal null.
                                if(     ((this.insuranceErrors == null) && (otherInstance.insuranceErrors == null)) ||
                                        ((this.insuranceErrors != null) && (this.insuranceErrors.equals(otherInstance.insuranceErrors)))  )
                                {
                                    if(     ((this.relevantDamages == null) && (otherInstance.relevantDamages == null)) ||
                                            ((this.relevantDamages != null) && (this.relevantDamages.equals(otherInstance.relevantDamages)))  )
                                    {
                                        if(     ((this.checksum == null) && (otherInstance.checksum == null)) ||
                                                ((this.checksum != null) && (this.checksum.equals(otherInstance.checksum)))  )
                                        {
                                            result = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public static DeliveryRecordPickup fromJSON(String json)
    {
        DeliveryRecordPickup instance = null;
        try {
            // Unknown keys are ignored per the class annotation; an IOException from malformed
            // JSON is swallowed, so callers must handle a null return.
            instance = getObjectMapper().readValue(json, DeliveryRecordPickup.class);
        } catch (IOException ignored) {}
        return instance;
    }

    public static class Builder
    {
        /**
         * Every with-call writes into this one instance, so build returns the same object each
         * time and later with-calls alter objects already built.
         */
        private final DeliveryRecordPickup mInstance;

        public Builder()
        {
            mInstance = new DeliveryRecordPickup();
        }

        public Builder withCurrentSet(DeliveryRecordRentalPickup deliveryRecordRentalPickup)
        {
            mInstance.currentSet = deliveryRecordRentalPickup;
            return this;
        }

        public Builder withToBeAcceptedByCurrentUser(DeliveryRecordOperationPickup deliveryRecordOperationPickup)
        {
            mInstance.toBeAcceptedByCurrentUser = deliveryRecordOperationPickup;
            return this;
        }

        public Builder withToBeAcceptedByPartner(DeliveryRecordOperationPickup deliveryRecordOperationPickup)
        {
            mInstance.toBeAcceptedByPartner = deliveryRecordOperationPickup;
            return this;
        }

        public Builder withLockedAt(Calendar lockedAt)
        {
            // Keeps the caller's Calendar object itself; mutating it afterwards shifts lockedAt
            // and changes equals results.
            mInstance.lockedAt = lockedAt;
            return this;
        }

        public Builder withAgreement(Boolean agreement)
        {
            mInstance.agreement = agreement;
            return this;
        }

        public Builder withInsuranceErrors(List<String> insuranceErrors)
        {
            // Stores the caller's list reference, so changing that list afterwards also changes
            // the built pickup.
            mInstance.insuranceErrors = insuranceErrors;
            return this;
        }

        public Builder withRelevantDamages(Damage relevantDamages)
        {
            mInstance.relevantDamages = relevantDamages;
            return this;
        }

        public Builder withChecksum(String checksum)
        {
            mInstance.checksum = checksum;
            return this;
        }

        public DeliveryRecordPickup build()
        {
            return mInstance;
        }

        @Override
        public String toString()
        {
            return "DeliveryRecordPickup builder";
        }
    }
}
