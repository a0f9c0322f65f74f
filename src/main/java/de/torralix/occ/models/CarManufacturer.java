/*
 * Models a car manufacturer as a JSON-mapped value with an id and a name. Instances come from
 * three places: fromJSON parses a JSON string, CREATOR reads a string from a parcel and hands it
 * to fromJSON, and the Builder fills fields in code. equals compares the two fields.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CarManufacturer extends BaseModel {

    /**
     * Rebuilds an instance from a parcel whose next entry is a JSON string. A null string, or JSON
     * that fails to parse, yields null instead of an object.
     */
    public static final Parcelable.Creator<CarManufacturer> CREATOR = new Parcelable.Creator<CarManufacturer>() {

        @Override
        public CarManufacturer createFromParcel(Parcel source) {
            String json = source.readString();
            return json != null ? CarManufacturer.fromJSON(json) : null;
        }

        @Override
        public CarManufacturer[] newArray(int size) {
            return new CarManufacturer[size];
        }
    };

    @JsonProperty("id")
    public Integer id;
    @JsonProperty("name")
    public String name;

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same runtime class, so a subclass instance never equals a
        // CarManufacturer. Each field then matches when both sides are null or equal by value.
        // Integer ids are compared with equals, so two separate Integer objects both holding 1000
        // still match.
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        } else {
            CarManufacturer other = (CarManufacturer) obj;
            return (id == null && other.id == null || id != null && id.equals(other.id))
                    && (name == null && other.name == null || name != null && name.equals(other.name));
        }
    }

    public static CarManufacturer fromJSON(String jsonString) {
        CarManufacturer model = null;
        try {
            // Any IOException, such as malformed JSON, leaves model null, so callers must check
            // the result. Unknown keys do not fail the parse because of the class-level
            // ignoreUnknown setting.
            model = BaseModel.getObjectMapper().readValue(jsonString, CarManufacturer.class);
        } catch (IOException e) { }
        return model;
    }

    public static class Builder {
        /**
         * Each builder owns exactly one instance. build returns that same object, so with calls
         * made after build still change it.
         */
        private final CarManufacturer mInstance = new CarManufacturer();

        @Override
        public String toString() {
            return "CarManufacturer builder";
        }

        public Builder withId(Integer id) {
            mInstance.id = id;
            return this;
        }

        public Builder withName(String name) {
            mInstance.name = name;
            return this;
        }

        public CarManufacturer build() {
            return mInstance;
        }
    }
}
