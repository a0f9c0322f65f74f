/*
 * Wraps a single kind string read from the JSON key "kind". The parcel creator, the Builder and
 * equals all work on that one field.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InvolvedThing extends BaseModel {

    public static final Parcelable.Creator<InvolvedThing> CREATOR = new Parcelable.Creator<InvolvedThing>() {
        @Override
        public InvolvedThing createFromParcel(Parcel parcel) {
            String json = parcel.readString();
            // fromJSON also returns null when the stored string fails to parse, so a parcel read
            // can yield null for either reason.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public InvolvedThing[] newArray(int size) {
            return new InvolvedThing[size];
        }
    };

    @JsonProperty("kind")
    public String kind;

    public static class Builder {
        /**
         * build returns this very object, so calling withKind after build alters what was already
         * built.
         */
        private final InvolvedThing mInstance = new InvolvedThing();

        public Builder()
        {
        }
        public Builder withKind(String kind) {
            mInstance.kind = kind;
            return this;
        }

        public InvolvedThing build() {
            return mInstance;
        }

        public String toString()
        {
            return "InvolvedThing builder";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj != null && this.getClass().equals(obj.getClass()))) {
            return false;
        }
        final InvolvedThing that = (InvolvedThing) obj;

        // Two instances are equal when both kinds are null or the strings match exactly, letter
        // case included.
        return (
            (this.kind == null && that.kind == null || this.kind != null && this.kind.equals(that.kind))
        );
    }
    public static InvolvedThing fromJSON(String json) {
        try {
            // An IOException from the mapper becomes a null result.
            return BaseModel.getObjectMapper().readValue(json, InvolvedThing.class);
        } catch (IOException e) {
            return null;
        }
    }
}
