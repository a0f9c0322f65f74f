/*
 * Holds company details read from snake_case JSON keys. These cover a name and address, a contact
 * person, office hours, a flag tying requests to those hours, a terms link, and a block of imprint
 * fields with address, phone, email, fax, tax numbers, chief executive, register entry and extra
 * text. fromJSON parses a JSON string, CREATOR restores one from a parcel's JSON string, and the
 * Builder sets each field in code. equals compares all nineteen fields.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Company extends BaseModel {

    /**
     * Takes the parcel's next string and parses it. A null string or failed parse yields a null
     * company.
     */
    public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {

        @Override
        public Company createFromParcel(Parcel source) {
            String json = source.readString();
            return json != null ? Company.fromJSON(json) : null;
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    @JsonProperty("name")
    public String name;
    @JsonProperty("town")
    public String town;
    @JsonProperty("street")
    public String street;
    @JsonProperty("contact_person")
    public String contactPerson;
    /**
     * Each entry is kept as the string received; nothing here parses or checks a time format.
     */
    @JsonProperty("office_hours")
    public List<String> officeHours;
    /**
     * A Boolean wrapper, so it has three states: true, false, or null when the key is absent or
     * never set. equals keeps null distinct from false.
     */
    @JsonProperty("allow_requests_only_in_office_hours")
    public Boolean allowRequestsOnlyInOfficeHours;
    @JsonProperty("url_agb")
    public String urlAgb;
    @JsonProperty("imprint_company")
    public String imprintCompany;
    @JsonProperty("imprint_street")
    public String imprintStreet;
    /**
     * Stored as text, so a value such as "01067" keeps its leading zero.
     */
    @JsonProperty("imprint_zipcode")
    public String imprintZipcode;
    @JsonProperty("imprint_town")
    public String imprintTown;
    @JsonProperty("imprint_phone")
    public String imprintPhone;
    @JsonProperty("imprint_email")
    public String imprintEmail;
    @JsonProperty("imprint_fax")
    public String imprintFax;
    @JsonProperty("imprint_sales_tax_nr")
    public String imprintSalesTaxNr;
    @JsonProperty("imprint_ceo")
    public String imprintCeo;
    @JsonProperty("imprint_tax_nr")
    public String imprintTaxNr;
    @JsonProperty("imprint_company_register")
    public String imprintCompanyRegister;
    @JsonProperty("imprint_additional_information")
    public String imprintAdditionalInformation;

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        } else {
            Company other = (Company) obj;
            // After an exact class check, the nineteen fields are compared null-safely in the
            // order declared. && stops at the first mismatch. officeHours is compared as a list,
            // so the same hours in another order make two companies unequal.
            return (name == null && other.name == null || name != null && name.equals(other.name))
                    && (town == null && other.town == null || town != null && town.equals(other.town))
                    && (street == null && other.street == null || street != null && street.equals(other.street))
                    && (contactPerson == null && other.contactPerson == null || contactPerson != null && contactPerson.equals(other.contactPerson))
                    && (officeHours == null && other.officeHours == null || officeHours != null && officeHours.equals(other.officeHours))
                    && (allowRequestsOnlyInOfficeHours == null && other.allowRequestsOnlyInOfficeHours == null || allowRequestsOnlyInOfficeHours != null && allowRequestsOnlyInOfficeHours.equals(other.allowRequestsOnlyInOfficeHours))
                    && (urlAgb == null && other.urlAgb == null || urlAgb != null && urlAgb.equals(other.urlAgb))
                    && (imprintCompany == null && other.imprintCompany == null || imprintCompany != null && imprintCompany.equals(other.imprintCompany))
                    && (imprintStreet == null && other.imprintStreet == null || imprintStreet != null && imprintStreet.equals(other.imprintStreet))
                    && (imprintZipcode == null && other.imprintZipcode == null || imprintZipcode != null && imprintZipcode.equals(other.imprintZipcode))
                    && (imprintTown == null && other.imprintTown == null || imprintTown != null && imprintTown.equals(other.imprintTown))
                    && (imprintPhone == null && other.imprintPhone == null || imprintPhone != null && imprintPhone.equals(other.imprintPhone))
                    && (imprintEmail == null && other.imprintEmail == null || imprintEmail != null && imprintEmail.equals(other.imprintEmail))
                    && (imprintFax == null && other.imprintFax == null || imprintFax != null && imprintFax.equals(other.imprintFax))
                    && (imprintSalesTaxNr == null && other.imprintSalesTaxNr == null || imprintSalesTaxNr != null && imprintSalesTaxNr.equals(other.imprintSalesTaxNr))
                    && (imprintCeo == null && other.imprintCeo == null || imprintCeo != null && imprintCeo.equals(other.imprintCeo))
                    && (imprintTaxNr == null && other.imprintTaxNr == null || imprintTaxNr != null && imprintTaxNr.equals(other.imprintTaxNr))
                    && (imprintCompanyRegister == null && other.imprintCompanyRegister == null || imprintCompanyRegister != null && imprintCompanyRegister.equals(other.imprintCompanyRegister))
                    && (imprintAdditionalInformation == null && other.imprintAdditionalInformation == null || imprintAdditionalInformation != null && imprintAdditionalInformation.equals(other.imprintAdditionalInformation));
        }
    }

    public static Company fromJSON(String jsonString) {
        Company model = null;
        try {
            // Any IOException is caught and the method returns null. Unknown JSON keys are skipped
            // because of the class-level ignoreUnknown setting.
            model = BaseModel.getObjectMapper().readValue(jsonString, Company.class);
        } catch (IOException e) { }
        return model;
    }

    public static class Builder {
        /**
         * The builder's only instance. Every with call changes it, and build returns it without
         * copying.
         */
        private final Company mInstance = new Company();

        @Override
        public String toString() {
            return "Company builder";
        }

        public Builder withName(String name) {
            mInstance.name = name;
            return this;
        }
        public Builder withTown(String town) {
            mInstance.town = town;
            return this;
        }
        public Builder withStreet(String street) {
            mInstance.street = street;
            return this;
        }
        public Builder withContactPerson(String contactPerson) {
            mInstance.contactPerson = contactPerson;
            return this;
        }
        /**
         * Stores the given list itself, so changes the caller later makes to that list show up in
         * the company. Unlike the list methods of the CMS builders, a second call replaces the
         * list instead of appending to it.
         */
        public Builder withOfficeHours(List<String> officeHours) {
            mInstance.officeHours = officeHours;
            return this;
        }
        /**
         * Passing null leaves the flag unset, and equals then treats it as different from false.
         */
        public Builder withAllowRequestsOnlyInOfficeHours(Boolean allowRequestsOnlyInOfficeHours) {
            mInstance.allowRequestsOnlyInOfficeHours = allowRequestsOnlyInOfficeHours;
            return this;
        }
        public Builder withUrlAgb(String urlAgb) {
            mInstance.urlAgb = urlAgb;
            return this;
        }
        public Builder withImprintCompany(String imprintCompany) {
            mInstance.imprintCompany = imprintCompany;
            return this;
        }
        public Builder withImprintStreet(String imprintStreet) {
            mInstance.imprintStreet = imprintStreet;
            return this;
        }
        public Builder withImprintZipcode(String imprintZipcode) {
            mInstance.imprintZipcode = imprintZipcode;
            return this;
        }
        public Builder withImprintTown(String imprintTown) {
            mInstance.imprintTown = imprintTown;
            return this;
        }
        public Builder withImprintPhone(String imprintPhone) {
            mInstance.imprintPhone = imprintPhone;
            return this;
        }
        public Builder withImprintEmail(String imprintEmail) {
            mInstance.imprintEmail = imprintEmail;
            return this;
        }
        public Builder withImprintFax(String imprintFax) {
            mInstance.imprintFax = imprintFax;
            return this;
        }
        public Builder withImprintSalesTaxNr(String imprintSalesTaxNr) {
            mInstance.imprintSalesTaxNr = imprintSalesTaxNr;
            return this;
        }
        public Builder withImprintCeo(String imprintCeo) {
            mInstance.imprintCeo = imprintCeo;
            return this;
        }
        public Builder withImprintTaxNr(String imprintTaxNr) {
            mInstance.imprintTaxNr = imprintTaxNr;
            return this;
        }
        public Builder withImprintCompanyRegister(String imprintCompanyRegister) {
            mInstance.imprintCompanyRegister = imprintCompanyRegister;
            return this;
        }
        /**
         * Like every setter here, a second call overwrites the earlier value.
         */
        public Builder withImprintAdditionalInformation(String imprintAdditionalInformation) {
            mInstance.imprintAdditionalInformation = imprintAdditionalInformation;
            return this;
        }
        /**
         * Repeated calls return the same object, so a later with call also alters companies
         * already built.
         */
        public Company build() {
            return mInstance;
        }
    }
}
