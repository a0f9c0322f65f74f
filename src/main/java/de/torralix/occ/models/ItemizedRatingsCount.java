/*
 * Holds three counts, negative, neutral and positive, read from JSON. A Builder sets them by hand,
 * and a parcel creator restores them from a JSON string through fromJSON. equals compares all
 * three counts by value.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Keys other than the three counts are ignored during parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemizedRatingsCount extends BaseModel {

    public static final Parcelable.Creator<ItemizedRatingsCount> CREATOR = new Parcelable.Creator<ItemizedRatingsCount>() {
        @Override
        public ItemizedRatingsCount createFromParcel(Parcel parcel) {
            String json = parcel.readString();
            // A null string yields null, and so does a string that fails to parse inside fromJSON.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public ItemizedRatingsCount[] newArray(int size) {
            return new ItemizedRatingsCount[size];
        }
    };

    /**
     * The counts are boxed, so {"positive":3} leaves negative and neutral null, not 0. Code that
     * adds them up must handle null.
     */
    @JsonProperty("negative")
    public Integer negative;
    @JsonProperty("neutral")
    public Integer neutral;
    @JsonProperty("positive")
    public Integer positive;

    public static class Builder {
        /**
         * build returns this instance, not a copy, so later with calls change the built object
         * too.
         */
        private final ItemizedRatingsCount mInstance = new ItemizedRatingsCount();

        public Builder()
        {
        }
        public Builder withNegative(Integer negative) {
            mInstance.negative = negative;
            return this;
        }
        public Builder withNeutral(Integer neutral) {
            mInstance.neutral = neutral;
            return this;
        }
        public Builder withPositive(Integer positive) {
            mInstance.positive = positive;
            return this;
        }

        public ItemizedRatingsCount build() {
            return mInstance;
        }

        public String toString()
        {
            return "ItemizedRatingsCount builder";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj != null && this.getClass().equals(obj.getClass()))) {
            return false;
        }
        final ItemizedRatingsCount that = (ItemizedRatingsCount) obj;

        // Counts match by numeric value. A null count never equals 0, so {"neutral":0} and {}
        // compare unequal.
        return (
            (this.negative == null && that.negative == null || this.negative != null && this.negative.equals(that.negative))
            && (this.neutral == null && that.neutral == null || this.neutral != null && this.neutral.equals(that.neutral))
            && (this.positive == null && that.positive == null || this.positive != null && this.positive.equals(that.positive))
        );
    }
    public static ItemizedRatingsCount fromJSON(String json) {
        try {
            // Parse failures are reported as null, never thrown.
            return BaseModel.getObjectMapper().readValue(json, ItemizedRatingsCount.class);
        } catch (IOException e) {
            return null;
        }
    }
}
