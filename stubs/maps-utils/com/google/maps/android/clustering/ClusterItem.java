// Stand-in for android-maps-utils' com.google.maps.android.clustering.ClusterItem: anything a
// ClusterManager can place on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
