/*
 * Converts search order strings to enum constants and back; fromStringValue is the Jackson creator
 * and toString yields the lowercase string each constant stores.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumSearchOrder {
    DISTANCE("distance"),
    PRICE("price"),
    RELEVANCE("relevance");

    private final String value;

    EnumSearchOrder(String value) {
        this.value = value;
    }

    /**
     * The lookup is exact and case-sensitive: "price" gives PRICE, "Price" logs a warning and
     * returns null, and a null input returns null without logging.
     */
    @JsonCreator
    protected static EnumSearchOrder fromStringValue(String value) {
        EnumSearchOrder converted_value = null;

        if (value != null) {
            String typed_value = String.valueOf(value);
            if (typed_value.equals("distance")) {
                converted_value = DISTANCE;
            } else if (typed_value.equals("price")) {
                converted_value = PRICE;
            } else if (typed_value.equals("relevance")) {
                converted_value = RELEVANCE;
            } else {
                Log.w(EnumSearchOrder.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return converted_value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
