/*
 * Holds a car model with an id, a name, a model name and its manufacturer, read from JSON keys
 * such as model_name and car_manufacturer. The nested car_manufacturer object is parsed with the
 * CarManufacturer mapping. Instances are made by fromJSON, by CREATOR from a parcel's JSON string,
 * or by the Builder. equals compares all four fields and descends into the manufacturer.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CarModel extends BaseModel {

    /**
     * Reads one string from the parcel and parses it. A null string or unparsable JSON gives a
     * null element rather than an exception.
     */
    public static final Parcelable.Creator<CarModel> CREATOR = new Parcelable.Creator<CarModel>() {

        @Override
        public CarModel createFromParcel(Parcel source) {
            String json = source.readString();
            return json != null ? CarModel.fromJSON(json) : null;
        }

        @Override
        public CarModel[] newArray(int size) {
            return new CarModel[size];
        }
    };

    @JsonProperty("id")
    public Integer id;
    @JsonProperty("name")
    public String name;
    @JsonProperty("model_name")
    public String modelName;
    @JsonProperty("car_manufacturer")
    public CarManufacturer carManufacturer;

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !getClass().equals(obj.getClass())) {
            return false;
        } else {
            CarModel other = (CarModel) obj;
            // Checks for an exact class match, then compares the four fields null-safely. The
            // manufacturer comparison delegates to CarManufacturer.equals. Two models with equal
            // names therefore still differ when their manufacturers differ in id or name.
            return (id == null && other.id == null || id != null && id.equals(other.id))
                    && (name == null && other.name == null || name != null && name.equals(other.name))
                    && (modelName == null && other.modelName == null || modelName != null && modelName.equals(other.modelName))
                    && (carManufacturer == null && other.carManufacturer == null || carManufacturer != null && carManufacturer.equals(other.carManufacturer));
        }
    }

    public static CarModel fromJSON(String jsonString) {
        CarModel model = null;
        try {
            // A parse failure is caught here and the method returns null.
            model = BaseModel.getObjectMapper().readValue(jsonString, CarModel.class);
        } catch (IOException e) { }
        return model;
    }

    public static class Builder {
        /**
         * build hands out this single instance, so calling build twice returns the same object,
         * not a copy.
         */
        private final CarModel mInstance = new CarModel();

        @Override
        public String toString() {
            return "CarModel builder";
        }

        public Builder withId(Integer id) {
            mInstance.id = id;
            return this;
        }
        public Builder withName(String name) {
            mInstance.name = name;
            return this;
        }
        public Builder withModelName(String modelName) {
            mInstance.modelName = modelName;
            return this;
        }
        public Builder withCarManufacturer(CarManufacturer carManufacturer) {
            mInstance.carManufacturer = carManufacturer;
            return this;
        }
        public CarModel build() {
            return mInstance;
        }
    }
}
