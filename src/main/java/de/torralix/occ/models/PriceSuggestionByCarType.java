/*
 * Holds one price suggestion decoded from JSON: a label, an indicator, a price, and a list of
 * integers under the key suggestion_range. Instances come from Jackson through fromJSON, from the
 * chained Builder, or from a parcel through CREATOR, which reads a single string and hands it to
 * fromJSON. Unknown JSON keys are skipped rather than failing the parse. equals compares all four
 * fields, and a null field matches only a null field.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceSuggestionByCarType extends BaseModel {
    @JsonProperty("label")
    public String label;
    /**
     * The list is kept in JSON order, and equals compares it element by element, so [40, 60] and
     * [60, 40] are unequal.
     */
    @JsonProperty("suggestion_range")
    public List<Integer> suggestionRange;
    @JsonProperty("indicator")
    public String indicator;
    @JsonProperty("price")
    public Integer price;

    /**
     * The Builder fills the one instance it creates up front, and build returns that same object
     * rather than a copy. A with call made after build therefore still changes the object already
     * handed out, and two build calls return one shared instance.
     */
    public static class Builder {
        private final PriceSuggestionByCarType mInstance;

        public Builder() {
            this.mInstance = new PriceSuggestionByCarType();
        }

        public Builder withLabel(String label) {
            this.mInstance.label = label;
            return this;
        }

        public Builder withSuggestionRange(List<Integer> suggestionRange) {
            this.mInstance.suggestionRange = suggestionRange;
            return this;
        }

        public Builder withIndicator(String indicator) {
            this.mInstance.indicator = indicator;
            return this;
        }

        public Builder withPrice(Integer price) {
            this.mInstance.price = price;
            return this;
        }

        public PriceSuggestionByCarType build() {
            return this.mInstance;
        }

        @Override
        public String toString() {
            return "PriceSuggestionByCarType builder";
        }
    }

    public static final Parcelable.Creator<PriceSuggestionByCarType> CREATOR = new Parcelable.Creator<PriceSuggestionByCarType>() {
        @Override
        public PriceSuggestionByCarType createFromParcel(Parcel src) {
            // A null string from the parcel gives a null element rather than an empty model. A
            // string that fromJSON cannot parse also ends up as null.
            String s = src.readString();
            if (s != null)
                return PriceSuggestionByCarType.fromJSON(s);
            else
                return null;
        }

        @Override
        public PriceSuggestionByCarType[] newArray(int size) {
            return new PriceSuggestionByCarType[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(this.getClass().equals(obj.getClass()))) {
            return false;
        }
        PriceSuggestionByCarType instance = (PriceSuggestionByCarType) obj;
        return (((instance.label == null && this.label == null) || (this.label != null && this.label.equals(instance.label))) && ((instance.suggestionRange == null && this.suggestionRange == null) || (this.suggestionRange != null && this.suggestionRange.equals(instance.suggestionRange))) && ((instance.indicator == null && this.indicator == null) || (this.indicator != null && this.indicator.equals(instance.indicator))) && ((instance.price == null && this.price == null) || (this.price != null && this.price.equals(instance.price))));
    }

    public static PriceSuggestionByCarType fromJSON(String pricesuggestionbycartype) {
        PriceSuggestionByCarType instance = null;
        try {
            instance = getObjectMapper().readValue(pricesuggestionbycartype,PriceSuggestionByCarType.class);
        } catch (final IOException e) {
        }
        return instance;
    }
}
