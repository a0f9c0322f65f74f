/*
 * Two-constant enum mapping code 0 to FOO and 1 to BAR; Jackson builds it through fromStringValue
 * for Dummy's enum field and enum list.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumDummy {
    FOO(0),
    BAR(1);

    private final Integer value;

    EnumDummy(Integer value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumDummy fromStringValue(String value) {
        EnumDummy ret_value = null;

        if (value != null) {
            // Non-integer text throws NumberFormatException; any other integer, e.g. "2", is
            // logged and returns null.
            Integer typed_value = Integer.valueOf(value);

            if (typed_value.equals(0)) {
                ret_value = FOO;
            } else if (typed_value.equals(1)) {
                ret_value = BAR;
            } else {
                Log.w(EnumDummy.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return ret_value;
    }

    public String toString() {
        return (value == null) ? "" : value.toString();
    }

}
