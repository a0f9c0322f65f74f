// Stand-in for android-maps-utils' com.google.maps.android.clustering.view.DefaultClusterRenderer:
// shows the clusters the ClusterManager made. A cluster for which shouldRenderAsCluster is true
// becomes one marker in the manager's cluster marker collection (its options filled in by
// onBeforeClusterRendered); otherwise each of its items becomes a marker in the manager's marker
// collection (options filled in by onBeforeClusterItemRendered). A new set of clusters keeps the
// marker of an item still shown alone and of a cluster with the same items, as it is (icon, info
// window); it adds markers for the rest and removes those gone. Subclasses override the protected hooks.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private static final int MIN_CLUSTER_SIZE = 4;

    private final ClusterManager<T> clusterManager;
    private final Map<T, Marker> markerOfItem = new HashMap<>();
    private final Map<Marker, T> itemOfMarker = new HashMap<>();
    private final Map<Marker, Cluster<T>> clusterOfMarker = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.clusterManager = clusterManager;
    }

    /** Shows clusters: keeps the markers whose rendering did not change, adds new ones, removes the rest. */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        Map<T, Marker> oldItemMarkers = new HashMap<>(markerOfItem);
        Map<Set<T>, Marker> oldClusterMarkers = new HashMap<>();
        for (Map.Entry<Marker, Cluster<T>> entry : clusterOfMarker.entrySet()) {
            oldClusterMarkers.put(new HashSet<>(entry.getValue().getItems()), entry.getKey());
        }
        markerOfItem.clear();
        itemOfMarker.clear();
        clusterOfMarker.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                Marker marker = oldClusterMarkers.remove(new HashSet<>(cluster.getItems()));
                if (marker == null) {
                    MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                    onBeforeClusterRendered(cluster, options);
                    marker = clusterManager.getClusterMarkerCollection().addMarker(options);
                }
                clusterOfMarker.put(marker, cluster);
            } else {
                for (T item : cluster.getItems()) {
                    Marker marker = oldItemMarkers.remove(item);
                    if (marker == null) {
                        MarkerOptions options = new MarkerOptions().position(item.getPosition());
                        onBeforeClusterItemRendered(item, options);
                        marker = clusterManager.getMarkerCollection().addMarker(options);
                    }
                    markerOfItem.put(item, marker);
                    itemOfMarker.put(marker, item);
                }
            }
        }
        for (Marker marker : oldItemMarkers.values()) {
            clusterManager.getMarkerCollection().remove(marker);
        }
        for (Marker marker : oldClusterMarkers.values()) {
            clusterManager.getClusterMarkerCollection().remove(marker);
        }
    }

    /** Takes all markers of this renderer off the map. */
    public void onRemove() {
        clusterManager.getMarkerCollection().clear();
        clusterManager.getClusterMarkerCollection().clear();
        markerOfItem.clear();
        itemOfMarker.clear();
        clusterOfMarker.clear();
    }

    /** The marker of an item shown on its own, or null. */
    public Marker getMarker(T item) {
        return markerOfItem.get(item);
    }

    /** The item a single-item marker shows, or null. */
    public T getClusterItem(Marker marker) {
        return itemOfMarker.get(marker);
    }

    /** The cluster a cluster marker shows, or null. */
    public Cluster<T> getCluster(Marker marker) {
        return clusterOfMarker.get(marker);
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    /** Fills in the options of an item's marker; by default the default marker is shown. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Fills in the options of a cluster's marker; by default the default marker is shown. */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }
}
