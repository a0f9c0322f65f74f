/*
 * Mirrors the event status structure with count types: an unread group and an important group,
 * read from the JSON keys unread and important. fromJSON parses a string, the Parcelable creator
 * delegates to it with a string read from the parcel, and the builder fills one instance in place.
 * Equality is field by field over both groups, using UnreadItemCounts.equals and
 * ImportantItemCounts.equals.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Keys beyond unread and important are dropped during parsing rather than raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UserEventStatusCounts extends BaseModel {

    @JsonProperty("unread")
    public UnreadItemCounts unread;
    @JsonProperty("important")
    public ImportantItemCounts important;

    /**
     * Parse errors surface as null rather than as an exception, so callers that skip a null check
     * fail later with a NullPointerException.
     */
    public static UserEventStatusCounts fromJSON(String json) {
        UserEventStatusCounts result = null;
        try {
            result =  getObjectMapper().readValue(json, UserEventStatusCounts.class);
        } catch (IOException e) {
            // unparsable JSON yields null
        }
        return result;
    }

    // Parcelable
    public static final Parcelable.Creator<UserEventStatusCounts> CREATOR = new Parcelable.Creator<UserEventStatusCounts>() {
        @Override
        public UserEventStatusCounts createFromParcel(Parcel in) {
            String json = in.readString();
            // Parsing goes through fromJSON, so a parcel holding malformed JSON yields null just
            // as a null string does.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public UserEventStatusCounts[] newArray(int size) {
            return new UserEventStatusCounts[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        // A null argument or any other runtime class returns false before any field is read.
        if (o != null && getClass().equals(o.getClass())) {
            UserEventStatusCounts inst = (UserEventStatusCounts)o;
            // Both groups being null counts as equal. For example, an empty builder result equals
            // another empty builder result.
            if ((unread == null && inst.unread == null || unread != null && unread.equals(inst.unread)) &&
                (important == null && inst.important == null || important != null && important.equals(inst.important))) {
                equals = true;
            }
        }
        return equals;
    }

    /**
     * Each builder owns exactly one instance, created in its constructor. Reusing a builder after
     * build keeps changing the object already returned.
     */
    public static class Builder {

        private final UserEventStatusCounts mInstance;

        public Builder() {
            mInstance = new UserEventStatusCounts();
        }

        public Builder withUnread(UnreadItemCounts unread) {
            mInstance.unread = unread;
            return this;
        }

        public Builder withImportant(ImportantItemCounts important) {
            mInstance.important = important;
            return this;
        }

        /**
         * No validation is done, so a result may have either group or both groups null.
         */
        public UserEventStatusCounts build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "UserEventStatusCounts builder";
        }

    }

}
