/*
 * Maps integer codes 0 to 10 onto eleven fuel types; Jackson creates constants through
 * fromStringValue, and toString writes the code back as text, e.g. DIESEL as "2".
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumFuelType {
    PETROL(0),
    SUPER_PETROL(1),
    DIESEL(2),
    NATURAL_GAS(3),
    LIQUID_GAS(4),
    BIO_GAS(5),
    ELECTRIC(6),
    HYBRID_ELECTRIC_PETROL(7),
    HYBRID_ELECTRIC_DIESEL(8),
    OTHER(9),
    HYDROGEN(10);

    private final Integer value;

    EnumFuelType(Integer value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumFuelType fromStringValue(String value) {
        EnumFuelType ret_value = null;

        if (value != null) {
            // Non-integer text throws NumberFormatException from Integer.valueOf; leading zeros
            // are accepted, so "07" yields HYBRID_ELECTRIC_PETROL.
            Integer typed_value = Integer.valueOf(value);

            if (typed_value.equals(0)) {
                ret_value = PETROL;
            } else if (typed_value.equals(1)) {
                ret_value = SUPER_PETROL;
            } else if (typed_value.equals(2)) {
                ret_value = DIESEL;
            } else if (typed_value.equals(3)) {
                ret_value = NATURAL_GAS;
            } else if (typed_value.equals(4)) {
                ret_value = LIQUID_GAS;
            } else if (typed_value.equals(5)) {
                ret_value = BIO_GAS;
            } else if (typed_value.equals(6)) {
                ret_value = ELECTRIC;
            } else if (typed_value.equals(7)) {
                ret_value = HYBRID_ELECTRIC_PETROL;
            } else if (typed_value.equals(8)) {
                ret_value = HYBRID_ELECTRIC_DIESEL;
            } else if (typed_value.equals(9)) {
                // OTHER holds code 9, one below HYDROGEN's 10, so it is not the highest code; each
                // code still equals its constant's declaration position.
                ret_value = OTHER;
            } else if (typed_value.equals(10)) {
                ret_value = HYDROGEN;
            } else {
                // Codes outside 0 to 10 are logged and return null; they are not mapped to OTHER.
                Log.w(EnumFuelType.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return ret_value;
    }

    public String toString() {
        return (value == null) ? "" : value.toString();
    }

}
