/*
 * Holds a person's contact and licence details as string fields that Jackson fills from snake_case
 * JSON keys. A parcel carries the person as one JSON string, which the Creator parses back with
 * fromJSON. equals compares all eight fields null-safely, and the Builder sets them on one shared
 * instance.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Unknown JSON keys are skipped instead of causing readValue to fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Person extends BaseModel {

    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        public Person createFromParcel(Parcel in) {
            String jsonStringifiedComposite = in.readString();
            // A null string read from the parcel yields null without parsing, and an unparsable
            // string also yields null through fromJSON.
            return jsonStringifiedComposite != null ? Person.fromJSON(jsonStringifiedComposite) : null;
        }

        public Person[] newArray(int size) {
            return new Person[size];
        }
    };
    
    @JsonProperty("email")
    public String email;
    @JsonProperty("first_name")
    public String firstName;
    @JsonProperty("last_name")
    public String lastName;
    @JsonProperty("street")
    public String street;
    @JsonProperty("town")
    public String town;
    /**
     * Held as text, so leading zeros and formatting characters in the number are kept exactly as
     * received.
     */
    @JsonProperty("phone_no")
    public String phoneNo;
    @JsonProperty("country")
    public String country;
    @JsonProperty("license_class")
    public String licenseClass;

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !this.getClass().equals(obj.getClass())) {
            return false;
        }
        Person that = (Person) obj;
        // String comparison is exact and case-sensitive, so emails that differ only in letter case
        // make two persons unequal, while null on both sides still counts as a match.
        return (email == null && that.email == null || email != null && email.equals(that.email)) &&
                (firstName == null && that.firstName == null || firstName != null && firstName.equals(that.firstName)) &&
                (lastName == null && that.lastName == null || lastName != null && lastName.equals(that.lastName)) &&
                (street == null && that.street == null || street != null && street.equals(that.street)) &&
                (town == null && that.town == null || town != null && town.equals(that.town)) &&
                (phoneNo == null && that.phoneNo == null || phoneNo != null && phoneNo.equals(that.phoneNo)) &&
                (country == null && that.country == null || country != null && country.equals(that.country)) &&
                (licenseClass == null && that.licenseClass == null || licenseClass != null && licenseClass.equals(that.licenseClass));
    }
    
    /**
     * Any IOException from readValue, such as malformed JSON, ends in a null return, so callers
     * must check for null.
     */
    public static Person fromJSON(String jsonStringifiedObject) {
        try {
            return getObjectMapper().readValue(jsonStringifiedObject, Person.class);
        } catch (IOException ignored) {
        }

        // We will just return null
        return null;
    }

    public static class Builder {

        /**
         * build hands out this very instance, so later with* calls change a person already
         * returned, and repeated build calls return the same object.
         */
        private final Person mInstance = new Person();

        public Builder() {
        }

        public Builder withEmail(String email) {
            this.mInstance.email = email;
            return this;
        }

        public Builder withFirstName(String firstName) {
            this.mInstance.firstName = firstName;
            return this;
        }

        public Builder withLastName(String lastName) {
            this.mInstance.lastName = lastName;
            return this;
        }

        public Builder withStreet(String street) {
            this.mInstance.street = street;
            return this;
        }

        public Builder withTown(String town) {
            this.mInstance.town = town;
            return this;
        }

        public Builder withPhoneNo(String phoneNo) {
            this.mInstance.phoneNo = phoneNo;
            return this;
        }

        public Builder withCountry(String country) {
            this.mInstance.country = country;
            return this;
        }

        public Builder withLicenseClass(String licenseClass) {
            this.mInstance.licenseClass = licenseClass;
            return this;
        }

        public Person build() {
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "Person builder";
        }
    }

}
