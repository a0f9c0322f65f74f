/*
 * Maps integer code 0 to FEMALE and 1 to MALE for Jackson via fromStringValue, with toString
 * giving the code back as text.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumGender {
    FEMALE(0),
    MALE(1);

    private final Integer value;

    EnumGender(Integer value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumGender fromStringValue(String value) {
        EnumGender ret_value = null;

        if (value != null) {
            // Non-integer text throws NumberFormatException; any other integer is logged and
            // yields null, so "1" gives MALE and "2" gives null.
            Integer typed_value = Integer.valueOf(value);

            if (typed_value.equals(0)) {
                ret_value = FEMALE;
            } else if (typed_value.equals(1)) {
                ret_value = MALE;
            } else {
                Log.w(EnumGender.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return ret_value;
    }

    public String toString() {
        return (value == null) ? "" : value.toString();
    }

}
