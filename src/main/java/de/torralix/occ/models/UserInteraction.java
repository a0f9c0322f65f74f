/*
 * Maps one interaction record from JSON into public fields, with a builder for assembling
 * instances in code and a field-by-field equals. Parcels carry the record as a JSON string:
 * CREATOR reads that string and hands it to fromJSON, so a parcel holding unparseable JSON yields
 * null rather than an exception. The polymorphic thing field gets its concrete class from a
 * sibling thing_type key, and setThingType is bound to that same key to fill thingType.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.IOException;
import java.util.Calendar;

/**
 * Unknown JSON keys are skipped instead of failing the parse, so extra fields in a payload do not
 * make fromJSON return null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInteraction extends BaseModel {
    public static final Parcelable.Creator<UserInteraction> CREATOR =
            new Parcelable.Creator<UserInteraction>() {
                @Override
                public UserInteraction createFromParcel(Parcel in) {
                    // The parcel is expected to hold the whole record as one JSON string; a null
                    // string is never passed to the mapper and gives a null element.
                    String json = in.readString();
                    if (json != null) {
                        return UserInteraction.fromJSON(json);
                    }
                    return null;
                }

                @Override
                public UserInteraction[] newArray(int size) {
                    return new UserInteraction[size];
                }
            };

    @JsonProperty("id")
    public Integer id;
    @JsonProperty("created_at")
    public Calendar createdAt;
    @JsonProperty("role")
    public String role;
    @JsonProperty("seen_in_stream")
    public Boolean seenInStream;
    @JsonProperty("hidden_in_home")
    public Boolean hiddenInHome;
    @JsonProperty("initiator")
    public User initiator;
    @JsonProperty("partner")
    public User partner;
    @JsonProperty("hideable")
    public Boolean hideable;
    @JsonProperty("action")
    public String action;
    @JsonProperty("car_id")
    public Integer carId;
    /**
     * Jackson picks the class for thing from the thing_type key beside it in the same JSON object
     * (EXTERNAL_PROPERTY) and matches it against the type names of the listed subtypes; when the
     * type name is missing or matches none of them, EmptyThing is built instead of failing the
     * parse.
     */
    @JsonProperty("thing")
    @JsonSubTypes({
            @JsonSubTypes.Type(Request.class),
            @JsonSubTypes.Type(Offer.class),
            @JsonSubTypes.Type(Rental.class),
            @JsonSubTypes.Type(SecondaryDriverInvitation.class),
            @JsonSubTypes.Type(Message.class),
            @JsonSubTypes.Type(UserRating.class),
            @JsonSubTypes.Type(CarRating.class),
            @JsonSubTypes.Type(User.class),
            @JsonSubTypes.Type(Car.class),
            @JsonSubTypes.Type(CmsDocument.class),
            @JsonSubTypes.Type(PlatformFriendship.class),
    })
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            defaultImpl = EmptyThing.class,
            include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
            property = "thing_type")
    public BaseModel thing;

    /**
     * Has no JSON mapping of its own; it is filled by setThingType from the raw thing_type string,
     * or by the builder.
     */
    public BaseModel.ThingType thingType;
    @JsonProperty("message")
    public String message;
    @JsonProperty("autoplay")
    public Boolean autoplay;
    @JsonProperty("notification_identifier")
    public String notificationIdentifier;

    /**
     * Shares the thing_type key that selects the class of thing, but converts the string through
     * ThingType.create instead of storing it raw; whatever create returns for an unrecognised
     * string is what ends up in thingType.
     */
    @JsonProperty("thing_type")
    protected void setThingType(String thingType) {
        this.thingType = ThingType.create(thingType);
    }

    /**
     * Each with method writes straight into one shared instance and returns the builder for
     * chaining. build hands back that same object, not a copy, so a with call after build still
     * changes the built value, and a second build returns the same reference.
     */
    public static class Builder {
        private final UserInteraction mInstance;

        public Builder() {
            mInstance = new UserInteraction();
        }

        public Builder withId(Integer id) {
            mInstance.id = id;
            return this;
        }

        public Builder withCreatedAt(Calendar createdAt) {
            mInstance.createdAt = createdAt;
            return this;
        }

        public Builder withRole(String role) {
            mInstance.role = role;
            return this;
        }

        public Builder withSeenInStream(Boolean seenInStream) {
            mInstance.seenInStream = seenInStream;
            return this;
        }

        public Builder withHiddenInHome(Boolean hiddenInHome) {
            mInstance.hiddenInHome = hiddenInHome;
            return this;
        }

        public Builder withInitiator(User initiator) {
            mInstance.initiator = initiator;
            return this;
        }

        public Builder withPartner(User partner) {
            mInstance.partner = partner;
            return this;
        }

        public Builder withHideable(Boolean hideable) {
            mInstance.hideable = hideable;
            return this;
        }

        public Builder withAction(String action) {
            mInstance.action = action;
            return this;
        }

        public Builder withCarId(Integer carId) {
            mInstance.carId = carId;
            return this;
        }

        /**
         * Set apart from withThing; nothing here checks that this type agrees with the class of
         * the object given there.
         */
        public Builder withThingType(ThingType thingType) {
            mInstance.thingType = thingType;
            return this;
        }

        public Builder withThing(BaseModel thing) {
            mInstance.thing = thing;
            return this;
        }

        public Builder withMessage(String message) {
            mInstance.message = message;
            return this;
        }

        public Builder withAutoplay(Boolean autoplay) {
            mInstance.autoplay = autoplay;
            return this;
        }

        public Builder withNotificationIdentifier(String notificationIdentifier) {
            mInstance.notificationIdentifier = notificationIdentifier;
            return this;
        }

        public UserInteraction build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "UserInteraction builder";
        }
    }

    /**
     * Only an object of exactly the same runtime class can be equal, so a subclass instance never
     * equals a plain UserInteraction. Each field is compared null-safely: both null counts as a
     * match, one null as a mismatch. createdAt uses Calendar.equals, which also compares time zone
     * and calendar settings, so the same instant held in two zones makes two records unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }

        UserInteraction other = (UserInteraction) o;
        return (this.id == null && other.id == null || this.id != null && this.id.equals(other.id)) &&
                (this.createdAt == null && other.createdAt == null || this.createdAt != null && this.createdAt.equals(other.createdAt)) &&
                (this.role == null && other.role == null || this.role != null && this.role.equals(other.role)) &&
                (this.seenInStream == null && other.seenInStream == null || this.seenInStream != null && this.seenInStream.equals(other.seenInStream)) &&
                (this.hiddenInHome == null && other.hiddenInHome == null || this.hiddenInHome != null && this.hiddenInHome.equals(other.hiddenInHome)) &&
                (this.initiator == null && other.initiator == null || this.initiator != null && this.initiator.equals(other.initiator)) &&
                (this.partner == null && other.partner == null || this.partner != null && this.partner.equals(other.partner)) &&
                (this.hideable == null && other.hideable == null || this.hideable != null && this.hideable.equals(other.hideable)) &&
                (this.action == null && other.action == null || this.action != null && this.action.equals(other.action)) &&
                (this.carId == null && other.carId == null || this.carId != null && this.carId.equals(other.carId)) &&
                (this.thingType == null && other.thingType == null || this.thingType != null && this.thingType.equals(other.thingType)) &&
                (this.thing == null && other.thing == null || this.thing != null && this.thing.equals(other.thing)) &&
                (this.message == null && other.message == null || this.message != null && this.message.equals(other.message)) &&
                (this.autoplay == null && other.autoplay == null || this.autoplay != null && this.autoplay.equals(other.autoplay)) &&
                (this.notificationIdentifier == null && other.notificationIdentifier == null || this.notificationIdentifier != null && this.notificationIdentifier.equals(other.notificationIdentifier));

    }

    /**
     * Any IOException from the mapper, Jackson's parse and mapping errors included, is swallowed
     * and turned into a null result, so callers must check for null; runtime exceptions still
     * propagate.
     */
    public static UserInteraction fromJSON(String jsonString) {
        UserInteraction object = null;
        try {
            object = getObjectMapper().readValue(jsonString, UserInteraction.class);
        } catch (IOException ignored) {
        }
        return object;
    }
}
