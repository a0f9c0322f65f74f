// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate: a camera move made by
// CameraUpdateFactory, resolved against the map's view size when the map applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    /** Moves to target at zoom. */
    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = null;
        this.width = 0;
        this.height = 0;
        this.padding = 0;
    }

    /** Fits bounds into a width x height area (0 x 0: the map's size), leaving padding px free at each edge. */
    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        this.target = null;
        this.zoom = 0f;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    CameraPosition resolve(int mapWidth, int mapHeight, float density, float minZoom, float maxZoom) {
        if (bounds == null) {
            return new CameraPosition(target, Math.max(minZoom, Math.min(maxZoom, zoom)));
        }
        int w = (width > 0 ? width : mapWidth) - 2 * padding;
        int h = (height > 0 ? height : mapHeight) - 2 * padding;
        double west = Projection.mercatorX(bounds.southwest.longitude);
        double east = Projection.mercatorX(bounds.northeast.longitude);
        double north = Projection.mercatorY(bounds.northeast.latitude);
        double south = Projection.mercatorY(bounds.southwest.latitude);
        double base = Projection.worldSize(0f, density);
        double zoomX = Math.log(Math.max(w, 1) / ((east - west) * base)) / Math.log(2);
        double zoomY = Math.log(Math.max(h, 1) / ((south - north) * base)) / Math.log(2);
        float fit = (float) Math.min(zoomX, zoomY);
        LatLng center = new LatLng(Projection.latitude((north + south) / 2), (west + east) / 2 * 360.0 - 180.0);
        return new CameraPosition(center, Math.max(minZoom, Math.min(maxZoom, fit)));
    }
}
