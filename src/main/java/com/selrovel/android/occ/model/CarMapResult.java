/*
 * Stores a trimmed-down, serializable copy of a car for use as a map marker. The constructor
 * copies the fields needed for display from a Car and converts its location into a
 * SerializableLatLng. getPosition exposes that location to the clustering library, and buildCar
 * rebuilds a Car from the stored copy when it is needed again.
 */
package com.selrovel.android.occ.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import de.torralix.occ.models.Car;
import de.torralix.occ.models.CarLocation;
import de.torralix.occ.models.CarModel;
import de.torralix.occ.models.EnumCarType;
import de.torralix.occ.models.Picture;
import de.torralix.occ.models.User;

import java.io.Serializable;

public class CarMapResult implements ClusterItem, Serializable {

    public String nick;
    public String nickUrl;
    public CarModel carModel;
    public Integer ratingsCount;
    public User user;
    public EnumCarType carType;
    public Picture primaryPicture;
    public SerializableLatLng carLocation;
    public Float toPayPerDay;

    /**
     * Reads car.carLocation's lat and lng as floats, so car.carLocation and both coordinates must
     * be non-null; the coordinates lose precision beyond float.
     */
    public CarMapResult(Car car) {
        super();
        this.nick = car.nick;
        this.nickUrl = car.nickUrl;
        this.carModel = car.carModel;
        this.ratingsCount = car.ratingsCount;
        this.user = car.user;
        this.carType = car.carType;
        this.primaryPicture = car.primaryPicture;
        this.carLocation = new SerializableLatLng(car.carLocation.lat.floatValue(), car.carLocation.lng.floatValue());
        this.toPayPerDay = car.toPayPerDay;
    }

    /**
     * Rebuilds a Car from the stored fields other than toPayPerDay, which is not passed to the
     * builder. The location is converted back from the SerializableLatLng doubles to floats.
     */
    public Car buildCar() {
        return new Car.Builder()
                .withNick(this.nick)
                .withNickUrl(this.nickUrl)
                .withCarModel(this.carModel)
                .withUser(this.user)
                .withRatingsCount(this.ratingsCount)
                .withCarType(this.carType)
                .withPrimaryPicture(this.primaryPicture)
                .withCarLocation(new CarLocation.Builder()
                        .withLat((float) this.carLocation.getLocation().latitude)
                        .withLng((float) this.carLocation.getLocation().longitude)
                        .build()
                )
                .build();
    }

    @Override
    public LatLng getPosition() {
        // Gives the clustering library the same point stored at construction time.
        return this.carLocation.getLocation();
    }
}
