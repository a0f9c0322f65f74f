/*
 * Models one pricing result decoded from JSON: the span between from and until, a km_max value,
 * three Float totals, and nested PricingDetails and PricingErrors objects parsed in the same pass.
 * fromJSON runs the whole tree through the mapper from getObjectMapper, so one malformed nested
 * part makes the whole call return null. The Builder fills a single instance in place, and CREATOR
 * rebuilds an instance from one parcel string through fromJSON. equals compares every field and
 * hands the nested objects to their own equals.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Calendar;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Pricing extends BaseModel {
    @JsonProperty("from")
    public Calendar from;
    @JsonProperty("until")
    public Calendar until;
    @JsonProperty("km_max")
    public Integer kmMax;
    @JsonProperty("total_to_pay")
    public Float totalToPay;
    @JsonProperty("total_earnings")
    public Float totalEarnings;
    @JsonProperty("total_payout")
    public Float totalPayout;
    @JsonProperty("details")
    public PricingDetails details;
    @JsonProperty("errors")
    public PricingErrors errors;

    /**
     * build returns the instance made in the constructor, not a copy, so every later with call on
     * this Builder changes the object already returned.
     */
    public static class Builder {
        private final Pricing mInstance;

        public Builder() {
            this.mInstance = new Pricing();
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

        public Builder withTotalToPay(Float totalToPay) {
            this.mInstance.totalToPay = totalToPay;
            return this;
        }

        public Builder withTotalEarnings(Float totalEarnings) {
            this.mInstance.totalEarnings = totalEarnings;
            return this;
        }

        public Builder withTotalPayout(Float totalPayout) {
            this.mInstance.totalPayout = totalPayout;
            return this;
        }

        public Builder withDetails(PricingDetails details) {
            this.mInstance.details = details;
            return this;
        }

        public Builder withErrors(PricingErrors errors) {
            this.mInstance.errors = errors;
            return this;
        }

        public Pricing build() {
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "Pricing builder";
        }
    }

    public static final Parcelable.Creator<Pricing> CREATOR = new Parcelable.Creator<Pricing>() {
        @Override
        public Pricing createFromParcel(Parcel src) {
            // Only a non-null string is parsed. A null string, or one that fromJSON cannot read,
            // results in a null element.
            String s = src.readString();
            if (s != null)
                return Pricing.fromJSON(s);
            else
                return null;
        }

        @Override
        public Pricing[] newArray(int size) {
            return new Pricing[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(this.getClass().equals(obj.getClass()))) {
            return false;
        }
        Pricing instance = (Pricing) obj;
        // Calendar.equals also compares time zone and calendar settings, so two Pricing objects
        // whose from values mark the same instant in different zones are unequal. Float fields use
        // Float.equals, so 12.5f matches 12.5f, but 0.0f and -0.0f differ.
        return (((instance.from == null && this.from == null) || (this.from != null && this.from.equals(instance.from))) && ((instance.until == null && this.until == null) || (this.until != null && this.until.equals(instance.until))) && ((instance.kmMax == null && this.kmMax == null) || (this.kmMax != null && this.kmMax.equals(instance.kmMax))) && ((instance.totalToPay == null && this.totalToPay == null) || (this.totalToPay != null && this.totalToPay.equals(instance.totalToPay))) && ((instance.totalEarnings == null && this.totalEarnings == null) || (this.totalEarnings != null && this.totalEarnings.equals(instance.totalEarnings))) && ((instance.totalPayout == null && this.totalPayout == null) || (this.totalPayout != null && this.totalPayout.equals(instance.totalPayout))) && ((instance.details == null && this.details == null) || (this.details != null && this.details.equals(instance.details))) && ((instance.errors == null && this.errors == null) || (this.errors != null && this.errors.equals(instance.errors))));
    }

    public static Pricing fromJSON(String pricing) {
        Pricing instance = null;
        try {
            // Only IOException is caught here. Jackson's syntax and mapping exceptions are of that
            // kind, so they yield null with no cause kept, while unchecked exceptions still
            // propagate to the caller.
            instance = getObjectMapper().readValue(pricing,Pricing.class);
        } catch (final IOException e) {
        }
        return instance;
    }
}
