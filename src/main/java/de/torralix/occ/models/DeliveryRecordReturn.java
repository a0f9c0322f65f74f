/*
 * Describes one return step of a delivery record, mirroring DeliveryRecordPickup but typed with
 * the return-side models: the current rental set, operations awaiting the current user and the
 * partner, lock time, agreement flag, insurance errors, relevant damages and checksum. Instances
 * come from fromJSON, from a Parcel through one string passed to fromJSON, or from the nested
 * Builder. Equality compares all eight fields null-safely in declaration order and delegates to
 * the nested equals methods.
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
 * Contains the return process information
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryRecordReturn extends BaseModel
{
    public static final Parcelable.Creator<DeliveryRecordReturn> CREATOR = new Parcelable.Creator<DeliveryRecordReturn>()
    {
        @Override
        public DeliveryRecordReturn createFromParcel(Parcel in)
        {
            // A null string returns null directly; otherwise any failure inside fromJSON also
            // surfaces as null.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public DeliveryRecordReturn[] newArray(int size)
        {
            return new DeliveryRecordReturn[size];
        }
    };
    /**
     * Typed as DeliveryRecordRentalReturn, whose equality covers only car, damages and
     * handoverStarted.
     */
    @JsonProperty("current_set")
    public DeliveryRecordRentalReturn currentSet;
    @JsonProperty("to_be_accepted_by_current_user")
    public DeliveryRecordOperationReturn toBeAcceptedByCurrentUser;
    @JsonProperty("to_be_accepted_by_partner")
    public DeliveryRecordOperationReturn toBeAcceptedByPartner;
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
        // The exact class check excludes subclasses; each nested if passes only when both values
        // are null or the left equals the right, so one differing field, say checksum, leaves
        // result false.
        if (other != null && this.getClass().equals(other.getClass()))
        {
            DeliveryRecordReturn otherInstance = (DeliveryRecordReturn) other;
            if (    ((this.currentSet == null) && (otherInstance.currentSet == null)) ||
                    ((this.currentSet != null) && (this.currentSet.equals(otherInstance.currentSet)))       )
            {
                if(     ((this.toBeAcceptedByCurrentUser == null) && (otherInstance.toBeAcceptedByCurrentUser == null)) ||
                        ((this.toBeAcceptedByCurrentUser != null) && (this.toBeAcceptedByCurrentUser.equals(otherInstance.toBeAcceptedByCurrentUser)))   )
                {
                    if(     ((this.toBeAcceptedByPartner == null) && (otherInstance.toBeAcceptedByPartner == null)) ||
                            ((this.toBeAcceptedByPartner != null) && (this.toBeAcceptedByPartner.equals(otherInstance.toBeAcceptedByPartner)))   )
                    {
                        // Calendar.equals also weighs time zone and calendar settings, so one
                        // instant stored in two zones makes the records unequal.
                        if(     ((this.lockedAt == null) && (otherInstance.lockedAt == null)) ||
                                ((this.lockedAt!= null) && (this.lockedAt.equals(otherInstance.lockedAt)))  )
                        {
                            // agreement is a boxed Boolean, so a missing key leaves null, and null
                            // never equals Boolean.FALSE here.
                            if(     ((this.agreement == null) && (otherInstance.agreement == null)) ||
                                    ((this.agreement != null) && (this.agreement.equals(otherInstance.agreement)))  )
                            {
                                // Compared with List.equals: same elements in a different order,
                                // or empty versus null, count as different.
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

    public static DeliveryRecordReturn fromJSON(String json)
    {
        DeliveryRecordReturn instance = null;
        try {
            // Unknown keys are skipped per the class annotation; an IOException from bad JSON is
            // swallowed, leaving instance null for the caller to check.
            instance = getObjectMapper().readValue(json, DeliveryRecordReturn.class);
        } catch (IOException ignored) {}
        return instance;
    }

    public static class Builder
    {
        /**
         * All with-calls mutate this one object and build returns it unchanged, so a reused
         * builder alters records it already produced.
         */
        private final DeliveryRecordReturn mInstance;

        public Builder()
        {
            mInstance = new DeliveryRecordReturn();
        }

        public Builder withCurrentSet(DeliveryRecordRentalReturn deliveryRecordRentalReturn)
        {
            mInstance.currentSet = deliveryRecordRentalReturn;
            return this;
        }

        public Builder withToBeAcceptedByCurrentUser(DeliveryRecordOperationReturn toBeAcceptedByCurrentUser)
        {
            mInstance.toBeAcceptedByCurrentUser = toBeAcceptedByCurrentUser;
            return this;
        }

        public Builder withToBeAcceptedByPartner(DeliveryRecordOperationReturn toBeAcceptedByPartner)
        {
            mInstance.toBeAcceptedByPartner = toBeAcceptedByPartner;
            return this;
        }

        public Builder withLockedAt(Calendar lockedAt)
        {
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
            // Keeps the caller's list reference, so later edits to that list show up in the built
            // record.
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
            // The checksum is stored exactly as given; nothing in this class computes or verifies
            // it.
            mInstance.checksum = checksum;
            return this;
        }

        public DeliveryRecordReturn build()
        {
            return mInstance;
        }

        @Override
        public String toString()
        {
            return "DeliveryRecordReturn builder";
        }
    }
}
