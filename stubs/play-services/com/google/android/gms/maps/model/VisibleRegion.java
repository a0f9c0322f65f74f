// Stand-in for Google Maps' com.google.android.gms.maps.model.VisibleRegion: the part of the map the
// camera shows (the stand-in map has no tilt, so it is always the rectangle latLngBounds).
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
