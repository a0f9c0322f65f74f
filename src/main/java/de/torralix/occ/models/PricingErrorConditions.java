/*
 * Holds five Integer values decoded from JSON under interval_min, interval_max, km_max,
 * user_age_min and kw_max. Each is a wrapper type, so an absent key stays null rather than
 * becoming 0. The class only stores these values: it checks no ordering between them and applies
 * none of them. Instances come from fromJSON, from the Builder, or from a parcel string through
 * CREATOR, and equals compares all five values with null matching only null.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PricingErrorConditions extends BaseModel {
    /**
     * Nothing here rejects an intervalMin above intervalMax: the values 10 and 5 are stored as
     * given.
     */
    @JsonProperty("interval_min")
    public Integer intervalMin;
    @JsonProperty("interval_max")
    public Integer intervalMax;
    @JsonProperty("km_max")
    public Integer kmMax;
    @JsonProperty("user_age_min")
    public Integer userAgeMin;
    @JsonProperty("kw_max")
    public Integer kwMax;

    /**
     * Each with call sets one field on the single instance and returns the Builder for chaining.
     * build hands out that instance itself, so later with calls still change it.
     */
    public static class Builder {
        private final PricingErrorConditions mInstance;

        public Builder() {
            this.mInstance = new PricingErrorConditions();
        }

        public Builder withIntervalMin(Integer intervalMin) {
            this.mInstance.intervalMin = intervalMin;
            return this;
        }

        public Builder withIntervalMax(Integer intervalMax) {
            this.mInstance.intervalMax = intervalMax;
            return this;
        }

        public Builder withKmMax(Integer kmMax) {
            this.mInstance.kmMax = kmMax;
            return this;
        }

        public Builder withUserAgeMin(Integer userAgeMin) {
            this.mInstance.userAgeMin = userAgeMin;
            return this;
        }

        public Builder withKwMax(Integer kwMax) {
            this.mInstance.kwMax = kwMax;
            return this;
        }

        public PricingErrorConditions build() {
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "PricingErrorConditions builder";
        }
    }

    public static final Parcelable.Creator<PricingErrorConditions> CREATOR = new Parcelable.Creator<PricingErrorConditions>() {
        @Override
        public PricingErrorConditions createFromParcel(Parcel src) {
            // A null string read from the parcel returns null directly. Any other string is
            // parsed, and a parse failure also returns null.
            String s = src.readString();
            if (s != null)
                return PricingErrorConditions.fromJSON(s);
            else
                return null;
        }

        @Override
        public PricingErrorConditions[] newArray(int size) {
            return new PricingErrorConditions[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(this.getClass().equals(obj.getClass()))) {
            return false;
        }
        PricingErrorConditions instance = (PricingErrorConditions) obj;
        // Integer.equals compares values, not identity, so 200 matches 200 even though two boxed
        // Integers above 127 may be separate objects that == would tell apart.
        return (((instance.intervalMin == null && this.intervalMin == null) || (this.intervalMin != null && this.intervalMin.equals(instance.intervalMin))) && ((instance.intervalMax == null && this.intervalMax == null) || (this.intervalMax != null && this.intervalMax.equals(instance.intervalMax))) && ((instance.kmMax == null && this.kmMax == null) || (this.kmMax != null && this.kmMax.equals(instance.kmMax))) && ((instance.userAgeMin == null && this.userAgeMin == null) || (this.userAgeMin != null && this.userAgeMin.equals(instance.userAgeMin))) && ((instance.kwMax == null && this.kwMax == null) || (this.kwMax != null && this.kwMax.equals(instance.kwMax))));
    }

    public static PricingErrorConditions fromJSON(String pricingerrorconditions) {
        PricingErrorConditions instance = null;
        try {
            // Any IOException from the mapper is dropped, and the method returns the null it
            // started with.
            instance = getObjectMapper().readValue(pricingerrorconditions,PricingErrorConditions.class);
        } catch (final IOException e) {
        }
        return instance;
    }
}
