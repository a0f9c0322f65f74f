package com.selrovel.android.occ.util.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.util.MessageUtils;

import de.torralix.occ.models.CarLocation;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Shows a car location as a single marker on a static MapView, together with a one-line address
 * text. The host must forward the lifecycle calls below for the MapView to work.
 */
public class LocationWidget implements OnMapReadyCallback {
    /**
     * Starting camera target, shown at ZOOMED_OUT until fillFields moves the camera to the car at
     * ZOOMED_IN.
     */
    private static final float HQ_LNG = 8.398573f;
    private static final float HQ_LAT = 49.990562f;
    private static final int ZOOMED_OUT = 3;
    public static final int ZOOMED_IN = 14;
    private LatLng latLngLocation;
    private WeakReference<Context> context;


    private MapView mapView;
    private TextView txtCarLocation;

    public LocationWidget(Context context) {
        // Maps must be initialised before BitmapDescriptorFactory is used in fillFields.
        MapsInitializer.initialize(context);
        this.context = new WeakReference<>(context);
    }

    public void initUI(View rootView) {

        // The layout may have no map. Every map call below checks for null.
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        if (mapView != null) {
            // Initialise the MapView
            mapView.onCreate(null);
            // Set the map ready callback to receive the GoogleMap object
            mapView.getMapAsync(this);
        }

        txtCarLocation = (TextView) rootView.findViewById(R.id.txtCarLocation);
    }


    /**
     * Geocodes "street, zip, DE" on the calling thread. Geocoder lookups block, so this should not
     * run on the main thread; the map and text are then filled on the main thread. If nothing is
     * found, nothing is shown.
     */
    public void fillFields(String street, String zip, final Float distance, final boolean allowMarker) {

        String address = String.format(Locale.getDefault(), "%s, %s, DE", street, zip);
        LatLng latLng = geocodeLocation(address);
        if (latLng != null) {
            final CarLocation loc = new CarLocation();
            // Narrowed to float because CarLocation stores float coordinates.
            loc.lat = (float) latLng.latitude;
            loc.lng = (float) latLng.longitude;
            loc.street = street;
            loc.postcode = zip;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fillFields(loc, distance, allowMarker);
                }
            });
        }
    }

    public void fillFields(@NonNull CarLocation loc, Float distance, boolean allowMarker) {
        final MarkerOptions markerOptions = new MarkerOptions();
        // A centred dot drawn from map_icon, with its size set by map_dot_marker_size. If the
        // context is gone, no icon is set and the default marker is used. When allowMarker is
        // true, an azure pin is used instead.
        if (!allowMarker) {
            Context ctx = context.get();
            if (ctx != null) {
                int px = ctx.getResources().getDimensionPixelSize(R.dimen.map_dot_marker_size);
                Bitmap mDotMarkerBitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mDotMarkerBitmap);
                Drawable shape = ContextCompat.getDrawable(ctx, R.drawable.map_icon);

                if (shape != null) {
                    shape.setBounds(0, 0, mDotMarkerBitmap.getWidth(), mDotMarkerBitmap.getHeight());
                    shape.draw(canvas);
                }

                BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(mDotMarkerBitmap);
                markerOptions.icon(markerIcon).anchor(0.5f, 0.5f);
            }
        } else {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
        }
        // Kept for the click listeners, which open external maps at this point.
        latLngLocation = new LatLng(loc.lat, loc.lng);
        markerOptions.position(latLngLocation);
        if (mapView != null) {
            // Each call adds another marker. Earlier markers are not removed.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.addMarker(markerOptions);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngLocation, ZOOMED_IN));
                }
            });

        }


        // Non-empty parts are joined with ", ", for example "street, postcode, 2.3 km". The
        // distance uses one decimal in the default locale, so a German locale gives "2,3 km".
        StringBuilder sb = new StringBuilder();
        if (loc.street != null && !loc.street.isEmpty()) {
            sb.append(loc.street);
        }
        if (loc.postcode != null && !loc.postcode.isEmpty()) {
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(loc.postcode);

        }
        if (distance != null) {
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(String.format(Locale.getDefault(), "%.1f km", distance));
        }

        if (txtCarLocation != null) {
            txtCarLocation.setText(sb.toString());
        }
    }


    private GoogleMap.OnMapClickListener onMapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // Nothing is shown until fillFields has placed the car.
            if (latLngLocation != null)
                MessageUtils.showMaps(context.get(), (float) latLngLocation.latitude, (float) latLngLocation.longitude);
        }
    };

    private GoogleMap.OnMarkerClickListener onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            MessageUtils.showMaps(context.get(), (float) latLngLocation.latitude, (float) latLngLocation.longitude);
            return true;
        }
    };


    /**
     * Returns null when the context is gone, when there is no match, or on an IOException.
     */
    private LatLng geocodeLocation(String address) {
        LatLng latLng = null;
        Context ctx = context.get();
        if (ctx != null) {
            Geocoder coder = new Geocoder(ctx, Locale.getDefault());
            List<Address> place = null;
            try {
                place = coder.getFromLocationName(address, 1);
                if (place != null && place.size() > 0) {
                    Address location = place.get(0);
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return latLng;
    }

    /**
     * Map Methods
     */
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }


    /**
     * All gestures are disabled so the map stays static. Taps on the map or the marker open
     * external maps instead.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Context ctx = context.get();

        if (googleMap != null && ctx != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(false);
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            LatLng latLng = new LatLng(LocationWidget.HQ_LAT, LocationWidget.HQ_LNG);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOMED_OUT));
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.setOnMapClickListener(onMapClickListener);

            googleMap.setOnMarkerClickListener(onMarkerClickListener);

        }

    }

}
