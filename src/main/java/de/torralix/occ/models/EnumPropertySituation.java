/*
 * Converts property situation strings to enum constants and back: fromStringValue, used by Jackson
 * as the creator, matches the exact lowercase string, and toString returns it again.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumPropertySituation {
    OWNER("owner"),
    COMMISSIONED_BY_OWNER("commissioned_by_owner"),
    LEASED("leased"),
    LEASED_OPEL("leased_opel"),
    COMPANY("company"),
    COMPANY_OPEL("company_opel");

    private final String value;

    EnumPropertySituation(String value) {
        this.value = value;
    }

    /**
     * Each branch compares the whole string, so "leased_opel" gives LEASED_OPEL rather than
     * LEASED, because equals does not match prefixes. Unmatched input logs a warning and returns
     * null, and a null input returns null without a warning.
     */
    @JsonCreator
    protected static EnumPropertySituation fromStringValue(String value) {
        EnumPropertySituation converted_value = null;

        if (value != null) {
            String typed_value = String.valueOf(value);
            if (typed_value.equals("owner")) {
                converted_value = OWNER;
            } else if (typed_value.equals("commissioned_by_owner")) {
                converted_value = COMMISSIONED_BY_OWNER;
            } else if (typed_value.equals("leased")) {
                converted_value = LEASED;
            } else if (typed_value.equals("leased_opel")) {
                converted_value = LEASED_OPEL;
            } else if (typed_value.equals("company")) {
                converted_value = COMPANY;
            } else if (typed_value.equals("company_opel")) {
                converted_value = COMPANY_OPEL;
            } else {
                Log.w(EnumPropertySituation.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return converted_value;
    }

    @Override
    public String toString() {
        // Returns the same string that fromStringValue accepts for this constant.
        return value == null ? "" : value;
    }
}
