/*
 * Converts three-letter weekday strings to enum constants and back. fromStringValue, the Jackson
 * creator, checks the input against "mon" through "sun" in declaration order, and toString returns
 * the stored abbreviation.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumWeekday {
    MON("mon"),
    TUE("tue"),
    WED("wed"),
    THU("thu"),
    FRI("fri"),
    SAT("sat"),
    SUN("sun");

    /**
     * This is the lowercase abbreviation that toString returns and fromStringValue matches.
     */
    private final String value;

    EnumWeekday(String value) {
        this.value = value;
    }

    /**
     * Only the lowercase three-letter forms match: "fri" gives FRI, while "friday" or "Fri" logs a
     * warning and returns null. A null input returns null without a log entry.
     */
    @JsonCreator
    protected static EnumWeekday fromStringValue(String value) {
        EnumWeekday converted_value = null;

        if (value != null) {
            String typed_value = String.valueOf(value);
            if (typed_value.equals("mon")) {
                converted_value = MON;
            } else if (typed_value.equals("tue")) {
                converted_value = TUE;
            } else if (typed_value.equals("wed")) {
                converted_value = WED;
            } else if (typed_value.equals("thu")) {
                converted_value = THU;
            } else if (typed_value.equals("fri")) {
                converted_value = FRI;
            } else if (typed_value.equals("sat")) {
                converted_value = SAT;
            } else if (typed_value.equals("sun")) {
                converted_value = SUN;
            } else {
                Log.w(EnumWeekday.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return converted_value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
