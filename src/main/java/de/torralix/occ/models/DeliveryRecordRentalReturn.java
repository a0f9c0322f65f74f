/*
 * Bundles what is needed at car return: the car, a list of damage strings and whether handover has
 * started. Unlike DeliveryRecordRentalPickup it carries no owner or driver. It is built by
 * fromJSON, by the Parcel creator, which reads one string and parses it, or by the nested Builder,
 * and two instances are equal when all three fields match null-safely.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.List;

/**
 * Combines all information relevant for returning the car
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryRecordRentalReturn extends BaseModel
{
    public static final Parcelable.Creator<DeliveryRecordRentalReturn> CREATOR = new Parcelable.Creator<DeliveryRecordRentalReturn>()
    {
        @Override
        public DeliveryRecordRentalReturn createFromParcel(Parcel in)
        {
            String json = in.readString();
            // A null string yields null; unparseable JSON also ends in null via fromJSON.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public DeliveryRecordRentalReturn[] newArray(int size)
        {
            return new DeliveryRecordRentalReturn[size];
        }
    };
    @JsonProperty("car")
    public DeliveryRecordCarReturn car;
    @JsonProperty("damages")
    public List<String> damages;
    @JsonProperty("handover_started")
    public Boolean handoverStarted;

    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        // Exact class match required; fields are compared as car, damages, handoverStarted,
        // stopping at the first mismatch, with null matching only null.
        if (other != null && this.getClass().equals(other.getClass()))
        {
            DeliveryRecordRentalReturn otherInstance = (DeliveryRecordRentalReturn) other;
            if (    ((this.car == null) && (otherInstance.car == null)) ||
                    ((this.car != null) && (this.car.equals(otherInstance.car)))       )
            {
                // Order matters: two damage lists with the same entries in different order are
                // unequal.
                if(     ((this.damages == null) && (otherInstance.damages == null)) ||
                        ((this.damages != null) && (this.damages.equals(otherInstance.damages)))   )
                {
                    if(     ((this.handoverStarted == null) && (otherInstance.handoverStarted == null)) ||
                            ((this.handoverStarted != null) && (this.handoverStarted.equals(otherInstance.handoverStarted)))   )
                    {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public static DeliveryRecordRentalReturn fromJSON(String json)
    {
        DeliveryRecordRentalReturn instance = null;
        try {
            // Ignores unknown keys; an IOException is swallowed and null is returned.
            instance = getObjectMapper().readValue(json, DeliveryRecordRentalReturn.class);
        } catch (IOException ignored) {}
        return instance;
    }

    public static class Builder
    {
        /**
         * build returns this single instance, so with-calls made after build still change the
         * returned object.
         */
        private final DeliveryRecordRentalReturn mInstance;

        public Builder()
        {
            mInstance = new DeliveryRecordRentalReturn();
        }

        public Builder withCar(DeliveryRecordCarReturn car)
        {
            // Stores the reference as given; a null car stays unset and then equals only another
            // null car.
            mInstance.car = car;
            return this;
        }

        public Builder withDamages(List<String> damages)
        {
            mInstance.damages = damages;
            return this;
        }

        public Builder withHandoverStarted(Boolean handoverStarted)
        {
            mInstance.handoverStarted = handoverStarted;
            return this;
        }

        public DeliveryRecordRentalReturn build()
        {
            return mInstance;
        }

        @Override
        public String toString()
        {
            return "DeliveryRecordRentalReturn builder";
        }
    }
}
