package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Model of a reported damage. Unknown JSON properties are skipped while parsing, so extra
 * properties in the input do not make fromJSON fail and return null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Damage extends BaseModel {

    /**
     * Damage ID.
     */
    @JsonProperty("id")
    public Integer id;

    /**
     * Damage title.
     */
    @JsonProperty("title")
    public String title;

    /**
     * Damage description.
     */
    @JsonProperty("description")
    public String description;

    /**
     * Damage processing state.
     */
    @JsonProperty("state")
    public String state;

    /**
     * Date when report was made.
     */
    @JsonProperty("created_at")
    public Calendar createdAt;

    /**
     * List of pictures bound to this damage.
     */
    @JsonProperty("pictures")
    public List<Picture> pictures;

    /**
     * Reporting user.
     */
    @JsonProperty("reporting_user")
    public User reportingUser;

    /**
     * Checksum of the damage report.
     */
    @JsonProperty("checksum")
    public String checksum;

    /**
     * List of positions of the damage on the vehicle.
     */
    @JsonProperty("positions")
    public List<EnumDamagePosition> positions;

    /**
     * Kind of damage.
     */
    @JsonProperty("kind")
    public EnumDamageKind kind;

    /**
     * Creates a new instance.
     */
    public Damage() {

    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same runtime class, so a subclass instance never equals a Damage and
        // equality stays symmetric.
        if (o != null && this.getClass().equals(o.getClass())) {
            Damage other = (Damage) o;
            // A field matches when both sides are null or both are equal. A null list never equals
            // an empty one, and list comparison depends on order. Calendar.equals also compares
            // time zone and other calendar settings, so the same instant in two zones counts as
            // different.
            return (
                (this.id == null && other.id == null || this.id != null && this.id.equals(other.id)) &&
                (this.title == null && other.title == null || this.title != null && this.title.equals(other.title)) &&
                (this.description == null && other.description == null || this.description != null && this.description.equals(other.description)) &&
                (this.state == null && other.state == null || this.state != null && this.state.equals(other.state)) &&
                (this.createdAt == null && other.createdAt == null || this.createdAt != null && this.createdAt.equals(other.createdAt)) &&
                (this.pictures == null && other.pictures == null || this.pictures != null && this.pictures.equals(other.pictures)) &&
                (this.reportingUser == null && other.reportingUser == null || this.reportingUser != null && this.reportingUser.equals(other.reportingUser)) &&
                (this.checksum == null && other.checksum == null || this.checksum != null && this.checksum.equals(other.checksum)) &&
                (this.positions == null && other.positions == null || this.positions != null && this.positions.equals(other.positions)) &&
                (this.kind == null && other.kind == null || this.kind != null && this.kind.equals(other.kind))
            );
        }
        else {
            return false;
        }
    }

    /**
     * Parcellable creator used for de-serialization.
     */
    public static final Parcelable.Creator<Damage> CREATOR = new Parcelable.Creator<Damage>() {
        /**
         * Creates an instance of Damage from a Parcel.
         * @param source Parcel.
         * @return Damage if the data was valid, otherwise null.
         */
        public Damage createFromParcel(Parcel source) {
            // The whole object is expected as one JSON string, read as the next string in the
            // parcel.
            String data = source.readString();
            // A null string gives a null element rather than an empty Damage.
            if (data != null)
                return fromJSON(data);
            else
                return null;
        }

        /**
         * Creates a new array of instances.
         * @param size Size of the array.
         * @return An array of the size.
         */
        public Damage[] newArray(int size) {
            return new Damage[size];
        }
    };

    /**
     * De-serializes the given JSON data.
     * @param json JSON data as string.
     * @return Parsed object if deserialization succeeds, otherwise null.
     */
    public static Damage fromJSON(String json) {
        try {
            // Jackson's parse and mapping errors are IOExceptions, so malformed JSON and type
            // mismatches both reach the catch below.
            return getObjectMapper().readValue(json, Damage.class);
        }
        catch (IOException ignored) {
            // Callers cannot tell bad input apart from other read failures, because every such
            // failure gives null.
            return null;
        }
    }

    /**
     * Builder helper class.
     */
    public static class Builder {
        /**
         * Internal instance that is modified during the build process.
         */
        private final Damage mInstance;

        /**
         * Creates a new instance of the builder helper.
         */
        public Builder() {
            // The builder keeps this one instance for its whole life, and build() hands out that
            // same object.
            mInstance = new Damage();
        }

        /**
         * Sets the instance's ID.
         * @param id ID of the instance.
         * @return Builder.
         */
        public Builder withId(Integer id) {
            mInstance.id = id;
            return this;
        }

        /**
         * Sets the damage title.
         * @param title Title of the damage.
         * @return Builder.
         */
        public Builder withTitle(String title) {
            mInstance.title = title;
            return this;
        }

        /**
         * Sets the damage description.
         * @param description Description of the damage.
         * @return Builder.
         */
        public Builder withDescription(String description) {
            mInstance.description = description;
            return this;
        }

        /**
         * Sets the processing state.
         * @param state Processing state.
         * @return Builder.
         */
        public Builder withState(String state) {
            mInstance.state = state;
            return this;
        }

        /**
         * Sets the creation date of the damage.
         * @param createdAt Creation date of the damage.
         * @return Builder.
         */
        public Builder withCreatedAt(Calendar createdAt) {
            mInstance.createdAt = createdAt;
            return this;
        }

        /**
         * Adds pictures bound to this damage.
         * @param pictures Set of pictures.
         * @return Builder.
         */
        public Builder withPictures(Picture... pictures) {
            // The list is created on first use, so repeated calls append rather than replace. A
            // call with no arguments still leaves an empty, non-null list, which equals() treats
            // as different from null.
            if (mInstance.pictures == null)
                mInstance.pictures = new ArrayList<>();
            mInstance.pictures.addAll(Arrays.asList(pictures));
            return this;
        }

        /**
         * Sets the reporting user for this damage.
         * @param reportingUser The user that reported this damage.
         * @return Builder.
         */
        public Builder withReportingUser(User reportingUser) {
            mInstance.reportingUser = reportingUser;
            return this;
        }

        /**
         * Sets the checksum.
         * @param checksum Checksum.
         * @return Builder.
         */
        public Builder withChecksum(String checksum) {
            mInstance.checksum = checksum;
            return this;
        }

        /**
         * Adds positions of the damage on the vehicle.
         * @param positions Set of positions.
         * @return Builder.
         */
        public Builder withPositions(EnumDamagePosition... positions) {
            // Same rule as pictures: calls append, and an empty call leaves an empty, non-null
            // list.
            if (mInstance.positions == null)
                mInstance.positions = new ArrayList<>();
            mInstance.positions.addAll(Arrays.asList(positions));
            return this;
        }

        /**
         * Sets the kind of damage.
         * @param kind Kind of damage.
         * @return Builder.
         */
        public Builder withKind(EnumDamageKind kind) {
            mInstance.kind = kind;
            return this;
        }

        /**
         * Builds the instance of the target object.
         * @return Built instance.
         */
        public Damage build() {
            // No copy is made. Calling a with* method after build() changes the returned Damage,
            // and calling build() twice returns the same object.
            return mInstance;
        }

        /**
         * Gives a description of this builder.
         * @return String.
         */
        @Override
        public String toString() {
            return "Damage builder";
        }
    }
}
