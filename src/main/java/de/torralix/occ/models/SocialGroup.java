/*
 * Holds a social group's id, title, description, tags, map position and two pictures, filled by
 * Jackson in fromJSON, rebuilt from a parcel's JSON string through CREATOR, or set field by field
 * through the Builder. equals compares all eight fields null-safely.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialGroup
        extends BaseModel {
    @JsonProperty("id")
    public Integer id;
    @JsonProperty("title")
    public String title;
    @JsonProperty("description")
    public String description;
    /**
     * Tags keep the order of the JSON array, and that order matters to equals.
     */
    @JsonProperty("tags")
    public List<String> tags;
    /**
     * Boxed Float, so a missing lat or lng stays null instead of reading as 0.0, which is itself a
     * valid coordinate.
     */
    @JsonProperty("lat")
    public Float lat;
    @JsonProperty("lng")
    public Float lng;
    /**
     * icon and background are separate Picture objects, each null when its key is missing.
     */
    @JsonProperty("icon")
    public Picture icon;
    @JsonProperty("background")
    public Picture background;

    /**
     * Every with-method sets one field of the instance made in the constructor and returns the
     * builder; build returns that instance without copying.
     */
    public static class Builder {
        private final SocialGroup mInstance;

        public Builder() {
            mInstance = new SocialGroup();
        }

        public Builder withId(Integer id)
        {
            mInstance.id = id;
            return this;
        }

        public Builder withTitle(String title)
        {
            mInstance.title = title;
            return this;
        }

        public Builder withDescription(String description)
        {
            mInstance.description = description;
            return this;
        }

        /**
         * Keeps the caller's list itself, so the group and the caller share it.
         */
        public Builder withTags(List<String> tags)
        {
            mInstance.tags = tags;
            return this;
        }

        public Builder withLat(Float lat)
        {
            mInstance.lat = lat;
            return this;
        }

        public Builder withLng(Float lng)
        {
            mInstance.lng = lng;
            return this;
        }

        public Builder withIcon(Picture icon)
        {
            mInstance.icon = icon;
            return this;
        }

        public Builder withBackground(Picture background)
        {
            mInstance.background = background;
            return this;
        }

        public SocialGroup build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "SocialGroup builder";
        }
    }

    /**
     * Float.equals compares bit patterns, so a lat of NaN matches NaN, while 0.0f and -0.0f do not
     * match; only an instance of exactly SocialGroup can be equal.
     */
    @Override
    public boolean equals(Object other)
    {
        if ((other == null) || !getClass().equals(other.getClass())) {
            return false;
        }
        SocialGroup otherInstance = (SocialGroup) other;
        return true
            && ((id == null && otherInstance.id == null) || id != null && id.equals(otherInstance.id))
            && ((title == null && otherInstance.title == null) || title != null && title.equals(otherInstance.title))
            && ((description == null && otherInstance.description == null) || description != null && description.equals(otherInstance.description))
            && ((tags == null && otherInstance.tags == null) || tags != null && tags.equals(otherInstance.tags))
            && ((lat == null && otherInstance.lat == null) || lat != null && lat.equals(otherInstance.lat))
            && ((lng == null && otherInstance.lng == null) || lng != null && lng.equals(otherInstance.lng))
            && ((icon == null && otherInstance.icon == null) || icon != null && icon.equals(otherInstance.icon))
            && ((background == null && otherInstance.background == null) || background != null && background.equals(otherInstance.background));
    }

    /**
     * Any IOException from reading, such as a non-number in lat, ends in a null result.
     */
    public static SocialGroup fromJSON(String data) {
        SocialGroup result = null;
        try {
            result = getObjectMapper().readValue(data, SocialGroup.class);
        } catch (IOException ex) {

        }
        return result;
    }

    public static final Parcelable.Creator<SocialGroup> CREATOR = new Parcelable.Creator<SocialGroup>() {
        @Override
        public SocialGroup createFromParcel(Parcel in) {
            String data = in.readString();
            // Null text gives null; other text goes through fromJSON.
            return data != null ? fromJSON(data) : null;
        }

        @Override
        public SocialGroup[] newArray(int size) {
            return new SocialGroup[size];
        }
    };
}
