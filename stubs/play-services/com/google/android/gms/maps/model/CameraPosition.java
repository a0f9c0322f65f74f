// Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition: where the camera looks
// (target) and how far it is zoomed in (zoom; the world is 256 dp wide at zoom 0 and doubles with
// each level). The stand-in map has no tilt or bearing.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
