package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Commit and fill-in sections of the delivery record on pickup.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryRecordOperationPickup extends BaseModel {

    /**
     * Commit section of the delivery record.
     */
    @JsonProperty("commit")
    public DeliveryRecordRentalPickup commit;

    /**
     * Fill-in section of the delivery record.
     */
    @JsonProperty("fill_in")
    public DeliveryRecordRentalPickup fillIn;

    /**
     * Creates a new DeliveryRecordOperationPickup instance.
     */
    public DeliveryRecordOperationPickup() {

    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact runtime class, so subclass instances never match.
        if (o != null && this.getClass().equals(o.getClass())) {
            DeliveryRecordOperationPickup other = (DeliveryRecordOperationPickup) o;
            // Both sections delegate to DeliveryRecordRentalPickup.equals. Because they have the
            // same type, swapping commit and fillIn gives an unequal object even though the same
            // two values are present.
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
    public static final Parcelable.Creator<DeliveryRecordOperationPickup> CREATOR = new Parcelable.Creator<DeliveryRecordOperationPickup>() {
        /**
         * Creates an instance of DeliveryRecordOperationPickup from a Parcel.
         * @param source Parcel.
         * @return DeliveryRecordOperationPickup if the data was valid, otherwise null.
         */
        public DeliveryRecordOperationPickup createFromParcel(Parcel source) {
            // The object is read back as one JSON string. A null string gives a null element.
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
        public DeliveryRecordOperationPickup[] newArray(int size) {
            return new DeliveryRecordOperationPickup[size];
        }
    };

    /**
     * De-serializes the given JSON data.
     * @param json JSON data as string.
     * @return Parsed object if deserialization succeeds, otherwise null.
     */
    public static DeliveryRecordOperationPickup fromJSON(String json) {
        try {
            // Unknown properties are skipped. Malformed JSON or a type mismatch in either section
            // fails the whole read, and this method then returns null.
            return getObjectMapper().readValue(json, DeliveryRecordOperationPickup.class);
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
        private final DeliveryRecordOperationPickup mInstance;

        /**
         * Creates a new instance of the builder helper.
         */
        public Builder() {
            // The single instance that all with* calls modify.
            mInstance = new DeliveryRecordOperationPickup();
        }

        /**
         * Sets the commit section.
         * @param commit Commit of the delivery record during pickup.
         * @return Builder.
         */
        public Builder withCommit(DeliveryRecordRentalPickup commit) {
            mInstance.commit = commit;
            return this;
        }

        /**
         * Sets the fill in section.
         * @param fillIn Fill-in of the delivery record during pickup.
         * @return Builder.
         */
        public Builder withFillIn(DeliveryRecordRentalPickup fillIn) {
            mInstance.fillIn = fillIn;
            return this;
        }

        /**
         * Builds the instance of the target object.
         * @return Built instance.
         */
        public DeliveryRecordOperationPickup build() {
            // Returned without copying, so later changes made through the builder also show up
            // here.
            return mInstance;
        }

        /**
         * Gives a description of this builder.
         * @return String.
         */
        @Override
        public String toString() {
            return "DeliveryRecordOperationPickup builder";
        }
    }
}
