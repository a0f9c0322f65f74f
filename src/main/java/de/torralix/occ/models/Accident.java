/*
 * Data model for an accident report, mapped to and from JSON by Jackson. Instances compare field
 * by field and are restored from a parcel that carries the report as one JSON string. They are
 * assembled through a nested builder whose list setters append to the existing lists rather than
 * replace them.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unknown JSON keys are skipped, so extra fields in the input do not make parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Accident extends BaseModel {
    @JsonProperty("description")
    public String description;
    @JsonProperty("witnesses")
    public List<Person> witnesses;
    @JsonProperty("car")
    public Car car;
    @JsonProperty("involved_vehicles")
    public List<Vehicle> involvedVehicles;
    @JsonProperty("involved_things")
    public List<InvolvedThing> involvedThings;
    @JsonProperty("involved_walker")
    public List<Person> involvedWalker;
    @JsonProperty("car_damages")
    public List<Damage> carDamages;

    @Override
    public boolean equals(Object other){
        // Requires an exact class match, so a subclass instance is never equal to an Accident.
        if (other == null || !getClass().equals(other.getClass())) return false;
        Accident otherInstance = (Accident) other;
        // Each of the seven fields must be null on both sides or equal by its own equals. An empty
        // list and a null list therefore count as different.
        return (((this.description == null && otherInstance.description == null)
                || (this.description != null && this.description.equals(otherInstance.description)))
                && ((this.witnesses == null && otherInstance.witnesses == null)
                || (this.witnesses != null && this.witnesses.equals(otherInstance.witnesses)))
                && ((this.car == null && otherInstance.car == null)
                || (this.car != null && this.car.equals(otherInstance.car)))
                && ((this.involvedVehicles == null && otherInstance.involvedVehicles == null)
                || (this.involvedVehicles != null && this.involvedVehicles.equals(otherInstance.involvedVehicles)))
                && ((this.involvedThings == null && otherInstance.involvedThings == null)
                || (this.involvedThings != null && this.involvedThings.equals(otherInstance.involvedThings)))
                && ((this.involvedWalker == null && otherInstance.involvedWalker == null)
                || (this.involvedWalker != null && this.involvedWalker.equals(otherInstance.involvedWalker)))
                && ((this.carDamages == null && otherInstance.carDamages == null)
                || (this.carDamages != null && this.carDamages.equals(otherInstance.carDamages)))
        );
    }

    /**
     * Malformed JSON or a mapping failure returns null instead of throwing, so callers must check
     * the result.
     */
    public static Accident fromJSON(String json) {
        Accident accident = null;
        try {
            accident = getObjectMapper().readValue(json, Accident.class);
        } catch (IOException e) {
            //Invalid json, return null
        }
        return accident;
    }

    public static final Parcelable.Creator<Accident> CREATOR = new Parcelable.Creator<Accident>() {
        public Accident createFromParcel(Parcel in) {
            // Expects the parcel to hold the whole accident as a single JSON string. A null string
            // gives a null accident, and unparsable JSON also yields null through fromJSON.
            String json = in.readString();
            return json != null ? fromJSON(json) : null;
        }

        // Parcelable requires this for typed arrays; every slot starts as null.
        public Accident[] newArray(int size) {
            return new Accident[size];
        }
    };

    /**
     * Builds a single Accident in place. build hands out that same object, so builder calls made
     * afterwards still change it.
     */
    public static class Builder {
        private final Accident mInstance;

        public Builder(){
            mInstance = new Accident();
        }

        public Builder withDescription(String description){
            mInstance.description = description;
            return this;
        }

        public Builder withWitnesses(Person... witnesses){
            // The list is created on first use, so repeated calls accumulate. withWitnesses(a)
            // followed by withWitnesses(b, c) leaves three witnesses, and a call with no arguments
            // leaves an empty list rather than null.
            if(mInstance.witnesses == null){
                mInstance.witnesses = new ArrayList<>();
            }
            mInstance.witnesses.addAll(Arrays.asList(witnesses));
            return this;
        }

        public Builder withCar(Car car){
            mInstance.car = car;
            return this;
        }

        public Builder withInvolvedVehicles(Vehicle... involvedVehicles){
            // Same create-once, append-on-repeat behaviour as withWitnesses; the same holds for
            // the other list setters below.
            if(mInstance.involvedVehicles == null){
                mInstance.involvedVehicles = new ArrayList<>();
            }
            mInstance.involvedVehicles.addAll(Arrays.asList(involvedVehicles));
            return this;
        }

        public Builder withInvolvedThings(InvolvedThing... involvedThings){
            if(mInstance.involvedThings == null){
                mInstance.involvedThings = new ArrayList<>();
            }
            mInstance.involvedThings.addAll(Arrays.asList(involvedThings));
            return this;
        }

        public Builder withInvolvedWalker(Person... involvedWalker){
            if(mInstance.involvedWalker == null){
                mInstance.involvedWalker = new ArrayList<>();
            }
            mInstance.involvedWalker.addAll(Arrays.asList(involvedWalker));
            return this;
        }

        public Builder withCarDamages(Damage... carDamages){
            if(mInstance.carDamages == null){
                mInstance.carDamages = new ArrayList<>();
            }
            mInstance.carDamages.addAll(Arrays.asList(carDamages));
            return this;
        }

        public Accident build(){
            // Returns the live instance, not a copy.
            return mInstance;
        }

        @Override
        public String toString(){
            return "Accident builder";
        }
    }
}
