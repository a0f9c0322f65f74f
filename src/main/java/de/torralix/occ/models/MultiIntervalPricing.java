/*
 * Groups three Pricing objects, regular, short_time and long_time, parsed together from one JSON
 * object. The shared mapper reads each nested Pricing within the same readValue call. equals
 * delegates to Pricing.equals for each of the three tiers.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Unknown keys at this level are skipped rather than rejected.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MultiIntervalPricing extends BaseModel {

    public static final Parcelable.Creator<MultiIntervalPricing> CREATOR = new Parcelable.Creator<MultiIntervalPricing>() {
        @Override
        public MultiIntervalPricing createFromParcel(Parcel parcel) {
            String json = parcel.readString();
            // The whole nested structure, all three tiers, is restored from this one JSON string.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public MultiIntervalPricing[] newArray(int size) {
            return new MultiIntervalPricing[size];
        }
    };

    @JsonProperty("long_time")
    public Pricing longTime;
    @JsonProperty("regular")
    public Pricing regular;
    @JsonProperty("short_time")
    public Pricing shortTime;

    public static class Builder {
        /**
         * The with methods store the given Pricing references, so later changes to those Pricing
         * objects show through in the built object.
         */
        private final MultiIntervalPricing mInstance = new MultiIntervalPricing();

        public Builder()
        {
        }
        public Builder withLongTime(Pricing longTime) {
            mInstance.longTime = longTime;
            return this;
        }
        public Builder withRegular(Pricing regular) {
            mInstance.regular = regular;
            return this;
        }
        public Builder withShortTime(Pricing shortTime) {
            mInstance.shortTime = shortTime;
            return this;
        }

        public MultiIntervalPricing build() {
            return mInstance;
        }

        public String toString()
        {
            return "MultiIntervalPricing builder";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj != null && this.getClass().equals(obj.getClass()))) {
            return false;
        }
        final MultiIntervalPricing that = (MultiIntervalPricing) obj;

        // A missing tier is equal only to another missing tier. {"regular":{}} and
        // {"regular":{},"short_time":null} both leave shortTime null, so they can compare equal.
        return (
            (this.regular == null && that.regular == null || this.regular != null && this.regular.equals(that.regular))
            && (this.shortTime == null && that.shortTime == null || this.shortTime != null && this.shortTime.equals(that.shortTime))
            && (this.longTime == null && that.longTime == null || this.longTime != null && this.longTime.equals(that.longTime))
        );
    }
    public static MultiIntervalPricing fromJSON(String json) {
        try {
            // An IOException anywhere, including inside a nested Pricing, makes the whole result
            // null instead of a partly filled object.
            return BaseModel.getObjectMapper().readValue(json, MultiIntervalPricing.class);
        } catch (IOException e) {
            return null;
        }
    }
}
