/*
 * Holds the itemised breakdown behind a Pricing result. It has Integer counts such as days, weeks,
 * quickies, km_inclusive, km_extra, insurance_days and snd_driver_count, Float charges and fees,
 * two Boolean flags, a tariff string, a limit_km_max value, and one nested
 * PricingAlreadyPaidByRenewedRental. Jackson fills the fields by their snake_case keys in
 * fromJSON, parses the nested object in the same call, and ignores keys this class does not
 * declare. The Builder, CREATOR and equals follow the same pattern as the other model classes: one
 * mutable instance per Builder, a single parcel string parsed through fromJSON, and a null-safe
 * comparison of all twenty-five fields.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PricingDetails extends BaseModel {
    @JsonProperty("co2_value")
    public Float co2Value;
    @JsonProperty("co2_fee")
    public Float co2Fee;
    /**
     * The Boolean wrappers hold three states: true, false, or null when the key is missing.
     * Unboxing commercial or payCo2 directly throws NullPointerException when the key was absent.
     */
    @JsonProperty("commercial")
    public Boolean commercial;
    /**
     * The keys earnings, km_charge, payout_fee, snd_driver_fee and insurance_fee also appear in
     * the nested alreadyPaidByRenewedRental object. The two sets are separate fields, and nothing
     * here combines them.
     */
    @JsonProperty("earnings")
    public Float earnings;
    @JsonProperty("pay_co2")
    public Boolean payCo2;
    @JsonProperty("discount")
    public Float discount;
    @JsonProperty("payout_fee")
    public Float payoutFee;
    @JsonProperty("extra_km_charge")
    public Float extraKmCharge;
    /**
     * Counts are Integer rather than int, so a missing key leaves null instead of 0, and callers
     * must test for null before doing arithmetic.
     */
    @JsonProperty("km_per_day")
    public Integer kmPerDay;
    @JsonProperty("insurance_days")
    public Integer insuranceDays;
    @JsonProperty("km_extra")
    public Integer kmExtra;
    @JsonProperty("km_inclusive")
    public Integer kmInclusive;
    @JsonProperty("km_charge")
    public Float kmCharge;
    @JsonProperty("snd_driver_count")
    public Integer sndDriverCount;
    @JsonProperty("snd_driver_fee")
    public Float sndDriverFee;
    @JsonProperty("quickies")
    public Integer quickies;
    @JsonProperty("quickies_charge")
    public Float quickiesCharge;
    /**
     * days and weeks each come with their own Float charge field. The class stores both as given
     * and computes no totals from them.
     */
    @JsonProperty("days")
    public Integer days;
    @JsonProperty("days_charge")
    public Float daysCharge;
    @JsonProperty("weeks")
    public Integer weeks;
    @JsonProperty("weeks_charge")
    public Float weeksCharge;
    @JsonProperty("insurance_fee")
    public Float insuranceFee;
    /**
     * tariff is kept as the raw string from the JSON, and no check limits it to a known set of
     * values.
     */
    @JsonProperty("tariff")
    public String tariff;
    /**
     * This value is separate from the km_max of Pricing, and nothing in this class ties the two
     * together.
     */
    @JsonProperty("limit_km_max")
    public Integer limitKmMax;
    /**
     * The nested object is parsed in the same readValue call as the outer one, so a malformed
     * nested object makes the whole fromJSON call return null rather than leaving only this field
     * null.
     */
    @JsonProperty("already_paid_by_renewed_rental")
    public PricingAlreadyPaidByRenewedRental alreadyPaidByRenewedRental;

    /**
     * Every with method writes straight into the one instance made in the constructor and returns
     * this, so calls chain in any order and unset fields stay null. build returns that instance
     * without copying it, so using the Builder again afterwards alters objects already built.
     */
    public static class Builder {
        private final PricingDetails mInstance;

        public Builder() {
            this.mInstance = new PricingDetails();
        }

        public Builder withCo2Value(Float co2Value) {
            this.mInstance.co2Value = co2Value;
            return this;
        }

        public Builder withCo2Fee(Float co2Fee) {
            this.mInstance.co2Fee = co2Fee;
            return this;
        }

        public Builder withCommercial(Boolean commercial) {
            this.mInstance.commercial = commercial;
            return this;
        }

        public Builder withEarnings(Float earnings) {
            this.mInstance.earnings = earnings;
            return this;
        }

        public Builder withPayCo2(Boolean payCo2) {
            this.mInstance.payCo2 = payCo2;
            return this;
        }

        public Builder withDiscount(Float discount) {
            this.mInstance.discount = discount;
            return this;
        }

        public Builder withPayoutFee(Float payoutFee) {
            this.mInstance.payoutFee = payoutFee;
            return this;
        }

        public Builder withExtraKmCharge(Float extraKmCharge) {
            this.mInstance.extraKmCharge = extraKmCharge;
            return this;
        }

        public Builder withKmPerDay(Integer kmPerDay) {
            this.mInstance.kmPerDay = kmPerDay;
            return this;
        }

        public Builder withInsuranceDays(Integer insuranceDays) {
            this.mInstance.insuranceDays = insuranceDays;
            return this;
        }

        public Builder withKmExtra(Integer kmExtra) {
            this.mInstance.kmExtra = kmExtra;
            return this;
        }

        public Builder withKmInclusive(Integer kmInclusive) {
            this.mInstance.kmInclusive = kmInclusive;
            return this;
        }

        public Builder withKmCharge(Float kmCharge) {
            this.mInstance.kmCharge = kmCharge;
            return this;
        }

        public Builder withSndDriverCount(Integer sndDriverCount) {
            this.mInstance.sndDriverCount = sndDriverCount;
            return this;
        }

        public Builder withSndDriverFee(Float sndDriverFee) {
            this.mInstance.sndDriverFee = sndDriverFee;
            return this;
        }

        public Builder withQuickies(Integer quickies) {
            this.mInstance.quickies = quickies;
            return this;
        }

        public Builder withQuickiesCharge(Float quickiesCharge) {
            this.mInstance.quickiesCharge = quickiesCharge;
            return this;
        }

        public Builder withDays(Integer days) {
            this.mInstance.days = days;
            return this;
        }

        public Builder withDaysCharge(Float daysCharge) {
            this.mInstance.daysCharge = daysCharge;
            return this;
        }

        public Builder withWeeks(Integer weeks) {
            this.mInstance.weeks = weeks;
            return this;
        }

        public Builder withWeeksCharge(Float weeksCharge) {
            this.mInstance.weeksCharge = weeksCharge;
            return this;
        }

        public Builder withInsuranceFee(Float insuranceFee) {
            this.mInstance.insuranceFee = insuranceFee;
            return this;
        }

        public Builder withTariff(String tariff) {
            this.mInstance.tariff = tariff;
            return this;
        }

        public Builder withLimitKmMax(Integer limitKmMax) {
            this.mInstance.limitKmMax = limitKmMax;
            return this;
        }

        public Builder withAlreadyPaidByRenewedRental(PricingAlreadyPaidByRenewedRental alreadyPaidByRenewedRental) {
            this.mInstance.alreadyPaidByRenewedRental = alreadyPaidByRenewedRental;
            return this;
        }

        public PricingDetails build() {
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "PricingDetails builder";
        }
    }

    public static final Parcelable.Creator<PricingDetails> CREATOR = new Parcelable.Creator<PricingDetails>() {
        @Override
        public PricingDetails createFromParcel(Parcel src) {
            // A null parcel string gives a null element. Otherwise the text goes through fromJSON,
            // which also returns null on a parse failure, so callers get either a fully parsed
            // object or null.
            String s = src.readString();
            if (s != null)
                return PricingDetails.fromJSON(s);
            else
                return null;
        }

        @Override
        public PricingDetails[] newArray(int size) {
            return new PricingDetails[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Comparing getClass values instead of using instanceof means a subclass instance never
        // equals a PricingDetails, even when every field matches.
        if (obj == null || !(this.getClass().equals(obj.getClass()))) {
            return false;
        }
        PricingDetails instance = (PricingDetails) obj;
        // The chain stops at the first field that differs. Each pair counts as equal when both are
        // null or when this side's equals accepts the other: days 3 against 3 matches, days 3
        // against null fails. The nested alreadyPaidByRenewedRental is compared with its own
        // field-by-field equals, and Float fields compare by bit pattern, so 0.0f and -0.0f
        // differ.
        return (((instance.co2Value == null && this.co2Value == null) || (this.co2Value != null && this.co2Value.equals(instance.co2Value))) && ((instance.co2Fee == null && this.co2Fee == null) || (this.co2Fee != null && this.co2Fee.equals(instance.co2Fee))) && ((instance.commercial == null && this.commercial == null) || (this.commercial != null && this.commercial.equals(instance.commercial))) && ((instance.earnings == null && this.earnings == null) || (this.earnings != null && this.earnings.equals(instance.earnings))) && ((instance.payCo2 == null && this.payCo2 == null) || (this.payCo2 != null && this.payCo2.equals(instance.payCo2))) && ((instance.discount == null && this.discount == null) || (this.discount != null && this.discount.equals(instance.discount))) && ((instance.payoutFee == null && this.payoutFee == null) || (this.payoutFee != null && this.payoutFee.equals(instance.payoutFee))) && ((instance.extraKmCharge == null && this.extraKmCharge == null) || (this.extraKmCharge != null && this.extraKmCharge.equals(instance.extraKmCharge))) && ((instance.kmPerDay == null && this.kmPerDay == null) || (this.kmPerDay != null && this.kmPerDay.equals(instance.kmPerDay))) && ((instance.insuranceDays == null && this.insuranceDays == null) || (this.insuranceDays != null && this.insuranceDays.equals(instance.insuranceDays))) && ((instance.kmExtra == null && this.kmExtra == null) || (this.kmExtra != null && this.kmExtra.equals(instance.kmExtra))) && ((instance.kmInclusive == null && this.kmInclusive == null) || (this.kmInclusive != null && this.kmInclusive.equals(instance.kmInclusive))) && ((instance.kmCharge == null && this.kmCharge == null) || (this.kmCharge != null && this.kmCharge.equals(instance.kmCharge))) && ((instance.sndDriverCount == null && this.sndDriverCount == null) || (this.sndDriverCount != null && this.sndDriverCount.equals(instance.sndDriverCount))) && ((instance.sndDriverFee == null && this.sndDriverFee == null) || (this.sndDriverFee != null && this.sndDriverFee.equals(instance.sndDriverFee))) && ((instance.quickies == null && this.quickies == null) || (this.quickies != null && this.quickies.equals(instance.quickies))) && ((instance.quickiesCharge == null && this.quickiesCharge == null) || (this.quickiesCharge != null && this.quickiesCharge.equals(instance.quickiesCharge))) && ((instance.days == null && this.days == null) || (this.days != null && this.days.equals(instance.days))) && ((instance.daysCharge == null && this.daysCharge == null) || (this.daysCharge != null && this.daysCharge.equals(instance.daysCharge))) && ((instance.weeks == null && this.weeks == null) || (this.weeks != null && this.weeks.equals(instance.weeks))) && ((instance.weeksCharge == null && this.weeksCharge == null) || (this.weeksCharge != null && this.weeksCharge.equals(instance.weeksCharge))) && ((instance.insuranceFee == null && this.insuranceFee == null) || (this.insuranceFee != null && this.insuranceFee.equals(instance.insuranceFee))) && ((instance.tariff == null && this.tariff == null) || (this.tariff != null && this.tariff.equals(instance.tariff))) && ((instance.limitKmMax == null && this.limitKmMax == null) || (this.limitKmMax != null && this.limitKmMax.equals(instance.limitKmMax))) && ((instance.alreadyPaidByRenewedRental == null && this.alreadyPaidByRenewedRental == null) || (this.alreadyPaidByRenewedRental != null && this.alreadyPaidByRenewedRental.equals(instance.alreadyPaidByRenewedRental))));
    }

    public static PricingDetails fromJSON(String pricingdetails) {
        PricingDetails instance = null;
        try {
            // Jackson's exceptions for bad syntax or type mismatches extend IOException and are
            // swallowed here. A value such as "days": "three" therefore yields null, and no cause
            // is logged.
            instance = getObjectMapper().readValue(pricingdetails,PricingDetails.class);
        } catch (final IOException e) {
        }
        return instance;
    }
}
