/*
 * Converts the friendship source string, "platform" or "facebook", to an enum constant and back;
 * fromStringValue serves as the Jackson creator and toString returns the stored string.
 */
package de.torralix.occ.models;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum EnumPlatformFriendshipVia {
    PLATFORM("platform"),
    FACEBOOK("facebook");

    private final String value;

    EnumPlatformFriendshipVia(String value) {
        this.value = value;
    }

    /**
     * Unknown or differently cased input, such as "Facebook", logs a warning and yields null,
     * while a null input yields null without a log entry.
     */
    @JsonCreator
    protected static EnumPlatformFriendshipVia fromStringValue(String value) {
        EnumPlatformFriendshipVia converted_value = null;

        if (value != null) {
            String typed_value = String.valueOf(value);
            if (typed_value.equals("platform")) {
                converted_value = PLATFORM;
            } else if (typed_value.equals("facebook")) {
                converted_value = FACEBOOK;
            } else {
                Log.w(EnumPlatformFriendshipVia.class.getSimpleName(), "Invalid enum value \"" + value + "\"");
            }
        }

        return converted_value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
