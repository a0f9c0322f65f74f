/*
 * Field-less model: Jackson reads it from any JSON object, skipping every key, and its Parcel
 * creator reads nothing and returns a new empty instance.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmptyThing extends BaseModel {

    /**
     * The argument is ignored.
     */
    public EmptyThing(String nothing) {}
    public EmptyThing() {}

    public static final Parcelable.Creator<EmptyThing> CREATOR
            = new Parcelable.Creator<EmptyThing>() {
        public EmptyThing createFromParcel(Parcel in) {
            return new EmptyThing();
        }

        public EmptyThing[] newArray(int size) {
            return new EmptyThing[size];
        }
    };
}
