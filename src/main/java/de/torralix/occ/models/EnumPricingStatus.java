/*
 * Converts pricing status strings to enum constants and back. Each constant stores its lowercase
 * wire string. fromStringValue, the Jackson creator, compares the input against each string in
 * turn and returns the first match, and toString returns the stored string.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumPricingStatus {
    TARIFF_BLANK("tariff_blank"),
    INTERVAL_INVALID("interval_invalid"),
    EXCEEDED_KM_MAX("exceeded_km_max"),
    BELOW_MIN_RENTAL_COUNT("below_min_rental_count"),
    KW_MAX_INVALID("kw_max_invalid"),
    USER_AGE_MIN_INVALID("user_age_min_invalid"),
    VALID("valid");

    private final String value;

    EnumPricingStatus(String value) {
        this.value = value;
    }

    /**
     * Returns null in two cases: a null input, with no log entry, or a string matching none of the
     * seven values, such as "VALID" in upper case, which also logs a warning under the tag
     * EnumPricingStatus.
     */
    @JsonCreator
    protected static EnumPricingStatus fromStringValue(String value) {
        EnumPricingStatus converted_value = null;

        if (value != null) {
            String typed_value = String.valueOf(value);
            if (typed_value.equals("tariff_blank")) {
                converted_value = TARIFF_BLANK;
            } else if (typed_value.equals("interval_invalid")) {
                converted_value = INTERVAL_INVALID;
            } else if (typed_value.equals("exceeded_km_max")) {
                converted_value = EXCEEDED_KM_MAX;
            } else if (typed_value.equals("below_min_rental_count")) {
                converted_value = BELOW_MIN_RENTAL_COUNT;
            } else if (typed_value.equals("kw_max_invalid")) {
                converted_value = KW_MAX_INVALID;
            } else if (typed_value.equals("user_age_min_invalid")) {
                converted_value = USER_AGE_MIN_INVALID;
            } else if (typed_value.equals("valid")) {
                converted_value = VALID;
            } else {
                Log.w(EnumPricingStatus.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return converted_value;
    }

    @Override
    public String toString() {
        // Every declared constant passes a non-null literal, so this returns that literal, the
        // same text fromStringValue accepts.
        return value == null ? "" : value;
    }
}
