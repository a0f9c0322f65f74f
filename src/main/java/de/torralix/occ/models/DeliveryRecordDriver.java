package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.Date;

/**
 * Driver's additional details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryRecordDriver extends BaseModel {

    /**
     * Name of the driver.
     */
    @JsonProperty("name")
    public String name;

    /**
     * The driver's license number.
     */
    @JsonProperty("license_no")
    public String licenseNo;

    /**
     * Date when the driver's license was received.
     */
    @JsonProperty("license_received")
    public Date licenseReceived;

    /**
     * Address of the driver.
     */
    @JsonProperty("address")
    public String address;

    /**
     * Date of birth of the driver.
     */
    @JsonProperty("birthday")
    public Date birthday;

    /**
     * Identity number of the driver.
     */
    @JsonProperty("identity_number")
    public String identityNumber;

    /**
     * Office where the identity was issued.
     */
    @JsonProperty("identity_issue_office")
    public String identityIssueOffice;

    /**
     * Date when the identity was issued.
     */
    @JsonProperty("identity_issue_date")
    public Date identityIssueDate;

    /**
     * Creates a new DeliveryRecordDriver instance.
     */
    public DeliveryRecordDriver() {

    }

    @Override
    public boolean equals(Object o) {
        // Only the exact same runtime class can match, so subclasses never compare equal.
        if (o != null && this.getClass().equals(o.getClass())) {
            DeliveryRecordDriver other = (DeliveryRecordDriver) o;
            // The Date fields compare by millisecond instant. Two birthdays on the same day but 1
            // ms apart differ, as do dates that were parsed in different time zones. Strings
            // compare as exact text, and a null field matches only another null field.
            return (
                (this.name == null && other.name == null || this.name != null && this.name.equals(other.name)) &&
                (this.licenseNo == null && other.licenseNo == null || this.licenseNo != null && this.licenseNo.equals(other.licenseNo)) &&
                (this.licenseReceived == null && other.licenseReceived == null || this.licenseReceived != null && this.licenseReceived.equals(other.licenseReceived)) &&
                (this.address == null && other.address == null || this.address != null && this.address.equals(other.address)) &&
                (this.birthday == null && other.birthday == null || this.birthday != null && this.birthday.equals(other.birthday)) &&
                (this.identityNumber == null && other.identityNumber == null || this.identityNumber != null && this.identityNumber.equals(other.identityNumber)) &&
                (this.identityIssueOffice == null && other.identityIssueOffice == null || this.identityIssueOffice != null && this.identityIssueOffice.equals(other.identityIssueOffice)) &&
                (this.identityIssueDate == null && other.identityIssueDate == null || this.identityIssueDate != null && this.identityIssueDate.equals(other.identityIssueDate))
            );
        }
        else {
            return false;
        }
    }

    /**
     * Parcellable creator used for de-serialization.
     */
    public static final Parcelable.Creator<DeliveryRecordDriver> CREATOR = new Parcelable.Creator<DeliveryRecordDriver>() {
        /**
         * Creates an instance of DeliveryRecordDriver from a Parcel.
         * @param source Parcel.
         * @return DeliveryRecordDriver if the data was valid, otherwise null.
         */
        public DeliveryRecordDriver createFromParcel(Parcel source) {
            // The parcel must carry the object as one JSON string. A null string gives a null
            // element.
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
        public DeliveryRecordDriver[] newArray(int size) {
            return new DeliveryRecordDriver[size];
        }
    };

    /**
     * De-serializes the given JSON data.
     * @param json JSON data as string.
     * @return Parsed object if deserialization succeeds, otherwise null.
     */
    public static DeliveryRecordDriver fromJSON(String json) {
        try {
            // Unknown properties are ignored. An unparsable date or a wrong type fails the read as
            // an IOException, and this method then returns null.
            return getObjectMapper().readValue(json, DeliveryRecordDriver.class);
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
        private final DeliveryRecordDriver mInstance;

        /**
         * Creates a new instance of the builder helper.
         */
        public Builder() {
            // One instance serves the whole build and is never replaced.
            mInstance = new DeliveryRecordDriver();
        }

        /**
         * Sets the name of the driver.
         * @param name Name.
         * @return Builder.
         */
        public Builder withName(String name) {
            mInstance.name = name;
            return this;
        }

        /**
         * Sets the license number of the driver.
         * @param licenseNo License number.
         * @return Builder.
         */
        public Builder withLicenseNo(String licenseNo) {
            mInstance.licenseNo = licenseNo;
            return this;
        }

        /**
         * Sets the date when the license has been received.
         * @param licenseReceived Receiving date.
         * @return Builder.
         */
        public Builder withLicenseReceived(Date licenseReceived) {
            mInstance.licenseReceived = licenseReceived;
            return this;
        }

        /**
         * Sets the driver's address.
         * @param address Address.
         * @return Builder.
         */
        public Builder withAddress(String address) {
            mInstance.address = address;
            return this;
        }

        /**
         * Sets the driver's birthday.
         * @param birthday Date of birth.
         * @return Builder.
         */
        public Builder withBirthday(Date birthday) {
            mInstance.birthday = birthday;
            return this;
        }

        /**
         * Sets the driver's identity number.
         * @param identityNumber ID number.
         * @return Builder.
         */
        public Builder withIdentityNumber(String identityNumber) {
            mInstance.identityNumber = identityNumber;
            return this;
        }

        /**
         * Sets the driver's identity issue office.
         * @param identityIssueOffice Issue office of the identity.
         * @return Builder.
         */
        public Builder withIdentityIssueOffice(String identityIssueOffice) {
            mInstance.identityIssueOffice = identityIssueOffice;
            return this;
        }

        /**
         * Sets the driver's identity issue date.
         * @param identityIssueDate Issue date of the identity.
         * @return Builder.
         */
        public Builder withIdentityIssueDate(Date identityIssueDate) {
            mInstance.identityIssueDate = identityIssueDate;
            return this;
        }

        /**
         * Builds the instance of the target object.
         * @return Built instance.
         */
        public DeliveryRecordDriver build() {
            // No copy is made. The caller and the builder share the object, so a later with* call
            // also changes it.
            return mInstance;
        }

        /**
         * Gives a description of this builder.
         * @return String.
         */
        @Override
        public String toString() {
            return "DeliveryRecordDriver builder";
        }
    }
}
