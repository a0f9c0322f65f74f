/*
 * Maps the integer codes 0 to 3 onto four car categories; Jackson creates constants through
 * fromStringValue, and toString writes the code back as text.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumCarCategory {
    FAST(0),
    SMALL(1),
    FANCY(2),
    HEAVY(3);

    private final Integer value;

    EnumCarCategory(Integer value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumCarCategory fromStringValue(String value) {
        EnumCarCategory ret_value = null;

        if (value != null) {
            // Text that is not an integer makes Integer.valueOf throw NumberFormatException; an
            // integer outside 0 to 3 is logged and yields null, so "2" gives FANCY and "7" gives
            // null.
            Integer typed_value = Integer.valueOf(value);

            if (typed_value.equals(0)) {
                ret_value = FAST;
            } else if (typed_value.equals(1)) {
                ret_value = SMALL;
            } else if (typed_value.equals(2)) {
                ret_value = FANCY;
            } else if (typed_value.equals(3)) {
                ret_value = HEAVY;
            } else {
                Log.w(EnumCarCategory.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return ret_value;
    }

    public String toString() {
        return (value == null) ? "" : value.toString();
    }

}
