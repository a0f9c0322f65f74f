/*
 * Maps lowercase snake_case strings onto eight damage kinds; Jackson creates constants through
 * fromStringValue, and toString returns the same string, so each constant round-trips, e.g.
 * LARGE_BUMP to and from "large_bump".
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumDamageKind {
    BUMP("bump"),
    LARGE_BUMP("large_bump"),
    SCRATCH("scratch"),
    LARGE_SCRATCH("large_scratch"),
    CRACK("crack"),
    ROCKFALL("rockfall"),
    HOLE("hole"),
    OTHER("other");

    private final String value;

    EnumDamageKind(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumDamageKind fromStringValue(String value) {
    	EnumDamageKind ret_value = null;

        if (value != null) {
            // For a non-null String, String.valueOf returns that string itself, so the matching
            // below is exact and case-sensitive.
            String typed_value = String.valueOf(value);

            if (typed_value.equals("bump")) {
                ret_value = BUMP;
            } else if (typed_value.equals("large_bump")) {
                ret_value = LARGE_BUMP;
            } else if (typed_value.equals("scratch")) {
                ret_value = SCRATCH;
            } else if (typed_value.equals("large_scratch")) {
                ret_value = LARGE_SCRATCH;
            } else if (typed_value.equals("crack")) {
                ret_value = CRACK;
            } else if (typed_value.equals("rockfall")) {
                ret_value = ROCKFALL;
            } else if (typed_value.equals("hole")) {
                ret_value = HOLE;
            } else if (typed_value.equals("other")) {
                ret_value = OTHER;
            } else {
                // Any other text, such as "Bump" or "large bump", is logged and gives null; null
                // input also gives null but skips the log entry.
                Log.w(EnumDamageKind.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return ret_value;
    }

    public String toString() {
        return (value == null) ? "" : value;
    }

}
