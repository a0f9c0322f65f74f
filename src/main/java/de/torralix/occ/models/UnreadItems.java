/*
 * Holds five lists of UserInteraction, read by Jackson from a JSON object through BaseModel's
 * mapper, with unknown keys ignored. The Parcelable creator rebuilds an instance from one JSON
 * string using fromJSON, so any parse failure comes back as null. equals compares the five lists
 * pairwise, and List.equals makes that an ordered, element-by-element check.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.List;

/**
 * The unread part of UserEventStatus. Lists absent from the payload stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnreadItems extends BaseModel {

    /**
     * The creator expects the parcel to carry the whole object as one JSON string.
     */
    public static final Parcelable.Creator<UnreadItems> CREATOR = new Parcelable.Creator<UnreadItems>() {
        public UnreadItems createFromParcel(Parcel in) {
            String json = in.readString();
            // A null string in the parcel gives a null object without parsing.
            return json != null ? UnreadItems.fromJSON(json) : null;
        }

        public UnreadItems[] newArray(int size) {
            return new UnreadItems[size];
        }
    };

    @JsonProperty("messages")
    public List<UserInteraction> messages;
    @JsonProperty("offers")
    public List<UserInteraction> offers;
    @JsonProperty("rentals")
    public List<UserInteraction> rentals;
    @JsonProperty("requests")
    public List<UserInteraction> requests;
    @JsonProperty("notifications")
    public List<UserInteraction> notifications;

    /**
     * Returns null rather than throwing when parsing fails.
     */
    public static UnreadItems fromJSON(String json) {
        UnreadItems instance;
        try {
            // Each list element is mapped into a UserInteraction by the same mapper.
            instance = getObjectMapper().readValue(json, UnreadItems.class);
        } catch (IOException e) {
            instance = null;
        }
        return instance;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Exact class equality means a subclass instance is never equal to this one.
        if (!getClass().equals(obj.getClass())) return false;
        UnreadItems other = (UnreadItems) obj;

        // Lists match only when they have the same order and equal elements. For example, [a, b]
        // and [b, a] differ, and null differs from an empty list.
        return ((this.messages == null && other.messages == null) || (this.messages != null && this.messages.equals(other.messages))) &&
                ((this.offers == null && other.offers == null) || (this.offers != null && this.offers.equals(other.offers))) &&
                ((this.rentals == null && other.rentals == null) || (this.rentals != null && this.rentals.equals(other.rentals))) &&
                ((this.requests == null && other.requests == null) || (this.requests != null && this.requests.equals(other.requests))) &&
                ((this.notifications == null && other.notifications == null) || (this.notifications != null && this.notifications.equals(other.notifications)));
    }
}
