package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Calendar;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlockDateRange extends BaseModel {

    /**
     * Parcel round trip via JSON; only from and until are carried.
     */
    public static final Parcelable.Creator<BlockDateRange> CREATOR = new Parcelable.Creator<BlockDateRange>() {
        @Override
        public BlockDateRange createFromParcel(Parcel in) {

            final String json = in.readString();

            return json != null ? BlockDateRange.fromJSON(json) : null;
        }

        @Override
        public BlockDateRange[] newArray(int size) {
            return new BlockDateRange[size];
        }
    };

    @JsonProperty("from")
    public Calendar from;

    @JsonProperty("until")
    public Calendar until;

    @Override
    public boolean equals(final Object other) {

        if (other == null || !this.getClass().equals(other.getClass())) {
            return false;
        }

        final BlockDateRange otherInstance = (BlockDateRange) other;

        // Both ends are compared with Calendar.equals, which also checks time zone and other
        // calendar settings, not just the instant.
        return (this.from == null && otherInstance.from == null || this.from != null && this.from.equals(otherInstance.from))
            && (this.until == null && otherInstance.until == null || this.until != null && this.until.equals(otherInstance.until));
    }

    /**
     * Parses an instance of {@link BlockDateRange} from a JSON string
     *
     * @param json Input JSON
     * @return Parsed instance of {@link BlockDateRange}
     */
    public static BlockDateRange fromJSON(final String json) {

        // Null on any IOException, including a date string the mapper cannot read.
        BlockDateRange out = null;

        try {
            out = getObjectMapper().readValue(json, BlockDateRange.class);
        } catch (final IOException e) {
            // Do nothing
        }

        return out;
    }

    /**
     * Builds instances of {@link BlockDateRange}
     */
    public static class Builder {

        private final BlockDateRange mInstance;

        public Builder() {

            this.mInstance = new BlockDateRange();
        }

        /**
         * Sets the object's <code>from</code> attribute
         *
         * @param from <code>from</code> attribute
         * @return Builder
         */
        public Builder withFrom(final Calendar from) {
            // No ordering check is made, so from may be set after until.
            this.mInstance.from = from;
            return this;
        }

        /**
         * Sets the object's <code>until</code> attribute
         *
         * @param until <code>until</code> attribute
         * @return Builder
         */
        public Builder withUntil(final Calendar until) {
            this.mInstance.until = until;
            return this;
        }

        /**
         * Builds a instance of {@link BlockDateRange}
         *
         * @return Built instance of {@link BlockDateRange}
         */
        public BlockDateRange build() {
            // Same instance on every call; later with* calls change ranges already handed out.
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "BlockDateRange builder";
        }
    }
}
