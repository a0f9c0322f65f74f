/*
 * Resolves a Location to its locality name off the UI thread with the platform Geocoder and hands
 * the result to a listener on the UI thread. The background step records whether the lookup
 * failed, and the post-execute step reads that flag to decide whether to show an error toast.
 */
package com.selrovel.android.occ.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeLocation extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final boolean showErrors;
    private final Location location;
    private final GeocodeListener listener;
    // Set in the background, the error toast is shown on the UI thread
    private boolean addressNotFound;

    public GeocodeLocation(Context ctx, boolean showErrors, Location location, GeocodeListener listener) {
        this.context = ctx;
        this.showErrors = showErrors;
        this.location = location;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(final String result) {
        // A missing location or context returns early without setting the flag, so only failed or
        // empty lookups can show the toast.
        if (addressNotFound && showErrors && context != null) {
            Toast.makeText(context, "Konnte Adresse nicht bestimmen", Toast.LENGTH_SHORT).show();
        }
        // The listener is called in every case and receives an empty string when nothing was
        // found. getLocality itself can also return null.
        listener.onLocationFound(result);
    }

    @Override
    protected String doInBackground(Void... v) {
        try {
            if (location == null) {
                return "";
            }
            if (context == null) {
                return "";
            }
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Asks for at most one address.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                Address fetchedAddress = addresses.get(0);

                return fetchedAddress.getLocality();
            } else {
                addressNotFound = true;
            }
        } catch (IOException e) {
            addressNotFound = true;
            e.printStackTrace();
        }
        return "";
    }

    public interface GeocodeListener {
        void onLocationFound(String adress);
    }
}
