/*
 * Maps lowercase strings naming a spot on a vehicle onto eighteen positions. Six lie around the
 * front and back, then three each belong to the right, left, bottom and top views. Jackson creates
 * constants through fromStringValue, and toString returns the same string, so BOTTOM_CENTER reads
 * from and writes as "bottom_center".
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumDamagePosition {
    FRONT("front"),
    FRONT_RIGHT("front_right"),
    FRONT_LEFT("front_left"),
    BACK("back"),
    BACK_RIGHT("back_right"),
    BACK_LEFT("back_left"),

    // Right View
    RIGHT_FRONT("right_front"),
    RIGHT_BACK("right_back"),
    RIGHT_CENTER("right_center"),

    // Left View
    LEFT_FRONT("left_front"),
    LEFT_BACK("left_back"),
    LEFT_CENTER("left_center"),

    // Bottom View
    BOTTOM_FRONT("bottom_front"),
    BOTTOM_CENTER("bottom_center"),
    BOTTOM_BACK("bottom_back"),

    // Top View
    TOP_FRONT("top_front"),
    TOP_CENTER("top_center"),
    TOP_BACK("top_back");

    private final String value;

    EnumDamagePosition(String value) {
        this.value = value;
    }

    @JsonCreator
    protected static EnumDamagePosition fromStringValue(String value) {
        EnumDamagePosition ret_value = null;

        if (value != null) {
            // String.valueOf returns the non-null string unchanged, so the chain below compares
            // exact, case-sensitive text.
            String typed_value = String.valueOf(value);

            // The chain tests back positions before front ones, unlike the declaration order; each
            // test is an exact match, so the order does not change the result, but a new constant
            // needs its own branch here as well as a declaration above.
            if (typed_value.equals("back")) {
                ret_value = BACK;
            } else if (typed_value.equals("back_right")) {
                ret_value = BACK_RIGHT;
            } else if (typed_value.equals("back_left")) {
                ret_value = BACK_LEFT;
            } else if (typed_value.equals("front")) {
                ret_value = FRONT;
            } else if (typed_value.equals("front_right")) {
                ret_value = FRONT_RIGHT;
            } else if (typed_value.equals("front_left")) {
                ret_value = FRONT_LEFT;
            } else if (typed_value.equals("right_front")) {
                ret_value = RIGHT_FRONT;
            } else if (typed_value.equals("right_back")) {
                ret_value = RIGHT_BACK;
            } else if (typed_value.equals("right_center")) {
                ret_value = RIGHT_CENTER;
            } else if (typed_value.equals("left_front")) {
                ret_value = LEFT_FRONT;
            } else if (typed_value.equals("left_back")) {
                ret_value = LEFT_BACK;
            } else if (typed_value.equals("left_center")) {
                ret_value = LEFT_CENTER;
            } else if (typed_value.equals("bottom_front")) {
                ret_value = BOTTOM_FRONT;
            } else if (typed_value.equals("bottom_center")) {
                ret_value = BOTTOM_CENTER;
            } else if (typed_value.equals("bottom_back")) {
                ret_value = BOTTOM_BACK;
            } else if (typed_value.equals("top_front")) {
                ret_value = TOP_FRONT;
            } else if (typed_value.equals("top_center")) {
                ret_value = TOP_CENTER;
            } else if (typed_value.equals("top_back")) {
                ret_value = TOP_BACK;
            } else {
                // Unmatched text, e.g. "Front" or "front-left", is logged and leaves the result
                // null; null input skips the chain and returns null without a log entry.
                Log.w(EnumDamagePosition.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return ret_value;
    }

    /**
     * Returns the lowercase string rather than the constant name, e.g. "top_back" for TOP_BACK.
     */
    public String toString() {
        return (value == null) ? "" : value;
    }
}
