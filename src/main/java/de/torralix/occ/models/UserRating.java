/*
 * Adds nothing to Rating but a parcel creator and a JSON factory, so parsing and parcel reading
 * produce UserRating instances; a parcel must carry the record as a JSON string.
 */
package de.torralix.occ.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

public class UserRating extends Rating {
    public static final Parcelable.Creator<UserRating> CREATOR =
            new Parcelable.Creator<UserRating>() {
                @Override
                public UserRating createFromParcel(Parcel in) {
                    String json = in.readString();
                    if (json != null) {
                        return UserRating.fromJSON(json);
                    }
                    return null;
                }

                @Override
                public UserRating[] newArray(int size) {
                    return new UserRating[size];
                }
            };

    /**
     * Mapper IOExceptions, Jackson's parse and mapping errors included, come back as null instead
     * of an exception.
     */
    public static UserRating fromJSON(String jsonString) {
        UserRating object = null;
        try {
            object = getObjectMapper().readValue(jsonString, UserRating.class);
        } catch (IOException ignored) {
        }
        return object;
    }
}
