/*
 * Converts repetition mode strings ("none", "daily", "weekly") to enum constants and back, with
 * fromStringValue as the Jackson creator and toString returning the stored string.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumRepetitionMode {
    NONE("none"),
    DAILY("daily"),
    WEEKLY("weekly");

    private final String value;

    EnumRepetitionMode(String value) {
        this.value = value;
    }

    /**
     * The string "none" maps to the NONE constant, whereas a null input or an unknown string
     * yields a Java null, the latter with a logged warning, so callers must tell the two apart.
     */
    @JsonCreator
    protected static EnumRepetitionMode fromStringValue(String value) {
        EnumRepetitionMode converted_value = null;

        if (value != null) {
            String typed_value = String.valueOf(value);
            if (typed_value.equals("none")) {
                converted_value = NONE;
            } else if (typed_value.equals("daily")) {
                converted_value = DAILY;
            } else if (typed_value.equals("weekly")) {
                converted_value = WEEKLY;
            } else {
                Log.w(EnumRepetitionMode.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return converted_value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
