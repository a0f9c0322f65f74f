/*
 * Holds the five unread counts that Jackson reads from a JSON object through BaseModel's mapper,
 * ignoring keys it does not know. The Parcelable creator rebuilds an instance from one JSON
 * string, so the parcel form and fromJSON share the same rules. A failed parse yields null, not an
 * exception. equals compares the five counts field by field.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

/**
 * The unread part of UserEventStatusCounts. Counts are boxed Integers, so a key missing from the
 * JSON leaves null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnreadItemCounts extends BaseModel {

    /**
     * The creator expects the parcel to carry the whole object as one JSON string, read with a
     * single readString.
     */
    public static final Parcelable.Creator<UnreadItemCounts> CREATOR = new Parcelable.Creator<UnreadItemCounts>() {
        public UnreadItemCounts createFromParcel(Parcel in) {
            String json = in.readString();
            // A null string in the parcel gives a null object without parsing.
            return json != null ? UnreadItemCounts.fromJSON(json) : null;
        }

        public UnreadItemCounts[] newArray(int size) {
            return new UnreadItemCounts[size];
        }
    };

    @JsonProperty("messages")
    public Integer messages;
    @JsonProperty("offers")
    public Integer offers;
    @JsonProperty("rentals")
    public Integer rentals;
    @JsonProperty("requests")
    public Integer requests;
    @JsonProperty("notifications")
    public Integer notifications;

    /**
     * Returns null rather than throwing when parsing fails.
     */
    public static UnreadItemCounts fromJSON(String json) {
        UnreadItemCounts instance;
        try {
            // Jackson's parse and mapping errors are IOExceptions, so malformed JSON lands in the
            // catch below.
            instance = getObjectMapper().readValue(json, UnreadItemCounts.class);
        } catch (IOException e) {
            instance = null;
        }
        return instance;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Exact class equality means a subclass instance is never equal to this one, which keeps
        // equals symmetric.
        if (!getClass().equals(obj.getClass())) return false;
        UnreadItemCounts other = (UnreadItemCounts) obj;

        // Each pair matches when both are null or both hold equal values. For example, messages 3
        // and 3 match, but null and 0 do not.
        return ((this.messages == null && other.messages == null) || (this.messages != null && this.messages.equals(other.messages))) &&
                ((this.offers == null && other.offers == null) || (this.offers != null && this.offers.equals(other.offers))) &&
                ((this.rentals == null && other.rentals == null) || (this.rentals != null && this.rentals.equals(other.rentals))) &&
                ((this.requests == null && other.requests == null) || (this.requests != null && this.requests.equals(other.requests))) &&
                ((this.notifications == null && other.notifications == null) || (this.notifications != null && this.notifications.equals(other.notifications)));
    }
}
