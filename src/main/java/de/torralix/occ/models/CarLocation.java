package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class CarLocation extends BaseModel {

    /**
     * Parcel round trip via JSON; lat and lng pass through text and back to float.
     */
    public static final Parcelable.Creator<CarLocation> CREATOR = new Parcelable.Creator<CarLocation>() {
        @Override
        public CarLocation createFromParcel(Parcel in) {

            final String json = in.readString();

            return json != null ? CarLocation.fromJSON(json) : null;
        }

        @Override
        public CarLocation[] newArray(int size) {
            return new CarLocation[size];
        }
    };

    /**
     * Integer id stays null when absent from the JSON, which is distinct from 0.
     */
    @JsonProperty("id")
    public Integer id;

    /**
     * The latitude of the geolocation
     */
    @JsonProperty("lat")
    public Float lat;

    /**
     * The longitude of the geolocation
     */
    @JsonProperty("lng")
    public Float lng;

    /**
     * The street of the address
     */
    @JsonProperty("street")
    public String street;

    /**
     * The postcode of the location
     */
    @JsonProperty("postcode")
    public String postcode;

    /**
     * An additional information about the full address
     */
    @JsonProperty("address_comment")
    public String addressComment;

    @Override
    public boolean equals(final Object other) {

        if (other == null || !this.getClass().equals(other.getClass())) {
            return false;
        }

        final CarLocation otherInstance = (CarLocation) other;

        // lat and lng use Float.equals. Near 52 degrees a float step is 2^-18 ≈ 3.8e-6 degrees, so
        // coordinates closer than that compare equal and any larger difference compares unequal.
        // String fields are case-sensitive.
        return (this.id == null && otherInstance.id == null || this.id != null && this.id.equals(otherInstance.id))
            && (this.lat == null && otherInstance.lat == null || this.lat != null && this.lat.equals(otherInstance.lat))
            && (this.lng == null && otherInstance.lng == null || this.lng != null && this.lng.equals(otherInstance.lng))
            && (this.street == null && otherInstance.street == null || this.street != null && this.street.equals(otherInstance.street))
            && (this.postcode == null && otherInstance.postcode == null || this.postcode != null && this.postcode.equals(otherInstance.postcode))
            && (this.addressComment == null && otherInstance.addressComment == null || this.addressComment != null && this.addressComment.equals(otherInstance.addressComment));
    }

    /**
     * Parses an instance of {@link CarLocation} from a JSON string
     *
     * @param json Input JSON
     * @return Parsed instance of {@link CarLocation}
     */
    public static CarLocation fromJSON(final String json) {

        // Null on any parse or type error, e.g. a non-numeric "lat".
        CarLocation out = null;

        try {
            out = getObjectMapper().readValue(json, CarLocation.class);
        } catch (final IOException e) {
            // Do nothing
        }

        return out;
    }

    /**
     * Builds instances of {@link CarLocation}
     */
    public static class Builder {

        private final CarLocation mInstance;

        public Builder() {

            this.mInstance = new CarLocation();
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
         * Sets the object's <code>lat</code> attribute
         *
         * @param lat <code>lat</code> attribute
         * @return Builder
         */
        public Builder withLat(final Float lat) {
            // Float holds about 7 significant digits; at 52.5 the spacing is about 3.8e-6 degrees,
            // so finer input is rounded.
            this.mInstance.lat = lat;
            return this;
        }

        /**
         * Sets the object's <code>lng</code> attribute
         *
         * @param lng <code>lng</code> attribute
         * @return Builder
         */
        public Builder withLng(final Float lng) {
            this.mInstance.lng = lng;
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
         * Sets the object's <code>postcode</code> attribute
         *
         * @param postcode <code>postcode</code> attribute
         * @return Builder
         */
        public Builder withPostcode(final String postcode) {
            this.mInstance.postcode = postcode;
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
         * Builds a instance of {@link CarLocation}
         *
         * @return Built instance of {@link CarLocation}
         */
        public CarLocation build() {
            // Same instance on every call; no range check is made on lat or lng.
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "CarLocation builder";
        }
    }
}
