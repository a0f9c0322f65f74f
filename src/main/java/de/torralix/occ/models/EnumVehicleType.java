/*
 * Converts vehicle type strings to enum constants and back: fromStringValue, marked as the Jackson
 * creator, matches the exact lowercase string, and toString returns the stored one.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumVehicleType {
    CAR("car"),
    RECREATIONAL_VEHICLE("recreational_vehicle"),
    MOTORCYCLE("motorcycle");

    private final String value;

    EnumVehicleType(String value) {
        this.value = value;
    }

    /**
     * An input like "motorcycle" gives MOTORCYCLE. "Motorcycle", "rv" or "" log a warning and
     * return null, and null returns null with no log.
     */
    @JsonCreator
    protected static EnumVehicleType fromStringValue(String value) {
        EnumVehicleType converted_value = null;

        if (value != null) {
            String typed_value = String.valueOf(value);
            if (typed_value.equals("car")) {
                converted_value = CAR;
            } else if (typed_value.equals("recreational_vehicle")) {
                converted_value = RECREATIONAL_VEHICLE;
            } else if (typed_value.equals("motorcycle")) {
                converted_value = MOTORCYCLE;
            } else {
                Log.w(EnumVehicleType.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return converted_value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
