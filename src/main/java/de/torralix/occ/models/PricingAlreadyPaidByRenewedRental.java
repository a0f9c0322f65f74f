/*
 * Carries five Float amounts under the keys km_charge, payout_fee, snd_driver_fee, insurance_fee
 * and earnings; PricingDetails reads this object from its already_paid_by_renewed_rental key. A
 * key missing from the JSON leaves its field null rather than 0, and unknown keys are ignored.
 * Instances are built by Jackson through fromJSON, by the chained Builder, or from a parcel string
 * through CREATOR. equals compares all five amounts, with null matching only null.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PricingAlreadyPaidByRenewedRental extends BaseModel {
    @JsonProperty("km_charge")
    public Float kmCharge;
    @JsonProperty("payout_fee")
    public Float payoutFee;
    @JsonProperty("snd_driver_fee")
    public Float sndDriverFee;
    @JsonProperty("insurance_fee")
    public Float insuranceFee;
    @JsonProperty("earnings")
    public Float earnings;

    /**
     * The with methods can be chained in any order, and any field never set stays null. build
     * returns the same mutable instance each time, so one Builder yields one object.
     */
    public static class Builder {
        private final PricingAlreadyPaidByRenewedRental mInstance;

        public Builder() {
            this.mInstance = new PricingAlreadyPaidByRenewedRental();
        }

        public Builder withEarnings(Float earnings) {
            this.mInstance.earnings = earnings;
            return this;
        }

        public Builder withKmCharge(Float kmCharge) {
            this.mInstance.kmCharge = kmCharge;
            return this;
        }

        public Builder withPayoutFee(Float payoutFee) {
            this.mInstance.payoutFee = payoutFee;
            return this;
        }

        public Builder withSndDriverFee(Float sndDriverFee) {
            this.mInstance.sndDriverFee = sndDriverFee;
            return this;
        }

        public Builder withInsuranceFee(Float insuranceFee) {
            this.mInstance.insuranceFee = insuranceFee;
            return this;
        }

        public PricingAlreadyPaidByRenewedRental build() {
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "PricingAlreadyPaidByRenewedRental builder";
        }
    }

    public static final Parcelable.Creator<PricingAlreadyPaidByRenewedRental> CREATOR = new Parcelable.Creator<PricingAlreadyPaidByRenewedRental>() {
        @Override
        public PricingAlreadyPaidByRenewedRental createFromParcel(Parcel src) {
            // A null parcel string and an unparsable one both produce null, so an array filled
            // from a parcel may hold null entries.
            String s = src.readString();
            if (s != null)
                return PricingAlreadyPaidByRenewedRental.fromJSON(s);
            else
                return null;
        }

        @Override
        public PricingAlreadyPaidByRenewedRental[] newArray(int size) {
            return new PricingAlreadyPaidByRenewedRental[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(this.getClass().equals(obj.getClass()))) {
            return false;
        }
        PricingAlreadyPaidByRenewedRental instance = (PricingAlreadyPaidByRenewedRental) obj;
        // Each Float is compared with Float.equals, which works on bit patterns. 2.5f matches 2.5f
        // and NaN matches NaN, but 0.0f and -0.0f count as different amounts.
        return (((instance.earnings == null && this.earnings == null) || (this.earnings != null && this.earnings.equals(instance.earnings))) && ((instance.kmCharge == null && this.kmCharge == null) || (this.kmCharge != null && this.kmCharge.equals(instance.kmCharge))) && ((instance.payoutFee == null && this.payoutFee == null) || (this.payoutFee != null && this.payoutFee.equals(instance.payoutFee))) && ((instance.sndDriverFee == null && this.sndDriverFee == null) || (this.sndDriverFee != null && this.sndDriverFee.equals(instance.sndDriverFee))) && ((instance.insuranceFee == null && this.insuranceFee == null) || (this.insuranceFee != null && this.insuranceFee.equals(instance.insuranceFee))));
    }

    public static PricingAlreadyPaidByRenewedRental fromJSON(String pricingalreadypaidbyrenewedrental) {
        PricingAlreadyPaidByRenewedRental instance = null;
        try {
            // A null result covers both unreadable text and JSON whose values do not fit these
            // Float fields, so callers must check for null before reading amounts.
            instance = getObjectMapper().readValue(pricingalreadypaidbyrenewedrental,PricingAlreadyPaidByRenewedRental.class);
        } catch (final IOException e) {
        }
        return instance;
    }
}
