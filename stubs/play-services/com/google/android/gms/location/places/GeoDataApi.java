// Stand-in for Google Places' com.google.android.gms.location.places.GeoDataApi, handing on to
// Android's Geocoder (of the client's Context):
// - getAutocompletePredictions looks the query up by name (up to 5 results; those inside bounds,
//   when given, come first) and makes each found address a prediction whose place id leads back to it;
// - getPlaceById reads a place back from such an id; any other id text is looked up by name.
// A Geocoder error gives a result whose status is not success; the results are ready at once.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Unlike the Places API, which asks an online service and answers later, this stub runs Android's
 * Geocoder on the calling thread, so the caller waits for the lookup before either method returns.
 */
public final class GeoDataApi {
    private static final String TAG = "GeoDataApi";
    private static final int MAX_PREDICTIONS = 5;
    private static final long GEOCODER_TIMEOUT_SECONDS = 30;

    GeoDataApi() {
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            String query, LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        try {
            List<AutocompletePrediction> outside = new ArrayList<>();
            for (Address address : geocode(client.getContext(), query, MAX_PREDICTIONS)) {
                Place place = toPlace(address);
                if (place != null) {
                    // The filter is never read, and bounds only moves the addresses inside them
                    // ahead of the rest.
                    boolean inside = bounds == null || bounds.contains(place.getLatLng());
                    (inside ? predictions : outside).add(new AutocompletePrediction(place, query));
                }
            }
            predictions.addAll(outside);
        } catch (IOException e) {
            Log.w(TAG, "autocomplete of \"" + query + "\" failed", e);
            return new PendingResult<>(new AutocompletePredictionBuffer(
                    new Status(CommonStatusCodes.ERROR, e.getMessage()), predictions));
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(CommonStatusCodes.SUCCESS), predictions));
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> places = new ArrayList<>();
        for (String placeId : placeIds) {
            // Place ids here are readable "geo:" texts built by Place.getId, not the library's
            // opaque ids; any other text is geocoded by name, and an id that finds nothing is
            // skipped rather than reported.
            Place place = Place.fromId(placeId);
            if (place == null) {
                try {
                    List<Address> found = geocode(client.getContext(), placeId, 1);
                    place = found.isEmpty() ? null : toPlace(found.get(0));
                } catch (IOException e) {
                    Log.w(TAG, "place " + placeId + " not found", e);
                    return new PendingResult<>(new PlaceBuffer(new Status(CommonStatusCodes.ERROR, e.getMessage()), places));
                }
            }
            if (place != null) {
                places.add(place);
            }
        }
        return new PendingResult<>(new PlaceBuffer(new Status(CommonStatusCodes.SUCCESS), places));
    }

    private static Place toPlace(Address address) {
        if (!address.hasLatitude() || !address.hasLongitude()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address.getAddressLine(i));
        }
        String name = address.getFeatureName() != null ? address.getFeatureName()
                : address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : text.toString();
        return new Place(new LatLng(address.getLatitude(), address.getLongitude()), name, text.toString());
    }

    /**
     * Geocoder.getFromLocationName, through the listener form where the platform has it (the blocking
     * form is deprecated there), waiting for its answer.
     */
    private static List<Address> geocode(Context context, String name, int maxResults) throws IOException {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        if (Build.VERSION.SDK_INT < 33) {
            List<Address> found = geocoder.getFromLocationName(name, maxResults);
            return found != null ? found : Collections.<Address>emptyList();
        }
        final CountDownLatch done = new CountDownLatch(1);
        final List<Address> found = new ArrayList<>();
        final String[] error = new String[1];
        geocoder.getFromLocationName(name, maxResults, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.addAll(addresses);
                done.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                error[0] = errorMessage != null ? errorMessage : "geocoder error";
                done.countDown();
            }
        });
        try {
            if (!done.await(GEOCODER_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new IOException("geocoder timed out");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
        if (error[0] != null) {
            throw new IOException(error[0]);
        }
        return found;
    }
}
