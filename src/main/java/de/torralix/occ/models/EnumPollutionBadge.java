/*
 * Converts pollution badge numbers, carried as strings, to enum constants and back.
 * fromStringValue parses the text to an Integer and compares it against 0 to 3, and toString
 * prints the stored number as text.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumPollutionBadge {
    NONE(0),
    RED(1),
    YELLOW(2),
    GREEN(3);

    private final Integer value;

    EnumPollutionBadge(Integer value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumPollutionBadge fromStringValue(String value) {
        EnumPollutionBadge converted_value = null;

        if (value != null) {
            // Integer.valueOf throws NumberFormatException for text such as "red" or "", so only
            // numeric strings reach the checks. "2" gives YELLOW, while "5" logs a warning and
            // returns null.
            Integer typed_value = Integer.valueOf(value);
            if (typed_value.equals(0)) {
                converted_value = NONE;
            } else if (typed_value.equals(1)) {
                converted_value = RED;
            } else if (typed_value.equals(2)) {
                converted_value = YELLOW;
            } else if (typed_value.equals(3)) {
                converted_value = GREEN;
            } else {
                Log.w(EnumPollutionBadge.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return converted_value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
