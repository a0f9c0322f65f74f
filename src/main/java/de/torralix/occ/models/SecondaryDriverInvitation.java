/*
 * Holds one secondary-driver invitation: its id, state, creation time, abilities, the invited user
 * and a linked object whose concrete class is chosen at parse time. During fromJSON the value of
 * the sibling key thing_type picks which of the listed model classes the thing object becomes, and
 * setThingType is the setter bound to that same key. The Builder sets every field directly, and
 * CREATOR rebuilds an instance from a JSON string in a parcel.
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
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SecondaryDriverInvitation
        extends BaseModel {
    @JsonProperty("id")
    public Integer id;
    @JsonProperty("state")
    public String state;
    @JsonProperty("created_at")
    public Calendar createdAt;
    /**
     * Holds a ThingType rather than the raw string: setThingType converts through
     * ThingType.create, while withThingType stores the given value as is.
     */
    public BaseModel.ThingType thingType;
    @JsonProperty("abilities")
    public List<String> abilities;
    @JsonProperty("user")
    public User user;
    /**
     * EXTERNAL_PROPERTY means the type id is read from thing_type beside thing, not from inside
     * the thing object, and NAME means the id is matched against the type names of the classes
     * listed below. When the id is absent or matches none of them, the object is parsed as
     * EmptyThing instead of failing.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
            property = "thing_type",
            defaultImpl = EmptyThing.class
    )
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
    @JsonProperty("thing")
    public BaseModel thing;

    /**
     * Converts the raw thing_type string through ThingType.create, whose handling of unknown or
     * null strings decides what thingType ends up as.
     */
    @JsonProperty("thing_type")
    protected void setThingType(String thingType)
    {
        this.thingType = BaseModel.ThingType.create(thingType);
    }

    /**
     * Each with-method writes one field of a single shared instance and returns this; build
     * returns that instance itself.
     */
    public static class Builder {
        private final SecondaryDriverInvitation mInstance;

        public Builder() {
            mInstance = new SecondaryDriverInvitation();
        }

        public Builder withId(Integer id)
        {
            mInstance.id = id;
            return this;
        }

        public Builder withState(String state)
        {
            mInstance.state = state;
            return this;
        }

        public Builder withCreatedAt(Calendar createdAt)
        {
            mInstance.createdAt = createdAt;
            return this;
        }

        public Builder withThingType(BaseModel.ThingType thingType)
        {
            mInstance.thingType = thingType;
            return this;
        }

        public Builder withAbilities(List<String> abilities)
        {
            mInstance.abilities = abilities;
            return this;
        }

        public Builder withUser(User user)
        {
            mInstance.user = user;
            return this;
        }

        /**
         * Sets only thing; thingType is left untouched, so a built invitation keeps whatever
         * withThingType set, even when it does not describe the class of thing.
         */
        public Builder withThing(BaseModel thing)
        {
            mInstance.thing = thing;
            return this;
        }

        public SecondaryDriverInvitation build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "SecondaryDriverInvitation builder";
        }
    }

    /**
     * Equal only for an instance of exactly this class with every field matching, null against
     * null or through the field's own equals; thing is compared through the equals of its concrete
     * class as chosen at parse time.
     */
    @Override
    public boolean equals(Object other)
    {
        if ((other == null) || !getClass().equals(other.getClass())) {
            return false;
        }
        SecondaryDriverInvitation otherInstance = (SecondaryDriverInvitation) other;
        return true
            && ((id == null && otherInstance.id == null) || id != null && id.equals(otherInstance.id))
            && ((state == null && otherInstance.state == null) || state != null && state.equals(otherInstance.state))
            && ((createdAt == null && otherInstance.createdAt == null) || createdAt != null && createdAt.equals(otherInstance.createdAt))
            && ((thingType == null && otherInstance.thingType == null) || thingType != null && thingType.equals(otherInstance.thingType))
            && ((abilities == null && otherInstance.abilities == null) || abilities != null && abilities.equals(otherInstance.abilities))
            && ((user == null && otherInstance.user == null) || user != null && user.equals(otherInstance.user))
            && ((thing == null && otherInstance.thing == null) || thing != null && thing.equals(otherInstance.thing));
    }

    /**
     * Returns null if parsing throws an IOException, which includes a malformed thing object.
     */
    public static SecondaryDriverInvitation fromJSON(String data) {
        SecondaryDriverInvitation result = null;
        try {
            result = getObjectMapper().readValue(data, SecondaryDriverInvitation.class);
        } catch (IOException ex) {

        }
        return result;
    }

    public static final Parcelable.Creator<SecondaryDriverInvitation> CREATOR = new Parcelable.Creator<SecondaryDriverInvitation>() {
        @Override
        public SecondaryDriverInvitation createFromParcel(Parcel in) {
            // Null parcel text yields null; otherwise the result is fromJSON's, null on a failed
            // parse.
            String data = in.readString();
            return data != null ? fromJSON(data) : null;
        }

        @Override
        public SecondaryDriverInvitation[] newArray(int size) {
            return new SecondaryDriverInvitation[size];
        }
    };
}
