package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlockDate extends BaseModel {

    /**
     * Parcel round trip relies on JSON; the Calendar fields travel as date text per the shared
     * mapper settings.
     */
    public static final Parcelable.Creator<BlockDate> CREATOR = new Parcelable.Creator<BlockDate>() {
        @Override
        public BlockDate createFromParcel(Parcel in) {

            final String json = in.readString();

            return json != null ? BlockDate.fromJSON(json) : null;
        }

        @Override
        public BlockDate[] newArray(int size) {
            return new BlockDate[size];
        }
    };
    /**
     * Because of the shared mapper's READ_UNKNOWN_ENUM_VALUES_AS_NULL, an unrecognised
     * "repetition_mode" value parses as a null repetitionMode rather than failing the whole
     * object.
     */
    @JsonProperty("id")
    public Integer id;

    /**
     * The repetition mode, indicates how often the block request is repeated.
     */
    @JsonProperty("repetition_mode")
    public EnumRepetitionMode repetitionMode;
    /**
     * Start date of blocking
     */
    @JsonProperty("from")
    public Calendar from;
    /**
     * End date of blocking
     */
    @JsonProperty("until")
    public Calendar until;
    /**
     * Date until which the block date is repeated.
     */
    @JsonProperty("repeat_until")
    public Calendar repeatUntil;
    /**
     * Last effective blocking.
     */
    @JsonProperty("last_until")
    public Calendar lastUntil;
    /**
     * Days excluded from repeated blocking
     */
    @JsonProperty("exceptions")
    public List<Calendar> exceptions;
    /**
     * Boolean rather than boolean: null stays distinct from false both in equals and in the JSON
     * output, where it is written as null.
     */
    @JsonProperty("disabled")
    public Boolean disabled;
    /**
     * Rental data of the block date
     */
    @JsonProperty("rental")
    public Rental rental;

    @Override
    public boolean equals(final Object other) {

        if (other == null || !this.getClass().equals(other.getClass())) {
            return false;
        }

        final BlockDate otherInstance = (BlockDate) other;

        // Calendar.equals requires the same instant and the same calendar settings such as time
        // zone, so one moment expressed in two zones is not equal. exceptions uses List.equals, so
        // order and length must match. rental defers to Rental's equals.
        return (this.id == null && otherInstance.id == null || this.id != null && this.id.equals(otherInstance.id))
            && (this.repetitionMode == null && otherInstance.repetitionMode == null || this.repetitionMode != null && this.repetitionMode.equals(otherInstance.repetitionMode))
            && (this.from == null && otherInstance.from == null || this.from != null && this.from.equals(otherInstance.from))
            && (this.until == null && otherInstance.until == null || this.until != null && this.until.equals(otherInstance.until))
            && (this.repeatUntil == null && otherInstance.repeatUntil == null || this.repeatUntil != null && this.repeatUntil.equals(otherInstance.repeatUntil))
            && (this.lastUntil == null && otherInstance.lastUntil == null || this.lastUntil != null && this.lastUntil.equals(otherInstance.lastUntil))
            && (this.exceptions == null && otherInstance.exceptions == null || this.exceptions != null && this.exceptions.equals(otherInstance.exceptions))
            && (this.disabled == null && otherInstance.disabled == null || this.disabled != null && this.disabled.equals(otherInstance.disabled))
            && (this.rental == null && otherInstance.rental == null || this.rental != null && this.rental.equals(otherInstance.rental));
    }

    @Override
    public int hashCode() {

        // rental is left out so the result does not depend on how Rental computes its hash code.
        return Arrays.hashCode(new Object[] {
            this.id, this.repetitionMode, this.from, this.until, this.repeatUntil, this.lastUntil, this.exceptions, this.disabled
        });
    }

    /**
     * Parses an instance of {@link BlockDate} from a JSON string
     *
     * @param json Input JSON
     * @return Parsed instance of {@link BlockDate}
     */
    public static BlockDate fromJSON(final String json) {

        BlockDate out = null;

        try {
            // Any field that fails to convert, including a malformed date, makes the whole result
            // null rather than leaving just that field unset.
            out = getObjectMapper().readValue(json, BlockDate.class);
        }
        catch (final IOException e) {
            // Do nothing
        }

        return out;
    }

    /**
     * Builds instances of {@link BlockDate}
     */
    public static class Builder {

        private final BlockDate mInstance;

        public Builder() {

            this.mInstance = new BlockDate();
        }

        /**
         * Sets the object's <code>id</code> attribute
         *
         * @param id <code>id</code> attribute
         * @return Builder
         */
        public Builder withId(final Integer id) {
            this.mInstance.id = id;
            return this;
        }

        /**
         * Sets the object's <code>repetitionMode</code> attribute
         *
         * @param repetitionMode <code>repetitionMode</code> attribute
         * @return Builder
         */
        public Builder withRepetitionMode(final EnumRepetitionMode repetitionMode) {
            this.mInstance.repetitionMode = repetitionMode;
            return this;
        }

        /**
         * Sets the object's <code>from</code> attribute
         *
         * @param from <code>from</code> attribute
         * @return Builder
         */
        public Builder withFrom(final Calendar from) {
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
         * Sets the object's <code>repeatUntil</code> attribute
         *
         * @param repeatUntil <code>repeatUntil</code> attribute
         * @return Builder
         */
        public Builder withRepeatUntil(final Calendar repeatUntil) {
            this.mInstance.repeatUntil = repeatUntil;
            return this;
        }

        /**
         * Sets the object's <code>lastUntil</code> attribute
         *
         * @param lastUntil <code>lastUntil</code> attribute
         * @return Builder
         */
        public Builder withLastUntil(final Calendar lastUntil) {
            this.mInstance.lastUntil = lastUntil;
            return this;
        }

        /**
         * Sets the object's <code>exceptions</code> attribute
         *
         * @param exceptions <code>exceptions</code> attribute
         * @return Builder
         */
        public Builder withExceptions(final List<Calendar> exceptions) {
            // Stores the caller's list reference, so later changes to that list show up in the
            // built instance.
            this.mInstance.exceptions = exceptions;
            return this;
        }

        /**
         * Sets the object's <code>disabled</code> attribute
         *
         * @param disabled <code>disabled</code> attribute
         * @return Builder
         */
        public Builder withDisabled(final Boolean disabled) {
            this.mInstance.disabled = disabled;
            return this;
        }

        /**
         * Sets the object's <code>rental</code> attribute
         *
         * @param rental <code>rental</code> attribute
         * @return Builder
         */
        public Builder withRental(final Rental rental) {
            this.mInstance.rental = rental;
            return this;
        }

        /**
         * Builds a instance of {@link BlockDate}
         *
         * @return Built instance of {@link BlockDate}
         */
        public BlockDate build() {
            // Returns the builder's own instance, not a copy; no check is made that from precedes
            // until.
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "BlockDate builder";
        }
    }
}
