/*
 * Maps a vehicle record from JSON, with a builder and field-by-field equality. A parcel carries
 * the record as a JSON string, which CREATOR passes to fromJSON, so unparseable content surfaces
 * as a null element instead of an exception. The owner is a nested Person, and equality depends on
 * Person.equals for that field.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Unknown JSON keys are skipped, so extra fields do not make fromJSON return null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Vehicle extends BaseModel {
    public static final Parcelable.Creator<Vehicle> CREATOR =
            new Parcelable.Creator<Vehicle>() {
                @Override
                public Vehicle createFromParcel(Parcel in) {
                    String json = in.readString();
                    if (json != null) {
                        return Vehicle.fromJSON(json);
                    }
                    return null;
                }

                @Override
                public Vehicle[] newArray(int size) {
                    return new Vehicle[size];
                }
            };

    @JsonProperty("kind")
    public String kind;
    @JsonProperty("model_name")
    public String modelName;
    @JsonProperty("manufacturer")
    public String manufacturer;
    @JsonProperty("license_number")
    public String licenseNumber;
    @JsonProperty("owner")
    public Person owner;

    /**
     * Each with call writes into one shared instance, and build returns that same object rather
     * than a copy, so later with calls still change what build returned.
     */
    public static class Builder {
        private final Vehicle mInstance;

        public Builder() {
            mInstance = new Vehicle();
        }

        public Builder withKind(String kind) {
            mInstance.kind = kind;
            return this;
        }

        public Builder withModelName(String modelName) {
            mInstance.modelName = modelName;
            return this;
        }

        public Builder withManufacturer(String manufacturer) {
            mInstance.manufacturer = manufacturer;
            return this;
        }

        public Builder withLicenseNumber(String licenseNumber) {
            mInstance.licenseNumber = licenseNumber;
            return this;
        }

        public Builder withOwner(Person owner) {
            mInstance.owner = owner;
            return this;
        }

        public Vehicle build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "Vehicle builder";
        }
    }

    /**
     * Requires the exact same runtime class, then compares the five fields null-safely: both null
     * counts as a match, one null does not. The && chain stops at the first mismatch, so
     * owner.equals is only reached when the four string fields already agree.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }

        Vehicle other = (Vehicle) o;
        return (this.kind == null && other.kind == null || this.kind != null && this.kind.equals(other.kind)) &&
                (this.modelName == null && other.modelName == null || this.modelName != null && this.modelName.equals(other.modelName)) &&
                (this.manufacturer == null && other.manufacturer == null || this.manufacturer != null && this.manufacturer.equals(other.manufacturer)) &&
                (this.licenseNumber == null && other.licenseNumber == null || this.licenseNumber != null && this.licenseNumber.equals(other.licenseNumber)) &&
                (this.owner == null && other.owner == null || this.owner != null && this.owner.equals(other.owner));

    }

    /**
     * Any IOException from the mapper, Jackson's parse and mapping errors included, is swallowed
     * and turned into null, so callers must check the result.
     */
    public static Vehicle fromJSON(String jsonString) {
        Vehicle object = null;
        try {
            object = getObjectMapper().readValue(jsonString, Vehicle.class);
        } catch (IOException ignored) {
        }
        return object;
    }
}
