/*
 * Bundles the data needed to hand a car over at pickup: the car, its owner, the driver, a list of
 * damage strings and whether handover has started. It is parsed from JSON with fromJSON, rebuilt
 * from a Parcel by reading one string and passing it to fromJSON, or assembled field by field with
 * the nested Builder. equals walks the five fields in order and delegates to the nested models, so
 * an owner whose name differs makes the whole object unequal.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.List;

/**
 * Combines all information relevant for picking up the car
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryRecordRentalPickup extends BaseModel
{
    public static final Parcelable.Creator<DeliveryRecordRentalPickup> CREATOR = new Parcelable.Creator<DeliveryRecordRentalPickup>()
    {
        @Override
        public DeliveryRecordRentalPickup createFromParcel(Parcel in)
        {
            String json = in.readString();
            // A null parcel string returns null, and a string that fails to parse also yields null
            // through fromJSON.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public DeliveryRecordRentalPickup[] newArray(int size)
        {
            return new DeliveryRecordRentalPickup[size];
        }
    };
    @JsonProperty("car")
    public DeliveryRecordCarPickup car;
    @JsonProperty("owner")
    public DeliveryRecordOwner owner;
    @JsonProperty("driver")
    public DeliveryRecordDriver driver;
    @JsonProperty("damages")
    public List<String> damages;
    @JsonProperty("handover_started")
    public Boolean handoverStarted;

    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        // The getClass comparison rejects subclasses and null; each field pair matches when both
        // are null or the left one's equals accepts the right.
        if (other != null && this.getClass().equals(other.getClass()))
        {
            DeliveryRecordRentalPickup otherInstance = (DeliveryRecordRentalPickup) other;
            if (    ((this.car == null) && (otherInstance.car == null)) ||
                    ((this.car != null) && (this.car.equals(otherInstance.car)))       )
            {
                if(     ((this.owner == null) && (otherInstance.owner == null)) ||
                        ((this.owner != null) && (this.owner.equals(otherInstance.owner)))   )
                {
                    if(     ((this.driver == null) && (otherInstance.driver == null)) ||
                            ((this.driver != null) && (this.driver.equals(otherInstance.driver)))   )
                    {
                        // List.equals compares element by element in order, so ["scratch","dent"]
                        // differs from ["dent","scratch"].
                        if(     ((this.damages == null) && (otherInstance.damages == null)) ||
                                ((this.damages != null) && (this.damages.equals(otherInstance.damages)))   )
                        {
                            // Boxed Boolean, so it is null when the key is missing; null equals
                            // only null, and Boolean.FALSE does not match a null value.
                            if(     ((this.handoverStarted == null) && (otherInstance.handoverStarted == null)) ||
                                    ((this.handoverStarted != null) && (this.handoverStarted.equals(otherInstance.handoverStarted)))   )
                            {
                                result = true;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public static DeliveryRecordRentalPickup fromJSON(String json)
    {
        DeliveryRecordRentalPickup instance = null;
        try {
            // Keys not mapped to a field are ignored per the class annotation; IOException is
            // caught and the method returns null.
            instance = getObjectMapper().readValue(json, DeliveryRecordRentalPickup.class);
        } catch (IOException ignored) {}
        return instance;
    }

    public static class Builder
    {
        /**
         * Shared by every with-call; build hands back this same object, so reusing the builder
         * changes records it has already returned.
         */
        private final DeliveryRecordRentalPickup mInstance;

        public Builder()
        {
            mInstance = new DeliveryRecordRentalPickup();
        }

        public Builder withCar(DeliveryRecordCarPickup deliveryRecordCarPickup)
        {
            mInstance.car = deliveryRecordCarPickup;
            return this;
        }

        public Builder withOwner(DeliveryRecordOwner deliveryRecordOwner)
        {
            mInstance.owner = deliveryRecordOwner;
            return this;
        }

        public Builder withDriver(DeliveryRecordDriver deliveryRecordDriver)
        {
            mInstance.driver = deliveryRecordDriver;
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

        public DeliveryRecordRentalPickup build()
        {
            return mInstance;
        }

        @Override
        public String toString()
        {
            return "DeliveryRecordRentalPickup builder";
        }
    }
}
