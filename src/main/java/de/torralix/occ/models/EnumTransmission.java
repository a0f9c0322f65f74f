/*
 * Converts transmission codes, given as numeric strings, to enum constants and back;
 * fromStringValue parses the text and matches 0, 1 or 2, and toString prints the stored number.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumTransmission {
    AUTOMATIC(0),
    MANUAL(1),
    SEMI_AUTOMATIC(2);

    private final Integer value;

    EnumTransmission(Integer value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumTransmission fromStringValue(String value) {
        EnumTransmission converted_value = null;

        if (value != null) {
            // Non-numeric text makes Integer.valueOf throw NumberFormatException. "1" gives
            // MANUAL, while "3" logs a warning and returns null.
            Integer typed_value = Integer.valueOf(value);
            if (typed_value.equals(0)) {
                converted_value = AUTOMATIC;
            } else if (typed_value.equals(1)) {
                converted_value = MANUAL;
            } else if (typed_value.equals(2)) {
                converted_value = SEMI_AUTOMATIC;
            } else {
                Log.w(EnumTransmission.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return converted_value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
