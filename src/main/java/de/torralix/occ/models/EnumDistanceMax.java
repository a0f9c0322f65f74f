/*
 * Maps float values onto nine distance limits, from 0.5 through 200, for Jackson via
 * fromStringValue; toString writes the value back in Float's text form.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumDistanceMax {
    M_500(0.5f),
    KM_1(1.f),
    KM_2(2.f),
    KM_5(5.f),
    KM_10(10.f),
    KM_20(20.f),
    KM_50(50.f),
    KM_100(100.f),
    KM_200(200.f);

    private final Float value;

    EnumDistanceMax(Float value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumDistanceMax fromStringValue(String value) {
        EnumDistanceMax ret_value = null;

        if (value != null) {
            // Float.valueOf accepts any decimal spelling, so "0.5", ".5" and "5e-1" all give 0.5f
            // and M_500, while non-numeric text throws NumberFormatException.
            Float typed_value = Float.valueOf(value);

            // Float.equals compares exact values, so anything between the listed limits, such as
            // 1.5 or 0.49, matches no branch and ends in the logged null.
            if (typed_value.equals(0.5f)) {
                ret_value = M_500;
            } else if (typed_value.equals(1.f)) {
                ret_value = KM_1;
            } else if (typed_value.equals(2.f)) {
                ret_value = KM_2;
            } else if (typed_value.equals(5.f)) {
                ret_value = KM_5;
            } else if (typed_value.equals(10.f)) {
                ret_value = KM_10;
            } else if (typed_value.equals(20.f)) {
                ret_value = KM_20;
            } else if (typed_value.equals(50.f)) {
                ret_value = KM_50;
            } else if (typed_value.equals(100.f)) {
                ret_value = KM_100;
            } else if (typed_value.equals(200.f)) {
                ret_value = KM_200;
            } else {
                Log.w(EnumDistanceMax.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return ret_value;
    }

    /**
     * Float.toString adds a fractional part here: KM_1 prints as "1.0" and KM_200 as "200.0".
     */
    public String toString() {
        return (value == null) ? "" : value.toString();
    }

}
