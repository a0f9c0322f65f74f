/*
 * Maps the integer codes 0 to 11 onto twelve vehicle types, parsed by the Jackson creator
 * fromStringValue and written back as code text by toString. Each code equals its constant's
 * position in the list, but lookup goes through the explicit branches, so a new constant needs
 * both a code and a branch.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumCarType {
    COMPACT_CAR(0),
    LIMOUSINE(1),
    STATION_WAGON(2),
    TRANSPORTER(3),
    VAN(4),
    SUV(5),
    CONVERTIBLE(6),
    VINTAGE_CAR(7),
    OTHER(8),
    SPORTSCAR(9),
    RECREATIONAL_VEHICLE(10),
    SCOOTER(11);

    private final Integer value;

    EnumCarType(Integer value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumCarType fromStringValue(String value) {
    	EnumCarType ret_value = null;

        if (value != null) {
            // Non-integer text throws NumberFormatException here; leading zeros parse, so "09"
            // yields SPORTSCAR.
            Integer typed_value = Integer.valueOf(value);

            if (typed_value.equals(0)) {
                ret_value = COMPACT_CAR;
            } else if (typed_value.equals(1)) {
                ret_value = LIMOUSINE;
            } else if (typed_value.equals(2)) {
                ret_value = STATION_WAGON;
            } else if (typed_value.equals(3)) {
                ret_value = TRANSPORTER;
            } else if (typed_value.equals(4)) {
                ret_value = VAN;
            } else if (typed_value.equals(5)) {
                ret_value = SUV;
            } else if (typed_value.equals(6)) {
                ret_value = CONVERTIBLE;
            } else if (typed_value.equals(7)) {
                ret_value = VINTAGE_CAR;
            } else if (typed_value.equals(8)) {
                ret_value = OTHER;
            } else if (typed_value.equals(9)) {
                ret_value = SPORTSCAR;
            } else if (typed_value.equals(10)) {
                ret_value = RECREATIONAL_VEHICLE;
            } else if (typed_value.equals(11)) {
                ret_value = SCOOTER;
            } else {
                // Codes outside 0 to 11, such as 12 or -1, are logged and leave the result null.
                Log.w(EnumCarType.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return ret_value;
    }

    /**
     * Replaces the constant name, so concatenation prints the code, e.g. SCOOTER as "11".
     */
    public String toString() {
        return (value == null) ? "" : value.toString();
    }

}
