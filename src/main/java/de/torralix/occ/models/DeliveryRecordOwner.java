/*
 * Holds an owner's name read from JSON, and rebuilds it from an Android Parcel by reading one
 * string and parsing it with fromJSON. Instances come from fromJSON, the Parcel creator or the
 * Builder, and two owners are equal when their names match, with two null names counting as equal.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Contains the owner record information for the delivery process
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryRecordOwner extends BaseModel
{
    public static final Parcelable.Creator<DeliveryRecordOwner> CREATOR = new Parcelable.Creator<DeliveryRecordOwner>()
    {
        @Override
        public DeliveryRecordOwner createFromParcel(Parcel in)
        {
            // A null string from the parcel yields a null owner without any parse attempt.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public DeliveryRecordOwner[] newArray(int size)
        {
            return new DeliveryRecordOwner[size];
        }
    };
    @JsonProperty("name")
    public String name;

    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        // Requires the exact same class, so a subclass instance never equals a
        // DeliveryRecordOwner, and null is rejected here.
        if (other != null && this.getClass().equals(other.getClass()))
        {
            DeliveryRecordOwner otherInstance = (DeliveryRecordOwner) other;
            if (    ((this.name == null) && (otherInstance.name == null)) ||
                    ((this.name != null) && (this.name.equals(otherInstance.name))))
            {
                result = true;
            }
        }
        return result;
    }

    public static DeliveryRecordOwner fromJSON(String json)
    {
        DeliveryRecordOwner instance = null;
        try {
            // Unknown JSON keys are skipped because of the class annotation; malformed input
            // throws IOException, which is swallowed so the method returns null.
            instance = getObjectMapper().readValue(json, DeliveryRecordOwner.class);
        } catch (IOException ignored) {}
        return instance;
    }

    public static class Builder
    {
        private final DeliveryRecordOwner mInstance;

        public Builder()
        {
            mInstance = new DeliveryRecordOwner();
        }

        public Builder withName(String name)
        {
            mInstance.name = name;
            return this;
        }

        public DeliveryRecordOwner build()
        {
            return mInstance;
        }

        @Override
        public String toString()
        {
            return "DeliveryRecordOwner builder";
        }
    }
}
