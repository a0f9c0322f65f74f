package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Calendar;

/**
 * Additional information for a deletion status.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeletionStatusException extends BaseModel {

    /**
     * The date that blocks the deletion.
     */
    @JsonProperty("block_date")
    public Integer blockDate;

    /**
     * The start time.
     */
    @JsonProperty("start_time")
    public Calendar startTime;

    /**
     * Creates a new DeletionStatusException instance.
     */
    public DeletionStatusException() {

    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact runtime class, so subclass instances never match.
        if (o != null && this.getClass().equals(o.getClass())) {
            DeletionStatusException other = (DeletionStatusException) o;
            // blockDate is compared as an Integer value. startTime uses Calendar.equals, which
            // also checks time zone and calendar settings, so equal instants in different zones do
            // not match.
            return (
                (this.blockDate == null && other.blockDate == null || this.blockDate != null && this.blockDate.equals(other.blockDate)) &&
                (this.startTime == null && other.startTime == null || this.startTime != null && this.startTime.equals(other.startTime))
            );
        }
        else {
            return false;
        }
    }

    /**
     * Parcellable creator used for de-serialization.
     */
    public static final Parcelable.Creator<DeletionStatusException> CREATOR = new Parcelable.Creator<DeletionStatusException>() {
        /**
         * Creates an instance of DeletionStatusException from a Parcel.
         * @param source Parcel.
         * @return DeletionStatusException if the data was valid, otherwise null.
         */
        public DeletionStatusException createFromParcel(Parcel source) {
            // Expects the object as one JSON string read from the parcel. A null string makes the
            // element null.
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
        public DeletionStatusException[] newArray(int size) {
            return new DeletionStatusException[size];
        }
    };

    /**
     * De-serializes the given JSON data.
     * @param json JSON data as string.
     * @return Parsed object if deserialization succeeds, otherwise null.
     */
    public static DeletionStatusException fromJSON(String json) {
        try {
            // Unknown JSON properties are skipped. A non-integer block_date or an unparsable
            // start_time fails the read, and the result is then null.
            return getObjectMapper().readValue(json, DeletionStatusException.class);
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
        private final DeletionStatusException mInstance;

        /**
         * Creates a new instance of the builder helper.
         */
        public Builder() {
            // The builder owns this one instance, and build() returns it as is.
            mInstance = new DeletionStatusException();
        }

        /**
         * Sets the date that blocks the deletion.
         * @param blockDate Block date.
         * @return Builder.
         */
        public Builder withBlockDate(Integer blockDate) {
            mInstance.blockDate = blockDate;
            return this;
        }

        /**
         * Sets the start time.
         * @param startTime Start time.
         * @return Builder.
         */
        public Builder withStartTime(Calendar startTime) {
            mInstance.startTime = startTime;
            return this;
        }

        /**
         * Builds the instance of the target object.
         * @return Built instance.
         */
        public DeletionStatusException build() {
            // No copy is made: later with* calls also change the object returned here.
            return mInstance;
        }

        /**
         * Gives a description of this builder.
         * @return String.
         */
        @Override
        public String toString() {
            return "DeletionStatusException builder";
        }
    }
}
