package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Badge
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Badge extends BaseModel {

    public static final Parcelable.Creator<Badge> CREATOR = new Parcelable.Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {

            final String json = in.readString();

            return json != null ? Badge.fromJSON(json) : null;
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

    /**
     * Integer rather than int, so a missing or null "level" in the JSON stays null instead of
     * becoming 0.
     */
    @JsonProperty("level")
    public Integer level;

    /**
     * Kind of a badge.
     */
    @JsonProperty("kind")
    public String kind;

    /**
     * Priority of the badge.
     */
    @JsonProperty("priority")
    public String priority;

    @Override
    public boolean equals(final Object other) {

        if (other == null || !this.getClass().equals(other.getClass())) {
            return false;
        }

        final Badge otherInstance = (Badge) other;

        // Integer.equals compares values, so two separately boxed levels of 3 are equal. priority
        // is compared as text, so "1" and "01" differ.
        return (this.kind == null && otherInstance.kind == null || this.kind != null && this.kind.equals(otherInstance.kind))
            && (this.level == null && otherInstance.level == null || this.level != null && this.level.equals(otherInstance.level))
            && (this.priority == null && otherInstance.priority == null || this.priority != null && this.priority.equals(otherInstance.priority));
    }

    /**
     * Parses an instance of {@link Badge} from a JSON string
     *
     * @param json Input JSON
     * @return Parsed instance of {@link Badge}
     */
    public static Badge fromJSON(final String json) {

        // Left null when parsing throws; callers must expect null for unparseable input.
        Badge out = null;

        try {
            out = getObjectMapper().readValue(json, Badge.class);
        }
        catch (final IOException e) {
            // Do nothing
        }

        return out;
    }

    /**
     * Builds instances of {@link Badge}
     */
    public static class Builder {

        private final Badge mInstance;

        public Builder() {

            this.mInstance = new Badge();
        }

        /**
         * Sets the object's <code>kind</code> attribute
         * @param kind <code>kind</code> attribute
         * @return Builder
         */
        public Builder withKind(final String kind) {
            this.mInstance.kind = kind;
            return this;
        }

        /**
         * Sets the object's <code>level</code> attribute
         * @param level <code>level</code> attribute
         * @return Builder
         */
        public Builder withLevel(final Integer level) {
            this.mInstance.level = level;
            return this;
        }

        /**
         * Sets the object's <code>priority</code> attribute
         * @param priority <code>priority</code> attribute
         * @return Builder
         */
        public Builder withPriority(final String priority) {
            this.mInstance.priority = priority;
            return this;
        }

        /**
         * Builds a instance of {@link Badge}
         *
         * @return Built instance of {@link Badge}
         */
        public Badge build() {
            // Returns the same instance on every call, so one Builder cannot produce two
            // independent badges.
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "Badge builder";
        }
    }
}
