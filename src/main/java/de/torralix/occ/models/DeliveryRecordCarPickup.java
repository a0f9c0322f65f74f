package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Vehicle properties recorded on pickup.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryRecordCarPickup extends BaseModel {

    /**
     * The mileage of the vehicle on pickup.
     */
    @JsonProperty("mileage")
    public String mileage;

    /**
     * The fuel level of the vehicle on pickup.
     */
    @JsonProperty("fuel_level")
    public String fuelLevel;

    /**
     * The license number of the vehicle.
     */
    @JsonProperty("license_number")
    public String licenseNumber;

    /**
     * Creates a new DeliveryRecordCarPickup instance.
     */
    public DeliveryRecordCarPickup() {

    }

    @Override
    public boolean equals(Object o) {
        // Only the exact same runtime class can be equal, so subclasses never match.
        if (o != null && this.getClass().equals(o.getClass())) {
            DeliveryRecordCarPickup other = (DeliveryRecordCarPickup) o;
            // All three values are kept as text and compared character by character. For example,
            // a mileage of "1000" does not equal "1,000" or "1000.0", and a null value never
            // equals an empty string.
            return (
                (this.mileage == null && other.mileage == null || this.mileage != null && this.mileage.equals(other.mileage)) &&
                (this.fuelLevel == null && other.fuelLevel == null || this.fuelLevel != null && this.fuelLevel.equals(other.fuelLevel)) &&
                (this.licenseNumber == null && other.licenseNumber == null || this.licenseNumber != null && this.licenseNumber.equals(other.licenseNumber))
            );
        }
        else {
            return false;
        }
    }

    /**
     * Parcellable creator used for de-serialization.
     */
    public static final Parcelable.Creator<DeliveryRecordCarPickup> CREATOR = new Parcelable.Creator<DeliveryRecordCarPickup>() {
        /**
         * Creates an instance of DeliveryRecordCarPickup from a Parcel.
         * @param source Parcel.
         * @return DeliveryRecordCarPickup if the data was valid, otherwise null.
         */
        public DeliveryRecordCarPickup createFromParcel(Parcel source) {
            // The parcel is expected to hold the object as one JSON string. A null string produces
            // a null element.
            String data = source.readString();
            if (data != null)
                return fromJSON(data);
            else
                return null;
        }

        /**
         * Creates a new array of instances.
         * @param size Size of the array.
         * @return An array of the size.
         */
        public DeliveryRecordCarPickup[] newArray(int size) {
            return new DeliveryRecordCarPickup[size];
        }
    };

    /**
     * De-serializes the given JSON data.
     * @param json JSON data as string.
     * @return Parsed object if deserialization succeeds, otherwise null.
     */
    public static DeliveryRecordCarPickup fromJSON(String json) {
        try {
            // Unknown properties are ignored. Any IOException, including Jackson parse and mapping
            // errors, turns into a null result below.
            return getObjectMapper().readValue(json, DeliveryRecordCarPickup.class);
        }
        catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Builder helper class.
     */
    public static class Builder {
        /**
         * Internal instance that is modified during the build process.
         */
        private final DeliveryRecordCarPickup mInstance;

        /**
         * Creates a new instance of the builder helper.
         */
        public Builder() {
            // Each builder wraps exactly one instance, which build() returns.
            mInstance = new DeliveryRecordCarPickup();
        }

        /**
         * Sets the mileage of the vehicle.
         * @param mileage Mileage of the vehicle.
         * @return Builder.
         */
        public Builder withMileage(String mileage) {
            mInstance.mileage = mileage;
            return this;
        }

        /**
         * Sets the fuel level of the vehicle.
         * @param fuelLevel Fuel level.
         * @return Builder.
         */
        public Builder withFuelLevel(String fuelLevel) {
            mInstance.fuelLevel = fuelLevel;
            return this;
        }

        /**
         * Sets the license number of the vehicle.
         * @param licenseNumber License number.
         * @return Builder.
         */
        public Builder withLicenseNumber(String licenseNumber) {
            mInstance.licenseNumber = licenseNumber;
            return this;
        }

        /**
         * Builds the instance of the target object.
         * @return Built instance.
         */
        public DeliveryRecordCarPickup build() {
            // This is the same instance the builder keeps changing, not a copy.
            return mInstance;
        }

        /**
         * Gives a description of this builder.
         * @return String.
         */
        @Override
        public String toString() {
            return "DeliveryRecordCarPickup builder";
        }
    }
}
