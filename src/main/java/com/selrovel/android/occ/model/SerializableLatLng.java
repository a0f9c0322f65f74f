package com.selrovel.android.occ.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A coordinate that can travel inside Serializable objects such as CarFilter. LatLng itself is not
 * Serializable, so only the two numbers are kept and getLocation builds a LatLng from them.
 */
public class SerializableLatLng implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double latitude;
    private final double longitude;

    public SerializableLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }
}
