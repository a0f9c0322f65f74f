// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi, handing
// on to Android's LocationManager (of the client's Context), so that a location set on the device
// reaches the caller:
// - getLastLocation: the newest last known location of the enabled providers, or null.
// - requestLocationUpdates: the listener gets the updates of the GPS and network providers (only the
//   GPS provider for PRIORITY_HIGH_ACCURACY), on the main thread, at most getNumUpdates() of them.
// - removeLocationUpdates: stops them.
// Without the location permission, getLastLocation returns null and no updates come.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the Play services fused provider, which is an interface that blends location sources,
 * this stub is a class that asks the platform LocationManager for GPS and network fixes directly
 * and keeps one Forwarder per listener in forwarders.
 */
public class FusedLocationProviderApi {
    private static final String TAG = "FusedLocationApi";

    private final Map<LocationListener, Forwarder> forwarders = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission", e);
            return null;
        }
        return best;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        List<String> providers = new ArrayList<>();
        providers.add(LocationManager.GPS_PROVIDER);
        if (request.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        Forwarder forwarder = new Forwarder(manager, listener, request.getNumUpdates());
        try {
            for (String provider : providers) {
                if (manager.getAllProviders().contains(provider)) {
                    // Updates are asked for with no minimum time or distance, and always on the
                    // main looper, while the library follows the request's interval and calls back
                    // on the caller's looper.
                    manager.requestLocationUpdates(provider, 0L, 0f, forwarder,
                            Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission", e);
            manager.removeUpdates(forwarder);
            return new PendingResult<>(new Status(CommonStatusCodes.ERROR, e.toString()));
        }
        forwarders.put(listener, forwarder);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            forwarder.manager.removeUpdates(forwarder);
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private final class Forwarder implements android.location.LocationListener {
        private final LocationManager manager;
        private final LocationListener listener;
        private int updatesLeft;

        Forwarder(LocationManager manager, LocationListener listener, int numUpdates) {
            this.manager = manager;
            this.listener = listener;
            this.updatesLeft = numUpdates;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (updatesLeft <= 0) {
                return;
            }
            updatesLeft--;
            if (updatesLeft == 0) {
                manager.removeUpdates(this);
                forwarders.remove(listener);
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
