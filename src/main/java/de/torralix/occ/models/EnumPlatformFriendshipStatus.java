/*
 * Converts friendship status strings to enum constants and back. Each constant keeps its lowercase
 * wire string. fromStringValue, marked as the Jackson creator, picks the constant whose string
 * matches, and toString returns that string, so passing any constant's toString back to
 * fromStringValue gives the same constant.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumPlatformFriendshipStatus {
    PENDING("pending"),
    ACCEPTED("accepted"),
    REJECTED("rejected"),
    DELETED("deleted"),
    AUTO_ACCEPTED("auto_accepted");

    private final String value;

    EnumPlatformFriendshipStatus(String value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive: "rejected" gives REJECTED, but "Rejected" or "" logs a
     * warning and returns null. A null input returns null without logging.
     */
    @JsonCreator
    protected static EnumPlatformFriendshipStatus fromStringValue(String value) {
        EnumPlatformFriendshipStatus converted_value = null;

        if (value != null) {
            String typed_value = String.valueOf(value);
            if (typed_value.equals("pending")) {
                converted_value = PENDING;
            } else if (typed_value.equals("accepted")) {
                converted_value = ACCEPTED;
            } else if (typed_value.equals("rejected")) {
                converted_value = REJECTED;
            } else if (typed_value.equals("deleted")) {
                converted_value = DELETED;
            } else if (typed_value.equals("auto_accepted")) {
                converted_value = AUTO_ACCEPTED;
            } else {
                Log.w(EnumPlatformFriendshipStatus.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return converted_value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
