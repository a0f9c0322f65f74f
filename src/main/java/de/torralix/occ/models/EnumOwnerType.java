/*
 * Maps the strings "private" and "commercial" onto the two owner types for Jackson via
 * fromStringValue, and toString returns that same string.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumOwnerType {
    PRIVATE("private"),
    COMMERCIAL("commercial");

    private final String value;

    EnumOwnerType(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumOwnerType fromStringValue(String value) {
        EnumOwnerType ret_value = null;

        if (value != null) {
            // Matching is exact and case-sensitive; any other text, e.g. "Private", is logged and
            // yields null, and null input yields null without a log entry.
            String typed_value = String.valueOf(value);

            if (typed_value.equals("private")) {
                ret_value = PRIVATE;
            } else if (typed_value.equals("commercial")) {
                ret_value = COMMERCIAL;
            } else {
                Log.w(EnumOwnerType.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return ret_value;
    }

    public String toString() {
        return (value == null) ? "" : value;
    }

}
