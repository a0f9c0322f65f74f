package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Commit and fill-in sections of the delivery record on return.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryRecordOperationReturn extends BaseModel {

    /**
     * Commit section of the delivery record.
     */
    @JsonProperty("commit")
    public DeliveryRecordRentalReturn commit;

    /**
     * Fill-in section of the delivery record.
     */
    @JsonProperty("fill_in")
    public DeliveryRecordRentalReturn fillIn;

    /**
     * Creates a new DeliveryRecordOperationReturn instance.
     */
    public DeliveryRecordOperationReturn() {

    }

    @Override
    public boolean equals(Object o) {
        // Only the exact same runtime class can be equal, so subclasses never match.
        if (o != null && this.getClass().equals(o.getClass())) {
            DeliveryRecordOperationReturn other = (DeliveryRecordOperationReturn) o;
            // Both sections delegate to DeliveryRecordRentalReturn.equals. Because they have the
            // same type, swapping commit and fillIn makes the objects unequal.
            return (
                (this.commit == null && other.commit == null || this.commit != null && this.commit.equals(other.commit)) &&
                (this.fillIn == null && other.fillIn == null || this.fillIn != null && this.fillIn.equals(other.fillIn))
            );
        }
        else {
            return false;
        }
    }

    /**
     * Parcellable creator used for de-serialization.
     */
    public static final Parcelable.Creator<DeliveryRecordOperationReturn> CREATOR = new Parcelable.Creator<DeliveryRecordOperationReturn>() {
        /**
         * Creates an instance of DeliveryRecordOperationReturn from a Parcel.
         * @param source Parcel.
         * @return DeliveryRecordOperationReturn if the data was valid, otherwise null.
         */
        public DeliveryRecordOperationReturn createFromParcel(Parcel source) {
            // Expects the whole object as one JSON string in the parcel. A null string gives a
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
        public DeliveryRecordOperationReturn[] newArray(int size) {
            return new DeliveryRecordOperationReturn[size];
        }
    };

    /**
     * De-serializes the given JSON data.
     * @param json JSON data as string.
     * @return Parsed object if deserialization succeeds, otherwise null.
     */
    public static DeliveryRecordOperationReturn fromJSON(String json) {
        try {
            // Extra properties are ignored. An error in either nested section fails the whole
            // read, and this method then returns null.
            return getObjectMapper().readValue(json, DeliveryRecordOperationReturn.class);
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
        private final DeliveryRecordOperationReturn mInstance;

        /**
         * Creates a new instance of the builder helper.
         */
        public Builder() {
            // The single instance that every with* call modifies.
            mInstance = new DeliveryRecordOperationReturn();
        }

        /**
         * Sets the commit section.
         * @param commit Commit of the delivery record during return.
         * @return Builder.
         */
        public Builder withCommit(DeliveryRecordRentalReturn commit) {
            mInstance.commit = commit;
            return this;
        }

        /**
         * Sets the fill in section.
         * @param fillIn Fill-in of the delivery record during return.
         * @return Builder.
         */
        public Builder withFillIn(DeliveryRecordRentalReturn fillIn) {
            mInstance.fillIn = fillIn;
            return this;
        }

        /**
         * Builds the instance of the target object.
         * @return Built instance.
         */
        public DeliveryRecordOperationReturn build() {
            // The builder's own instance is handed out with no copy, so further with* calls still
            // change it.
            return mInstance;
        }

        /**
         * Gives a description of this builder.
         * @return String.
         */
        @Override
        public String toString() {
            return "DeliveryRecordOperationReturn builder";
        }
    }
}
