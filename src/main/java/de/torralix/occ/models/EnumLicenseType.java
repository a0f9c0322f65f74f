/*
 * Maps four lowercase strings onto license types for Jackson via fromStringValue; toString returns
 * the same string, so each constant round-trips unchanged.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumLicenseType {
    GERMAN("german"),
    EUROPEAN_WITH_GERMAN_HOME("european_with_german_home"),
    EUROPEAN_WITH_NONGERMAN_HOME("european_with_nongerman_home"),
    NON_EUROPEAN("non_european");

    private final String value;

    EnumLicenseType(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumLicenseType fromStringValue(String value) {
        EnumLicenseType ret_value = null;

        if (value != null) {
            // String.valueOf leaves a non-null string unchanged, so matching is exact and
            // case-sensitive: "German" or "non-european" find no branch.
            String typed_value = String.valueOf(value);

            if (typed_value.equals("german")) {
                ret_value = GERMAN;
            } else if (typed_value.equals("european_with_german_home")) {
                ret_value = EUROPEAN_WITH_GERMAN_HOME;
            } else if (typed_value.equals("european_with_nongerman_home")) {
                ret_value = EUROPEAN_WITH_NONGERMAN_HOME;
            } else if (typed_value.equals("non_european")) {
                ret_value = NON_EUROPEAN;
            } else {
                // Unmatched text is logged and returns null; null input returns null without
                // logging.
                Log.w(EnumLicenseType.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return ret_value;
    }

    public String toString() {
        return (value == null) ? "" : value;
    }

}
