/*
 * Gives the models a shared Jackson mapper and a Parcelable implementation built on JSON:
 * writeToParcel stores toJSON() as one string, and the CREATORs of the subclasses shown here read
 * that string back through their fromJSON, which uses the same mapper. ThingType maps enum
 * constants to and from their wire strings.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

@SuppressWarnings({"unused","WeakerAccess"})
public abstract class BaseModel implements Parcelable {

    // Built lazily by getObjectMapper; the synchronized getter makes concurrent first calls share
    // one instance.
    private static ObjectMapper mObjectMapper = null;

    public synchronized static ObjectMapper getObjectMapper() {

        if (mObjectMapper == null) {

            mObjectMapper = new ObjectMapper();

            mObjectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
            mObjectMapper.configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true);
            // An unrecognised enum string becomes null instead of failing the whole parse.
            mObjectMapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
            // Visibility NONE disables auto-detection of fields and accessors, so only explicitly
            // annotated members, such as @JsonProperty fields, are read or written.
            mObjectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        }

        return mObjectMapper;
    }

    /**
     * Returns the object as a JSON string
     *
     * @return JSON string
     */
    public String toJSON() {

        // On failure this marker goes into the parcel, so the reading side's fromJSON cannot parse
        // it and returns null.
        String out = "[-- Failed to serialize --]";

        try {
            out = getObjectMapper().writeValueAsString(this);
        }
        catch (JsonProcessingException e) {
            // Do nothing
        }

        return out;
    }

    /**
     * Returns the object as a string (JSON)
     *
     * @return JSON string
     */
    @Override
    public String toString() {
        return "-- " + this.getClass().getSimpleName() + " -- \n" + this.toJSON();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.toJSON());
    }

    /**
     * Available Thing types
     */
    public enum ThingType {
        UNKNOWN(""),
        REQUEST("Request"),
        OFFER("Offer"),
        RENTAL("Rental"),
        SECONDARY_DRIVER_INVITATION("SecondaryDriverInvitation"),
        MESSAGE("Message"),
        USER_RATING("UserRating"),
        CAR_RATING("CarRating"),
        USER("User"),
        CAR("Car"),
        CMS_DOCUMENT("CmsDocument"),
        PLATFORM_FRIENDSHIP("PlatformFriendship");

        private final String thingType;

        ThingType(final String thingType) {
            this.thingType = thingType;
        }

        /**
         * Exact, case-sensitive linear search; null or unmatched input logs a warning and returns
         * UNKNOWN.
         */
        public static ThingType create(final String thingType) {

            for (ThingType tt : values()) {

                if (tt.thingType.equals(thingType)) {
                    return tt;
                }
            }

            Log.w("ThingType", "Unknown type: " + thingType);

            return UNKNOWN;
        }

        /**
         * Reverse of create, overloading the enum's built-in valueOf(String) by parameter type;
         * null is treated as UNKNOWN.
         */
        public static String valueOf(final ThingType thingType) {
            return (thingType == null ? ThingType.UNKNOWN : thingType).thingType;
        }
    }
}
