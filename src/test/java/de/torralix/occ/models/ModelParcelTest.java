/*
 * Builds a Car from JSON, writes it into a Parcel, rewinds the Parcel and reads a copy back
 * through Car.CREATOR, then checks scalar fields, the nested user and location, and the update
 * time on that copy.
 */
package de.torralix.occ.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * The screens hand models on through Parcels (BaseModel.writeToParcel and each model's CREATOR): a model parsed
 * from the server's JSON must come out of that round trip with what the screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    /**
     * The trailing "some_future_key" is a key the model does not use; parsing must still return a
     * car.
     */
    private static final String CAR_JSON = "{\"nick\":\"Blitz\",\"car_type\":\"9\",\"to_pay_per_day\":39.5,"
            + "\"updated_at\":\"2026-05-04T10:30:00.000+0000\",\"followed_by_current_user\":true,"
            + "\"user\":{\"token\":\"u-7\",\"name\":\"Anna B.\",\"town\":\"Köln\"},"
            + "\"car_location\":{\"lat\":50.94,\"lng\":6.96,\"street\":\"Domplatz 1\"},"
            + "\"some_future_key\":{\"x\":1}}";

    @Test
    public void carSurvivesParcelRoundTrip() {
        Car car = Car.fromJSON(CAR_JSON);
        assertNotNull(car);

        Parcel parcel = Parcel.obtain();
        car.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so without this rewind
        // createFromParcel would start reading past the car.
        parcel.setDataPosition(0);
        Car copy = Car.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertNotNull(copy);
        assertEquals("Blitz", copy.nick);
        assertEquals(EnumCarType.SPORTSCAR, copy.carType);
        assertEquals(39.5f, copy.toPayPerDay, 0.001f);
        assertEquals(Boolean.TRUE, copy.followedByCurrentUser);
        assertEquals("u-7", copy.user.token);
        assertEquals("Köln", copy.user.town);
        // 50.94 has no exact float value, so the check allows a small delta.
        assertEquals(50.94f, copy.carLocation.lat, 0.0001f);
        assertEquals("Domplatz 1", copy.carLocation.street);
        // Comparing epoch millis checks the instant itself, whatever time zone each Calendar
        // carries.
        assertEquals(car.updatedAt.getTimeInMillis(), copy.updatedAt.getTimeInMillis());
        assertEquals(2026, copy.updatedAt.get(Calendar.YEAR));
    }
}
