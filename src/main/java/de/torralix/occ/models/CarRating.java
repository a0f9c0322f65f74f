/*
 * Parses JSON into a CarRating, whose data fields all come from Rating. CREATOR rebuilds one from
 * a parcel holding a JSON string. A null string or unparsable input yields null.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

public class CarRating extends Rating {

    public static final Parcelable.Creator<CarRating> CREATOR = new Parcelable.Creator<CarRating>() {

        @Override
        public CarRating createFromParcel(Parcel source) {
            String json = source.readString();
            return json != null ? CarRating.fromJSON(json) : null;
        }

        @Override
        public CarRating[] newArray(int size) {
            return new CarRating[size];
        }
    };

    public static CarRating fromJSON(String jsonString) {
        CarRating model = null;
        try {
            model = BaseModel.getObjectMapper().readValue(jsonString, CarRating.class);
        } catch (IOException e) { }
        return model;
    }
}
