package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * A CarLocation entity
 */
@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarLocationAttributes extends BaseModel {

    public static final Parcelable.Creator<CarLocationAttributes> CREATOR = new Parcelable.Creator<CarLocationAttributes>() {
        @Override
        public CarLocationAttributes createFromParcel(Parcel in) {

            final String json = in.readString();

            // A null string yields null; so does text that fails to parse, since fromJSON swallows
            // the IOException.
            return json != null ? CarLocationAttributes.fromJSON(json) : null;
        }

        @Override
        public CarLocationAttributes[] newArray(int size) {
            return new CarLocationAttributes[size];
        }
    };

    /**
     * Integer so an absent id stays null rather than 0.
     */
    @JsonProperty("id")
    public Integer id;

    /**
     * The postcode input of the location
     */
    @JsonProperty("postcode_input")
    public String postcodeInput;

    /**
     * The street of the address
     */
    @JsonProperty("street")
    public String street;

    /**
     * An additional information about the full address
     */
    @JsonProperty("address_comment")
    public String addressComment;

    /**
     * Boolean rather than boolean, so an unset flag is null, not false, and is written as
     * "delete_location": null by the mapper's default inclusion.
     */
    @JsonProperty("delete_location")
    public Boolean deleteLocation;

    @Override
    public boolean equals(final Object other) {

        if (other == null || !this.getClass().equals(other.getClass())) {
            return false;
        }

        final CarLocationAttributes otherInstance = (CarLocationAttributes) other;

        // null and false deleteLocation are unequal. The getClass check means a CarLocation with
        // the same street and id never equals one of these.
        return (this.id == null && otherInstance.id == null || this.id != null && this.id.equals(otherInstance.id))
            && (this.postcodeInput == null && otherInstance.postcodeInput == null || this.postcodeInput != null && this.postcodeInput.equals(otherInstance.postcodeInput))
            && (this.street == null && otherInstance.street == null || this.street != null && this.street.equals(otherInstance.street))
            && (this.addressComment == null && otherInstance.addressComment == null || this.addressComment != null && this.addressComment.equals(otherInstance.addressComment))
            && (this.deleteLocation == null && otherInstance.deleteLocation == null || this.deleteLocation != null && this.deleteLocation.equals(otherInstance.deleteLocation));
    }

    /**
     * Parses an instance of {@link CarLocationAttributes} from a JSON string
     *
     * @param json Input JSON
     * @return Parsed instance of {@link CarLocationAttributes}
     */
    public static CarLocationAttributes fromJSON(final String json) {

        // Left null when readValue throws; malformed input never raises.
        CarLocationAttributes out = null;

        try {
            out = getObjectMapper().readValue(json, CarLocationAttributes.class);
        } catch (final IOException e) {
            // Do nothing
        }

        return out;
    }

    /**
     * Builds instances of {@link CarLocationAttributes}
     */
    public static class Builder {

        private final CarLocationAttributes mInstance;

        public Builder() {

            this.mInstance = new CarLocationAttributes();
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
         * Sets the object's <code>postcodeInput</code> attribute
         *
         * @param postcodeInput <code>postcodeInput</code> attribute
         * @return Builder
         */
        public Builder withPostcodeInput(final String postcodeInput) {
            this.mInstance.postcodeInput = postcodeInput;
            return this;
        }

        /**
         * Sets the object's <code>street</code> attribute
         *
         * @param street <code>street</code> attribute
         * @return Builder
         */
        public Builder withStreet(final String street) {
            this.mInstance.street = street;
            return this;
        }

        /**
         * Sets the object's <code>addressComment</code> attribute
         *
         * @param addressComment <code>addressComment</code> attribute
         * @return Builder
         */
        public Builder withAddressComment(final String addressComment) {
            this.mInstance.addressComment = addressComment;
            return this;
        }

        /**
         * Sets the object's <code>deleteLocation</code> attribute
         *
         * @param deleteLocation <code>deleteLocation</code> attribute
         * @return Builder
         */
        public Builder withDeleteLocation(final Boolean deleteLocation) {
            // Stores the value as given; passing null leaves the flag unset instead of false.
            this.mInstance.deleteLocation = deleteLocation;
            return this;
        }

        /**
         * Builds a instance of {@link CarLocationAttributes}
         *
         * @return Built instance of {@link CarLocationAttributes}
         */
        public CarLocationAttributes build() {
            // Returns the builder's own instance, not a copy; with* calls after build still change
            // it.
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "CarLocationAttributes builder";
        }
    }
}
