/*
 * Carries an id, a name and a relevance string parsed from JSON. The parcel creator reads a JSON
 * string and hands it to fromJSON, which returns null when reading fails. The Builder fills the
 * fields by hand, and equals compares all three.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Extra keys in the JSON are dropped rather than failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Interest extends BaseModel {

    public static final Parcelable.Creator<Interest> CREATOR = new Parcelable.Creator<Interest>() {
        @Override
        public Interest createFromParcel(Parcel parcel) {
            String json = parcel.readString();
            // A null string in the parcel short-circuits to a null Interest.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public Interest[] newArray(int size) {
            return new Interest[size];
        }
    };

    @JsonProperty("id")
    public Integer id;
    @JsonProperty("name")
    public String name;
    @JsonProperty("relevance")
    public String relevance;

    public static class Builder {
        /**
         * build returns this object as is, so one builder yields one shared Interest.
         */
        private final Interest mInstance = new Interest();

        public Builder()
        {
        }
        public Builder withId(Integer id) {
            mInstance.id = id;
            return this;
        }
        public Builder withName(String name) {
            mInstance.name = name;
            return this;
        }
        public Builder withRelevance(String relevance) {
            mInstance.relevance = relevance;
            return this;
        }

        public Interest build() {
            return mInstance;
        }

        public String toString()
        {
            return "Interest builder";
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj != null && this.getClass().equals(obj.getClass()))) {
            return false;
        }
        final Interest that = (Interest) obj;

        // Integer.equals compares values, so two ids of 1000 match even as separate boxed objects.
        // A null id matches only another null id.
        return (
            (this.id == null && that.id == null || this.id != null && this.id.equals(that.id))
            && (this.name == null && that.name == null || this.name != null && this.name.equals(that.name))
            && (this.relevance == null && that.relevance == null || this.relevance != null && this.relevance.equals(that.relevance))
        );
    }
    public static Interest fromJSON(String json) {
        try {
            // Malformed input gives null here instead of an exception.
            return BaseModel.getObjectMapper().readValue(json, Interest.class);
        } catch (IOException e) {
            return null;
        }
    }
}
