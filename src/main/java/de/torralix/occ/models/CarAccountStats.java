package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarAccountStats extends BaseModel {

    /**
     * Parcel round trip via JSON; unannotated members would be dropped.
     */
    public static final Parcelable.Creator<CarAccountStats> CREATOR = new Parcelable.Creator<CarAccountStats>() {
        @Override
        public CarAccountStats createFromParcel(Parcel in) {

            final String json = in.readString();

            // A null string from the Parcel yields null; unparseable text also yields null through
            // fromJSON.
            return json != null ?  CarAccountStats.fromJSON(json) : null;
        }

        @Override
        public CarAccountStats[] newArray(int size) {
            return new CarAccountStats[size];
        }
    };

    /**
     * earnings is a Float, so amounts parse to float precision: about 7 significant digits, e.g.
     * 12345.67 is kept only to roughly the nearest 0.001.
     */
    @JsonProperty("earnings")
    public Float earnings;
    @JsonProperty("renter_count")
    public Integer renterCount;
    @JsonProperty("rental_days")
    public Integer rentalDays;
    @JsonProperty("km_max")
    public Integer kmMax;

    @Override
    public boolean equals(final Object other) {

        if (other == null || !this.getClass().equals(other.getClass())) {
            return false;
        }

        final CarAccountStats otherInstance = (CarAccountStats) other;

        // Float.equals compares bit patterns, so equal-looking earnings that were parsed from
        // differently rounded text can differ. The Integer counters compare by value.
        return (this.earnings == null && otherInstance.earnings == null || this.earnings != null && this.earnings.equals(otherInstance.earnings))
            && (this.kmMax == null && otherInstance.kmMax == null || this.kmMax != null && this.kmMax.equals(otherInstance.kmMax))
            && (this.rentalDays == null && otherInstance.rentalDays == null || this.rentalDays != null && this.rentalDays.equals(otherInstance.rentalDays))
            && (this.renterCount == null && otherInstance.renterCount == null || this.renterCount != null && this.renterCount.equals(otherInstance.renterCount));
    }

    /**
     * Parses an instance of {@link CarAccountStats} from a JSON string
     *
     * @param json Input JSON
     * @return Parsed instance of {@link CarAccountStats}
     */
    public static CarAccountStats fromJSON(final String json) {

        // Left null when parsing throws; callers must check for null.
        CarAccountStats out = null;

        try {
            out = getObjectMapper().readValue(json, CarAccountStats.class);
        } catch (final IOException e) {
            // Do nothing
        }

        return out;
    }

    /**
     * Builds instances of {@link CarAccountStats}
     */
    public static class Builder {

        private final CarAccountStats mInstance;

        public Builder() {

            this.mInstance = new CarAccountStats();
        }

        /**
         * Sets the object's <code>earnings</code> attribute
         *
         * @param earnings <code>earnings</code> attribute
         * @return Builder
         */
        public Builder withEarnings(final Float earnings) {
            this.mInstance.earnings = earnings;
            return this;
        }

        /**
         * Sets the object's <code>kmMax</code> attribute
         *
         * @param kmMax <code>kmMax</code> attribute
         * @return Builder
         */
        public Builder withKmMax(final Integer kmMax) {
            this.mInstance.kmMax = kmMax;
            return this;
        }

        /**
         * Sets the object's <code>rentalDays</code> attribute
         *
         * @param rentalDays <code>rentalDays</code> attribute
         * @return Builder
         */
        public Builder withRentalDays(final Integer rentalDays) {
            this.mInstance.rentalDays = rentalDays;
            return this;
        }

        /**
         * Sets the object's <code>renterCount</code> attribute
         *
         * @param renterCount <code>renterCount</code> attribute
         * @return Builder
         */
        public Builder withRenterCount(final Integer renterCount) {
            this.mInstance.renterCount = renterCount;
            return this;
        }

        /**
         * Builds a instance of {@link CarAccountStats}
         *
         * @return Built instance of {@link CarAccountStats}
         */
        public CarAccountStats build() {
            // Returns the builder's own instance, not a copy.
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "CarAccountStats builder";
        }
    }
}
