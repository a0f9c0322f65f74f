/*
 * Jackson-mapped model of one social stream entry, whose polymorphic "thing" is deserialized into
 * a class chosen by the "thing_type" property. The Parcelable CREATOR rebuilds an instance by
 * reading a JSON string from the parcel and passing it to fromJSON. A Builder fills fields
 * directly, and equals compares all six fields with null handling.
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
 * One entry of the social stream (a new car or user nearby, a rating, a news document...).
 * Unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialInteraction extends BaseModel {

    public static final Parcelable.Creator<SocialInteraction> CREATOR = new Parcelable.Creator<SocialInteraction>() {
        @Override
        public SocialInteraction createFromParcel(Parcel in) {
            String json = in.readString();
            // A null string gives null, and text that cannot be mapped also gives null through
            // fromJSON.
            return json != null ? fromJSON(json) : null;
        }

        @Override
        public SocialInteraction[] newArray(int size) {
            return new SocialInteraction[size];
        }
    };

    @JsonProperty("id")
    public Integer id;
    @JsonProperty("kind")
    public String kind;
    @JsonProperty("created_at")
    public Calendar createdAt;
    @JsonProperty("updated_at")
    public Calendar updatedAt;
    /**
     * The class of thing is picked by the sibling "thing_type" property, as in UserInteraction.
     * A missing or unlisted type name yields EmptyThing.
     */
    @JsonProperty("thing")
    @JsonSubTypes({
            // Each listed class is matched by its Jackson type name, which is the unqualified
            // class name unless the class declares one with @JsonTypeName.
            @JsonSubTypes.Type(User.class),
            @JsonSubTypes.Type(Car.class),
            @JsonSubTypes.Type(UserRating.class),
            @JsonSubTypes.Type(CarRating.class),
            @JsonSubTypes.Type(CmsDocument.class),
    })
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            defaultImpl = EmptyThing.class,
            include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
            property = "thing_type")
    public BaseModel thing;

    /**
     * Filled by the thing_type setter below.
     */
    public BaseModel.ThingType thingType;

    @JsonProperty("thing_type")
    protected void setThingType(String thingType) {
        // Stores the ThingType made by ThingType.create from the raw name, not the raw string
        // itself.
        this.thingType = ThingType.create(thingType);
    }

    /**
     * Every with-call writes into one shared instance and build() returns that same instance, so
     * calling a with-method after build() changes the object already returned.
     */
    public static class Builder {
        private final SocialInteraction mInstance = new SocialInteraction();

        public Builder withId(Integer id) {
            mInstance.id = id;
            return this;
        }

        public Builder withKind(String kind) {
            mInstance.kind = kind;
            return this;
        }

        public Builder withCreatedAt(Calendar createdAt) {
            mInstance.createdAt = createdAt;
            return this;
        }

        public Builder withUpdatedAt(Calendar updatedAt) {
            mInstance.updatedAt = updatedAt;
            return this;
        }

        public Builder withThingType(ThingType thingType) {
            mInstance.thingType = thingType;
            return this;
        }

        public Builder withThing(BaseModel thing) {
            mInstance.thing = thing;
            return this;
        }

        public SocialInteraction build() {
            return mInstance;
        }

        @Override
        public String toString() {
            return "SocialInteraction builder";
        }
    }

    @Override
    public boolean equals(Object o) {
        // The runtime classes must match exactly, so an instance of a subclass is never equal to a
        // plain SocialInteraction.
        if (o == null || !this.getClass().equals(o.getClass())) {
            return false;
        }

        SocialInteraction other = (SocialInteraction) o;
        // Each field counts as equal when both sides are null or equals() holds; thing relies on
        // its own class's equals.
        return (this.id == null && other.id == null || this.id != null && this.id.equals(other.id)) &&
                (this.kind == null && other.kind == null || this.kind != null && this.kind.equals(other.kind)) &&
                (this.createdAt == null && other.createdAt == null || this.createdAt != null && this.createdAt.equals(other.createdAt)) &&
                (this.updatedAt == null && other.updatedAt == null || this.updatedAt != null && this.updatedAt.equals(other.updatedAt)) &&
                (this.thingType == null && other.thingType == null || this.thingType != null && this.thingType.equals(other.thingType)) &&
                (this.thing == null && other.thing == null || this.thing != null && this.thing.equals(other.thing));
    }

    /**
     * Returns null rather than throwing when the text cannot be read or mapped to this class.
     */
    public static SocialInteraction fromJSON(String json) {
        SocialInteraction result = null;
        try {
            // Jackson's parse and mapping errors are IOExceptions, so malformed JSON or mismatched
            // types end in the catch and leave result null.
            result = getObjectMapper().readValue(json, SocialInteraction.class);
        } catch (IOException ignored) {
        }
        return result;
    }
}
