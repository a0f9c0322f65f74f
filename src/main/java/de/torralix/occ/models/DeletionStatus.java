package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Represents the status of the deleted entity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeletionStatus extends BaseModel {

    /**
     * Deletion status.
     */
    @JsonProperty("status")
    public String status;

    /**
     * Additional deletion status information; may be null.
     */
    @JsonProperty("exception")
    public DeletionStatusException exception;

    /**
     * Creates a new DeletionStatus instance.
     */
    public DeletionStatus() {

    }

    @Override
    public boolean equals(Object o) {
        // Only the exact same runtime class can match, so subclasses never compare equal to this
        // type.
        if (o != null && this.getClass().equals(o.getClass())) {
            DeletionStatus other = (DeletionStatus) o;
            // Both fields use the same rule: both null, or equal. A null exception and a present
            // one never match, and the exception comparison relies on
            // DeletionStatusException.equals.
            return (
                (this.status == null && other.status == null || this.status != null && this.status.equals(other.status)) &&
                (this.exception == null && other.exception == null || this.exception != null && this.exception.equals(other.exception))
            );
        }
        else {
            return false;
        }
    }

    /**
     * Parcellable creator used for de-serialization.
     */
    public static final Parcelable.Creator<DeletionStatus> CREATOR = new Parcelable.Creator<DeletionStatus>() {
        /**
         * Creates an instance of DeletionStatus from a Parcel.
         * @param source Parcel.
         * @return DeletionStatus if the data was valid, otherwise null.
         */
        public DeletionStatus createFromParcel(Parcel source) {
            // The object arrives as a single JSON string, which is the next string in the parcel.
            String data = source.readString();
            // A null string yields null instead of an empty status.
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
        public DeletionStatus[] newArray(int size) {
            return new DeletionStatus[size];
        }
    };

    /**
     * De-serializes the given JSON data.
     * @param json JSON data as string.
     * @return Parsed object if deserialization succeeds, otherwise null.
     */
    public static DeletionStatus fromJSON(String json) {
        try {
            // Unknown properties are ignored. Malformed JSON or mismatched types raise IOException
            // subclasses, and these are turned into null below.
            return getObjectMapper().readValue(json, DeletionStatus.class);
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
        private final DeletionStatus mInstance;

        /**
         * Creates a new instance of the builder helper.
         */
        public Builder() {
            // This single instance is mutated by every with* call and returned by build().
            mInstance = new DeletionStatus();
        }

        /**
         * Sets the deletion status.
         * @param status Deletion status.
         * @return Builder.
         */
        public Builder withStatus(String status) {
            mInstance.status = status;
            return this;
        }

        /**
         * Sets additional deletion status information.
         * @param exception Deletion status information.
         * @return Builder.
         */
        public Builder withException(DeletionStatusException exception) {
            mInstance.exception = exception;
            return this;
        }

        /**
         * Builds the instance of the target object.
         * @return Built instance.
         */
        public DeletionStatus build() {
            // The internal instance is returned without a copy, so the builder and the caller
            // share it.
            return mInstance;
        }

        /**
         * Gives a description of this builder.
         * @return String.
         */
        @Override
        public String toString() {
            return "DeletionStatus builder";
        }
    }
}
