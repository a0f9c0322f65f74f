/*
 * Holds one insurance record: three cover flags, two deductibles, free text, two links and a list
 * of cars, each mapped to a snake_case JSON key. fromJSON parses text through the object mapper
 * from BaseModel, and the parcel creator reads one JSON string and passes it to fromJSON. The
 * Builder overwrites scalar fields and appends cars, then build returns the filled instance.
 * equals compares all twelve fields.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extra keys in the JSON are ignored. Each absent key leaves its field null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Insurance extends BaseModel {

    /**
     * Returns null when parsing throws an IOException, such as on malformed text or a non-boolean
     * flag. Callers must check for null, and other exceptions propagate.
     */
    public static Insurance fromJSON(String json) {
        Insurance instance;
        try {
            instance = getObjectMapper().readValue(json, Insurance.class);
        } catch (IOException e) {
            instance = null;
        }
        return instance;
    }

    //----------------
    // BUILDER
    //----------------

    public static class Builder {

        /**
         * build returns this object itself, so setters called after build change the instance
         * already handed out.
         */
        private final Insurance mInstance = new Insurance();

        /**
         * Scalar setters overwrite, so the last value wins, and null resets a field to absent.
         */
        public Builder withId(Integer id) {
            mInstance.id = id;
            return this;
        }

        public Builder withRoadAssistantAvailable(Boolean roadAssistantAvailable) {
            mInstance.roadAssistantAvailable = roadAssistantAvailable;
            return this;
        }

        public Builder withComprehensiveCover(Boolean comprehensiveCover) {
            mInstance.comprehensiveCover = comprehensiveCover;
            return this;
        }

        public Builder withPartInsuranceCover(Boolean partInsuranceCover) {
            mInstance.partInsuranceCover = partInsuranceCover;
            return this;
        }

        /**
         * A deductible of null, whether from an absent key or a null passed here, is kept apart
         * from 0 by equals.
         */
        public Builder withDeductibleComprehensiveCover(Integer deductibleComprehensiveCover) {
            mInstance.deductibleComprehensiveCover = deductibleComprehensiveCover;
            return this;
        }

        public Builder withDeductiblePartInsuranceCover(Integer deductiblePartInsuranceCover) {
            mInstance.deductiblePartInsuranceCover = deductiblePartInsuranceCover;
            return this;
        }

        /**
         * Stored as one String exactly as given; this class neither parses nor checks its
         * contents.
         */
        public Builder withCustomProperties(String customProperties) {
            mInstance.customProperties = customProperties;
            return this;
        }

        public Builder withName(String name) {
            mInstance.name = name;
            return this;
        }

        public Builder withDetails(String details) {
            mInstance.details = details;
            return this;
        }

        /**
         * The only list-valued setter. It creates the list on first use and appends, so
         * withCars(a).withCars(b) gives [a, b], while every other setter replaces its value.
         */
        public Builder withCars(Car... carsItems) {
            if (mInstance.cars == null) {
                mInstance.cars = new ArrayList<>();
            }

            mInstance.cars.addAll(Arrays.asList(carsItems));
            return this;
        }

        public Builder withTermsUrl(String termsUrl) {
            mInstance.termsUrl = termsUrl;
            return this;
        }

        public Builder withLegalDetailsDocumentUrl(String legalDetailsDocumentUrl) {
            mInstance.legalDetailsDocumentUrl = legalDetailsDocumentUrl;
            return this;
        }

        public Insurance build() {
            return mInstance;
        }

        public String toString() {
            return "Insurance builder";
        }
    }

    //----------------
    // CREATOR
    //----------------

    public static final Parcelable.Creator<Insurance> CREATOR = new Parcelable.Creator<Insurance>() {
        // Returns null for a null string in the parcel and for a string fromJSON cannot parse.
        public Insurance createFromParcel(Parcel in) {
            String json = in.readString();
            return json != null ? Insurance.fromJSON(json) : null;
        }

        public Insurance[] newArray(int size) {
            return new Insurance[size];
        }
    };

    //----------------
    // FIELDS
    //----------------

    @JsonProperty("id")
    public Integer id;
    /**
     * The cover flags are boxed Booleans, so each holds true, false, or null when the key is
     * missing.
     */
    @JsonProperty("road_assistant_available")
    public Boolean roadAssistantAvailable;
    @JsonProperty("comprehensive_cover")
    public Boolean comprehensiveCover;
    @JsonProperty("part_insurance_cover")
    public Boolean partInsuranceCover;
    @JsonProperty("deductible_comprehensive_cover")
    public Integer deductibleComprehensiveCover;
    @JsonProperty("deductible_part_insurance_cover")
    public Integer deductiblePartInsuranceCover;
    @JsonProperty("custom_properties")
    public String customProperties;
    @JsonProperty("name")
    public String name;
    @JsonProperty("details")
    public String details;
    @JsonProperty("cars")
    public List<Car> cars;
    /**
     * Both links are plain strings; nothing here checks their form.
     */
    @JsonProperty("terms_url")
    public String termsUrl;
    @JsonProperty("legal_details_document_url")
    public String legalDetailsDocumentUrl;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!getClass().equals(obj.getClass())) return false;
        Insurance other = (Insurance) obj;

        // Each clause matches when both sides are null or this side's value equals the other's.
        // For cars this uses List.equals, so order counts: [a, b] and [b, a] differ. A null on one
        // side only makes the result false.
        return ((this.id == null && other.id == null) || (this.id != null && this.id.equals(other.id))) &&
                ((this.roadAssistantAvailable == null && other.roadAssistantAvailable == null) || (this.roadAssistantAvailable != null && this.roadAssistantAvailable.equals(other.roadAssistantAvailable))) &&
                ((this.comprehensiveCover == null && other.comprehensiveCover == null) || (this.comprehensiveCover != null && this.comprehensiveCover.equals(other.comprehensiveCover))) &&
                ((this.partInsuranceCover == null && other.partInsuranceCover == null) || (this.partInsuranceCover != null && this.partInsuranceCover.equals(other.partInsuranceCover))) &&
                ((this.deductibleComprehensiveCover == null && other.deductibleComprehensiveCover == null) || (this.deductibleComprehensiveCover != null && this.deductibleComprehensiveCover.equals(other.deductibleComprehensiveCover))) &&
                ((this.deductiblePartInsuranceCover == null && other.deductiblePartInsuranceCover == null) || (this.deductiblePartInsuranceCover != null && this.deductiblePartInsuranceCover.equals(other.deductiblePartInsuranceCover))) &&
                ((this.customProperties == null && other.customProperties == null) || (this.customProperties != null && this.customProperties.equals(other.customProperties))) &&
                ((this.name == null && other.name == null) || (this.name != null && this.name.equals(other.name))) &&
                ((this.details == null && other.details == null) || (this.details != null && this.details.equals(other.details))) &&
                ((this.cars == null && other.cars == null) || (this.cars != null && this.cars.equals(other.cars))) &&
                ((this.termsUrl == null && other.termsUrl == null) || (this.termsUrl != null && this.termsUrl.equals(other.termsUrl))) &&
                ((this.legalDetailsDocumentUrl == null && other.legalDetailsDocumentUrl == null) || (this.legalDetailsDocumentUrl != null && this.legalDetailsDocumentUrl.equals(other.legalDetailsDocumentUrl)));
    }
}
