package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Average rating information
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AverageDetailedRatings extends BaseModel {

    public static final Parcelable.Creator<AverageDetailedRatings> CREATOR = new Parcelable.Creator<AverageDetailedRatings>() {
        @Override
        public AverageDetailedRatings createFromParcel(Parcel in) {

            final String json = in.readString();

            // A null string gives null without touching the mapper; text that fails to parse also
            // gives null, because fromJSON swallows the IOException.
            return json != null ? AverageDetailedRatings.fromJSON(json) : null;
        }

        @Override
        public AverageDetailedRatings[] newArray(int size) {
            return new AverageDetailedRatings[size];
        }
    };

    @JsonProperty("reliability")
    public Float reliability;

    @JsonProperty("kindness")
    public Float kindness;

    @JsonProperty("communication")
    public Float communication;

    @JsonProperty("cleanliness")
    public Float cleanliness;

    @Override
    public boolean equals(final Object other) {

        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to an AverageDetailedRatings, which keeps equals symmetric.
        if (other == null || !this.getClass().equals(other.getClass())) {
            return false;
        }

        final AverageDetailedRatings otherInstance = (AverageDetailedRatings) other;

        // Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f differ. Two
        // nulls count as equal; null against a value does not.
        return (this.reliability == null && otherInstance.reliability == null || this.reliability != null && this.reliability.equals(otherInstance.reliability))
            && (this.kindness == null && otherInstance.kindness == null || this.kindness != null && this.kindness.equals(otherInstance.kindness))
            && (this.communication == null && otherInstance.communication == null || this.communication != null && this.communication.equals(otherInstance.communication))
            && (this.cleanliness == null && otherInstance.cleanliness == null || this.cleanliness != null && this.cleanliness.equals(otherInstance.cleanliness));
    }

    /**
     * Parses an instance of {@link AverageDetailedRatings} from a JSON string
     *
     * @param json Input JSON
     * @return Parsed instance of {@link AverageDetailedRatings}
     */
    public static AverageDetailedRatings fromJSON(final String json) {

        // Stays null when readValue throws, so malformed or mistyped JSON reaches callers as null
        // rather than as an exception.
        AverageDetailedRatings out = null;

        try {
            out = getObjectMapper().readValue(json, AverageDetailedRatings.class);
        }
        catch (final IOException e) {
            // Do nothing
        }

        return out;
    }

    /**
     * Builds instances of {@link AverageDetailedRatings}
     */
    public static class Builder {

        private final AverageDetailedRatings mInstance;

        public Builder() {

            this.mInstance = new AverageDetailedRatings();
        }

        /**
         * Sets the object's <code>reliability</code> attribute
         * @param reliability <code>reliability</code> attribute
         * @return Builder
         */
        public Builder withReliability(final Float reliability) {
            this.mInstance.reliability = reliability;
            return this;
        }

        /**
         * Sets the object's <code>kindness</code> attribute
         * @param kindness <code>kindness</code> attribute
         * @return Builder
         */
        public Builder withKindness(final Float kindness) {
            this.mInstance.kindness = kindness;
            return this;
        }

        /**
         * Sets the object's <code>communication</code> attribute
         * @param communication <code>communication</code> attribute
         * @return Builder
         */
        public Builder withCommunication(final Float communication) {
            this.mInstance.communication = communication;
            return this;
        }

        /**
         * Sets the object's <code>cleanliness</code> attribute
         * @param cleanliness <code>cleanliness</code> attribute
         * @return Builder
         */
        public Builder withCleanliness(final Float cleanliness) {
            this.mInstance.cleanliness = cleanliness;
            return this;
        }

        /**
         * Builds a instance of {@link AverageDetailedRatings}
         *
         * @return Built instance of {@link AverageDetailedRatings}
         */
        public AverageDetailedRatings build() {
            // Hands out the builder's own instance, not a copy, so with* calls made after build
            // still change the returned object.
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "AverageDetailedRatings builder";
        }
    }
}
