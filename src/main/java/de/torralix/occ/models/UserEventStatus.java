/*
 * Carries a user's event status as two nested groups, unread items and important items, parsed
 * from the JSON keys unread and important. The static parser turns failures into null, the
 * Parcelable creator rebuilds an instance by parsing a JSON string from the parcel, and the
 * builder assigns both groups on one instance. Equality depends on UnreadItems.equals and
 * ImportantItems.equals.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * Extra keys in the status JSON are skipped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class UserEventStatus extends BaseModel {

    @JsonProperty("unread")
    public UnreadItems unread;
    @JsonProperty("important")
    public ImportantItems important;

    /**
     * Any IOException from Jackson is swallowed and reported as a null result.
     */
    public static UserEventStatus fromJSON(String json) {
        UserEventStatus result = null;
        try {
            result =  getObjectMapper().readValue(json, UserEventStatus.class);
        } catch (IOException e) {
            // unparsable JSON yields null
        }
        return result;
    }

    // Parcelable
    public static final Parcelable.Creator<UserEventStatus> CREATOR = new Parcelable.Creator<UserEventStatus>() {
        @Override
        public UserEventStatus createFromParcel(Parcel in) {
            String json = in.readString();
            // A null string in the parcel gives null; otherwise the string is parsed in the same
            // way as fromJSON.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public UserEventStatus[] newArray(int size) {
            return new UserEventStatus[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        // The class must match exactly, so instanceof-compatible subclasses compare as unequal.
        if (o != null && getClass().equals(o.getClass())) {
            UserEventStatus inst = (UserEventStatus)o;
            // Both groups must be null together or equal by their own equals for the result to be
            // true.
            if ((unread == null && inst.unread == null || unread != null && unread.equals(inst.unread)) &&
                (important == null && inst.important == null || important != null && important.equals(inst.important))) {
                equals = true;
            }
        }
        return equals;
    }

    /**
     * Setters write into the single instance that build later returns; the builder keeps that
     * reference afterwards.
     */
    public static class Builder {

        private final UserEventStatus mInstance;

        public Builder() {
            mInstance = new UserEventStatus();
        }

        public Builder withUnread(UnreadItems unread) {
            mInstance.unread = unread;
            return this;
        }

        public Builder withImportant(ImportantItems important) {
            mInstance.important = important;
            return this;
        }

        public UserEventStatus build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "UserEventStatus builder";
        }

    }

}
