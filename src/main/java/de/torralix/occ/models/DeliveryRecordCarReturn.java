package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Vehicle properties recorded on return.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryRecordCarReturn extends BaseModel {

    /**
     * The mileage of the vehicle on return.
     */
    @JsonProperty("mileage")
    public String mileage;

    /**
     * The fuel level of the vehicle on return.
     */
    @JsonProperty("fuel_level")
    public String fuelLevel;

    /**
     * Creates a new DeliveryRecordCarReturn instance.
     */
    public DeliveryRecordCarReturn() {

    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact runtime class, so subclass instances never compare equal.
        if (o != null && this.getClass().equals(o.getClass())) {
            DeliveryRecordCarReturn other = (DeliveryRecordCarReturn) o;
            // Mileage and fuel level are compared as text, so "50" and "50.0" differ, and null
            // differs from "".
            return (
                (this.mileage == null && other.mileage == null || this.mileage != null && this.mileage.equals(other.mileage)) &&
                (this.fuelLevel == null && other.fuelLevel == null || this.fuelLevel != null && this.fuelLevel.equals(other.fuelLevel))
            );
        }
        else {
            return false;
        }
    }

    /**
     * Parcellable creator used for de-serialization.
     */
    public static final Parcelable.Creator<DeliveryRecordCarReturn> CREATOR = new Parcelable.Creator<DeliveryRecordCarReturn>() {
        /**
         * Creates an instance of DeliveryRecordCarReturn from a Parcel.
         * @param source Parcel.
         * @return DeliveryRecordCarReturn if the data was valid, otherwise null.
         */
        public DeliveryRecordCarReturn createFromParcel(Parcel source) {
            // Reads the whole object as one JSON string from the parcel. A null string yields a
            // null element.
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
        public DeliveryRecordCarReturn[] newArray(int size) {
            return new DeliveryRecordCarReturn[size];
        }
    };

    /**
     * De-serializes the given JSON data.
     * @param json JSON data as string.
     * @return Parsed object if deserialization succeeds, otherwise null.
     */
    public static DeliveryRecordCarReturn fromJSON(String json) {
        try {
            // Extra JSON properties are skipped. Malformed input or a type mismatch gives an
            // IOException, which becomes null.
            return getObjectMapper().readValue(json, DeliveryRecordCarReturn.class);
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
        private final DeliveryRecordCarReturn mInstance;

        /**
         * Creates a new instance of the builder helper.
         */
        public Builder() {
            // Every with* call modifies this single instance.
            mInstance = new DeliveryRecordCarReturn();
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
         * Builds the instance of the target object.
         * @return Built instance.
         */
        public DeliveryRecordCarReturn build() {
            // Returns the shared instance itself, so with* calls after build() still change it.
            return mInstance;
        }

        /**
         * Gives a description of this builder.
         * @return String.
         */
        @Override
        public String toString() {
            return "DeliveryRecordCarReturn builder";
        }
    }
}
