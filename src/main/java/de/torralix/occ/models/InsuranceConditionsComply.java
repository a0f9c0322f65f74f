/*
 * Holds four yes/no flags read from the JSON keys km, kw, registration_date and
 * reinstatement_value, and passes them between Android components as a JSON string. Instances come
 * from fromJSON, from the parcel creator (which calls fromJSON) or from the Builder. equals then
 * compares the four flags one field at a time. Each flag is a boxed Boolean, so null marks a key
 * that was missing or null in the JSON, which is not the same as false.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Unknown keys are skipped, so {"km":true,"extra":1} yields km true and the other three flags null
 * instead of a parse error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InsuranceConditionsComply extends BaseModel {

    public static final Parcelable.Creator<InsuranceConditionsComply> CREATOR = new Parcelable.Creator<InsuranceConditionsComply>() {
        @Override
        public InsuranceConditionsComply createFromParcel(Parcel parcel) {
            // The parcel must hold the object as one JSON string. A null string gives a null
            // result without any parsing.
            String json = parcel.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public InsuranceConditionsComply[] newArray(int size) {
            return new InsuranceConditionsComply[size];
        }
    };

    @JsonProperty("km")
    public Boolean km;
    @JsonProperty("kw")
    public Boolean kw;
    @JsonProperty("registration_date")
    public Boolean registrationDate;
    @JsonProperty("reinstatement_value")
    public Boolean reinstatementValue;

    public static class Builder {
        /**
         * build hands out this same instance, not a copy, so with calls made after build still
         * change the object already returned.
         */
        private final InsuranceConditionsComply mInstance = new InsuranceConditionsComply();

        public Builder()
        {
        }
        public Builder withRegistrationDate(Boolean registrationDate) {
            mInstance.registrationDate = registrationDate;
            return this;
        }
        public Builder withReinstatementValue(Boolean reinstatementValue) {
            mInstance.reinstatementValue = reinstatementValue;
            return this;
        }
        public Builder withKw(Boolean kw) {
            mInstance.kw = kw;
            return this;
        }
        public Builder withKm(Boolean km) {
            mInstance.km = km;
            return this;
        }

        public InsuranceConditionsComply build() {
            return mInstance;
        }

        public String toString()
        {
            return "InsuranceConditionsComply builder";
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Requires exactly the same class, so a subclass instance is never equal to a plain one.
        if (!(obj != null && this.getClass().equals(obj.getClass()))) {
            return false;
        }
        final InsuranceConditionsComply that = (InsuranceConditionsComply) obj;

        // A null flag matches only another null, so null and false compare unequal.
        return (
            (this.registrationDate == null && that.registrationDate == null || this.registrationDate != null && this.registrationDate.equals(that.registrationDate))
            && (this.reinstatementValue == null && that.reinstatementValue == null || this.reinstatementValue != null && this.reinstatementValue.equals(that.reinstatementValue))
            && (this.kw == null && that.kw == null || this.kw != null && this.kw.equals(that.kw))
            && (this.km == null && that.km == null || this.km != null && this.km.equals(that.km))
        );
    }
    public static InsuranceConditionsComply fromJSON(String json) {
        try {
            // Any IOException from the shared mapper, malformed JSON included, is swallowed and
            // turned into a null return, so callers must check for null.
            return BaseModel.getObjectMapper().readValue(json, InsuranceConditionsComply.class);
        } catch (IOException e) {
            return null;
        }
    }
}
