/*
 * Lets a user view and change a car's location on a map, starting from the coordinates and address
 * passed in by newInstance. The floating button opens the place picker, and onActivityResult
 * reverse-geocodes the pick into currentInput, which getStreet and getTown format for display and
 * saving. If no OnLocationResultListener is set when the view is created, the toolbar save button
 * sends the street and town as an update of the car's location. If a listener is set, the save
 * button only exits, and passResultToListener hands back a CarLocation. A GoogleApiClient
 * connected in onViewCreated supplies mLastLocation, which must be non-null before any result
 * reaches the listener. The MapView gets its lifecycle calls forwarded from the fragment's own
 * callbacks.
 */
package com.selrovel.android.occ.fragment.mycar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.util.ErrorHelper;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.OnBackPressedListener;
import com.selrovel.android.occ.util.PermissionsChecker;
import com.selrovel.android.occ.util.StringUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.CarLocation;
import de.torralix.occ.models.CarLocationAttributes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CarsEditLocationFragment  extends ToolbarFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to startActivityForResult in openPlacePicker and matched in
     * onActivityResult.
     */
    private static final int PLACE_PICKER_REQUEST = 0;
    /**
     * Address text is geocoded only when it has more than 5 characters, so empty or very short
     * strings skip the Geocoder lookup.
     */
    private static final int MINIMUM_ACCEPTABLE_LENGTH_FOR_ADDRESS = 5;

    /**
     * Argument keys written by newInstance and read back in onViewCreated; the car id uses a
     * literal key instead of a constant.
     */
    private static final String ARG_LOCATION_ID = "edit_location.location_id";
    private static final String ARG_CURRENT_LAT = "edit_location.lat";
    private static final String ARG_CURRENT_LNG = "edit_location.lng";
    private static final String ARG_CURRENT_STREET = "edit_location.street";
    private static final String ARG_CURRENT_POSTCODE = "edit_location.postcode";

    private String carId;
    /**
     * Holds -1 when the location id argument is absent, and that value is sent as-is with the
     * update request.
     */
    private int locationId;
    /**
     * Filled in onConnected from the fused provider; while null, passResultToListener reports
     * nothing.
     */
    private Location mLastLocation = null;

    private TextView txtCurrentValue;

    private GoogleApiClient googleApiClient;
    /**
     * Coordinates of the last place picked; they also set the initial bounds the next time the
     * picker opens.
     */
    private LatLng lastSelectedPlaceLatLng = null;

    private MapView mapView;

    /**
     * First address reverse-geocoded from the last picked place; null until a pick geocodes
     * successfully, and null again if a later pick finds no address.
     */
    private Address currentInput;

    private OnLocationResultListener mListener;

    /**
     * The back handler is registered on the host activity, so the cast throws ClassCastException
     * if the host does not implement FragmentActivity_Interface.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((FragmentActivity_Interface) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                // Only acts while this fragment is visible, then unregisters itself, so it handles
                // a single back press.
                if (CarsEditLocationFragment.this.isVisible()) {
                    onToolbarExitClicked();
                    ((FragmentActivity_Interface) getActivity()).removeOnBackPressedListener();
                }
            }
        });

        return inflater.inflate(R.layout.fragment_cars_edit_location, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The client is connected here and disconnected in onDestroy; onConnected arrives
        // asynchronously, so mLastLocation may still be null for a short time after the view
        // appears.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        googleApiClient.connect();

        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(),
                "Auto bearbeiten: Standort",
                Api.getInstance().getCurrentUser());

        setToolbarTitle(getString(R.string.car_edit_location_title));
        // The toolbar action is chosen once, from the listener present at this moment; setting a
        // listener later does not change the button.
        if (mListener == null) {
            setToolbarButton(getResources().getString(R.string.save), onSaveButtonClicked, view);
        } else {
            setToolbarButton(getResources().getString(R.string.save), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarExitClicked();
                }
            }, view);
        }


        MapsInitializer.initialize(this.getActivity());

        mapView = (MapView) view.findViewById(R.id.mapView);
        // A MapView needs the host lifecycle forwarded by hand: onCreate here, and onResume,
        // onPause, onLowMemory and onDestroy in the overrides below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Panning is disabled so the location can only be changed through the place
                // picker.
                googleMap.getUiSettings().setScrollGesturesEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);

                // -1 marks a missing coordinate, so a real latitude or longitude of exactly -1.0
                // also falls back to the user's position, for example lat 48.1 with lng -1.0.
                if (getArguments().getDouble(ARG_CURRENT_LAT, -1) != -1 && getArguments().getDouble(ARG_CURRENT_LNG, -1) != -1) {
                    LatLng currentLatLng = new LatLng(
                            getArguments().getDouble(ARG_CURRENT_LAT),
                            getArguments().getDouble(ARG_CURRENT_LNG)
                    );

                    moveMapToSelectedPlace(currentLatLng);
                } else {
                    // Fallback used when no stored coordinates exist: the camera centres on the
                    // device's last known fix at zoom 14, or stays put if that is null.
                    LatLng userLocation = getUserLocation(googleMap);

                    if(userLocation != null){
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 14));
                    }
                }
            }
        });

        FloatingActionButton floatingActionButton = (FloatingActionButton) view.findViewById(R.id.floating_action_button);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlacePicker();
            }
        });


        txtCurrentValue = (TextView) view.findViewById(R.id.txtCurrentValue);

        // A missing street or postcode argument reads as an empty string, so the text view never
        // receives null from these lookups.
        final String currentAddress = StringUtils.getLocationString(getArguments().getString(ARG_CURRENT_STREET, ""), getArguments().getString(ARG_CURRENT_POSTCODE, ""));
        txtCurrentValue.setText(currentAddress);

        // The Geocoder lookup runs inside this call; if it finds a match, a second camera move and
        // marker are queued on the map next to the one based on the coordinate arguments.
        if (currentAddress.length() > MINIMUM_ACCEPTABLE_LENGTH_FOR_ADDRESS) {
            final Address carCurrentAddress = geocodeLocation(currentAddress, null, true);

            if (carCurrentAddress != null) {
                LatLng carLatLng = new LatLng(carCurrentAddress.getLatitude(), carCurrentAddress.getLongitude());
                moveMapToSelectedPlace(carLatLng);
            }
        }

        // Read only after the map and address setup; these values are used only by the save
        // handler's update request.
        carId = getArguments().getString("CarsEditFragment.car_id", null);
        locationId = getArguments().getInt(ARG_LOCATION_ID, -1);
    }

    /**
     * Returns null when the permission check fails or no last known fix exists; when permission is
     * granted it also turns on the map's my-location layer.
     */
    private LatLng getUserLocation(GoogleMap googleMap) {
        LatLng userLatLng = null;

        boolean locationPermission = PermissionsChecker.checkLocationAccessPermission(getActivity(), 0);

        if (locationPermission) {
            googleMap.setMyLocationEnabled(true);

            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Create a criteria object to retrieve provider
            Criteria criteria = new Criteria();

            // Get the name of the best provider
            String provider = locationManager.getBestProvider(criteria, false);

            // Get Current Location
            Location myLocation = locationManager.getLastKnownLocation(provider);

            if (myLocation != null) {
                userLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            }
        }

        return userLatLng;
    }

    /**
     * The null checks cover a fragment destroyed before onViewCreated ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mapView != null)
            mapView.onDestroy();

        if (googleApiClient != null)
            googleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mapView != null)
            mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mapView != null)
            mapView.onLowMemory();
    }

    /**
     * Joins thoroughfare and house number, so "Hauptstraße" and "12" become "Hauptstraße 12"; with
     * no thoroughfare the result is "" even if a house number exists.
     */
    private String getStreet() {
        String street;

        if (currentInput == null || currentInput.getThoroughfare() == null) {
            street = "";
        } else {
            StringBuilder result = new StringBuilder(currentInput.getThoroughfare());

            if (currentInput.getSubThoroughfare() != null) {
                result.append(" ").append(currentInput.getSubThoroughfare());
            }

            street = result.toString();
        }

        return street;
    }

    /**
     * Joins postcode and locality, so "10115" and "Berlin" become "10115 Berlin"; a postcode alone
     * gives "10115 " with a trailing space, and neither gives "".
     */
    private String getTown() {
        String town;

        if (currentInput == null) {
            town = "";
        } else {
            StringBuilder result = new StringBuilder();

            if (currentInput.getPostalCode() != null) {
                result.append(currentInput.getPostalCode()).append(" ");
            }
            
            if(currentInput.getLocality() != null) {
                result.append(currentInput.getLocality());
            }

            town = result.toString();
        }

        return town;
    }

    /**
     * The result is delivered before the superclass exit runs, so the listener receives it while
     * this fragment is still attached.
     */
    @Override
    public void onToolbarExitClicked() {
        passResultToListener();
        super.onToolbarExitClicked();
    }

    /**
     * Passes null when nothing was picked; otherwise it uses the picked coordinates narrowed to
     * float, with the street and town from currentInput.
     */
    private void passResultToListener() {
        if (mListener != null && mLastLocation != null) {
            if (currentInput == null) {
                mListener.onLocationResult(null);
            } else {
                CarLocation result = new CarLocation.Builder()
                        .withLat((float) lastSelectedPlaceLatLng.latitude)
                        .withLng((float) lastSelectedPlaceLatLng.longitude)
                        .withStreet(getStreet())
                        .withPostcode(getTown())
                        .build();

                mListener.onLocationResult(result);
            }
        }
    }

    /**
     * With a listener, this only checks the address through a simulated create request. Without
     * one, it updates the stored car location.
     */
    private View.OnClickListener onSaveButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // Wraps the current street and town in a single location attribute, which may be
                // empty strings if nothing was picked.
                List<CarLocationAttributes> location = new ArrayList<CarLocationAttributes>();
                location.add(new CarLocationAttributes.Builder()
                        .withStreet(getStreet())
                        .withPostcodeInput(getTown())
                        .build());

                Api.ParamsForCreateCarBuilder params = new Api.ParamsForCreateCarBuilder();
                params.setSimulate(true);
                params.setCarLocationsAttributes(location);

                // Success ignores the returned car; only the outcome of the request decides
                // whether the screen exits.
                Api.getInstance().createCar(getContext(), params, new CUCallback<Car>(getActivity()) {
                    @Override
                    public void success(Car car) {
                        onToolbarExitClicked();
                    }

                    @Override
                    public void failure(Callback.Error error, JSONObject payload) {
                        // Only errors on the location street and postcode fields are kept. A
                        // payload whose only error is on another field yields an empty message,
                        // and the screen exits as on success.
                        HashMap<String, String> errors = ErrorHelper.parseErrors(payload);
                        List<String> filterErrors = new ArrayList<>();
                        filterErrors.add("car_locations.street");
                        filterErrors.add("car_locations.postcode_input");
                        String errorMsg = ErrorHelper.generateErrorString(ErrorHelper.filterErrorMessages(errors, filterErrors));

                        if (!errorMsg.equals("")) {
                            MessageUtils.showErrorMessage(
                                    getActivity(),
                                    errorMsg);
                        } else {
                            onToolbarExitClicked();
                        }
                    }
                });
            } else {
                // Without a picked address, the save tap does nothing and shows no feedback.
                if (currentInput == null) {
                    return;
                }
                List<CarLocationAttributes> currentLocationAttribute = new ArrayList<CarLocationAttributes>();
                currentLocationAttribute.add(new CarLocationAttributes.Builder()
                        .withId(locationId)
                        .withStreet(getStreet())
                        .withPostcodeInput(getTown())
                        .build());

                Api.ParamsForUpdateAccountsCarBuilder params = new Api.ParamsForUpdateAccountsCarBuilder()
                        .setCarLocationsAttributes(currentLocationAttribute);

                Api.getInstance().updateAccountsCar(getActivity(), carId, params,
                    new CUCallback<Car>(getContext()) {
                        @Override
                        public void success(Car car) {
                            // Skips the UI feedback if the response arrives after the fragment was
                            // detached, when getActivity and getContext would be null.
                            if (isAdded()) {
                                GoogleTagManagerUtil.pushUpdateCarEvent(getContext(), Api.getInstance().getCurrentUser());
                                Log.d(getClass().getSimpleName(), "car successfully updated");
                                MessageUtils.savedSnackBar(getActivity());
                            }
                        }
                    });
            }
        }
    };

    /**
     * @param input        address to get coordinates for. Only used if parameter isFromName is set to "true"
     * @param position     coordinates to convert into address Only used if parameter isFromName is set to "false"
     * @param isFromName   if true: get coordinates for given address. If false: convert given coordinates into an address.
     * @return the first matching address, or null if none was found
     */
    private Address geocodeLocation(@Nullable String input, @Nullable LatLng position, boolean isFromName) {
        // One toast serves both cases shown below: no matching address, or an IOException from the
        // Geocoder. Reverse lookup with a null position also lands here because addresses stays
        // null.
        Toast errorToast = Toast.makeText(getActivity(), "Konnte Adresse nicht bestimmen", Toast.LENGTH_SHORT);
        try {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = null;
            if (isFromName) {
                // Asks for at most one match, so the first list entry is the only candidate.
                addresses = geocoder.getFromLocationName(input, 1);
            } else {
                if (position != null) {
                    addresses = geocoder.getFromLocation(position.latitude, position.longitude, 1);
                }
            }

            if (addresses != null && addresses.size() > 0)
                return addresses.get(0);
            else
                errorToast.show();
        } catch (IOException e) {
            errorToast.show();
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using fields for additional arguments
     * to prefill.
     *
     * @return A new instance of fragment CarsEditLocationFragment.
     */
    public static CarsEditLocationFragment newInstance(String carId, Integer locationId, Double currentLat, Double currentLng, String street, String postcode) {
        // putInt and putDouble unbox their arguments, so passing a null locationId, currentLat or
        // currentLng throws NullPointerException here.
        Bundle args = new Bundle();
        args.putString("CarsEditFragment.car_id", carId);
        args.putInt(ARG_LOCATION_ID, locationId);

        args.putDouble(ARG_CURRENT_LAT, currentLat);
        args.putDouble(ARG_CURRENT_LNG, currentLng);
        args.putString(ARG_CURRENT_STREET, street);
        args.putString(ARG_CURRENT_POSTCODE, postcode);

        CarsEditLocationFragment newFragment = new CarsEditLocationFragment();
        newFragment.setArguments(args);

        return newFragment;
    }
    
    /**
     * Must be called before the view is created to switch the toolbar to exit-only mode;
     * passResultToListener uses whichever listener is set when the screen exits.
     */
    public void setOnLocationResultListener(OnLocationResultListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Receives null when the screen exits with no picked address.
     */
    public interface OnLocationResultListener {
        void onLocationResult(CarLocation carLocation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed picks are ignored, so the previous selection and text remain.
        if (requestCode == PLACE_PICKER_REQUEST
                && resultCode == Activity.RESULT_OK) {

            final Place selectedPlace = PlacePicker.getPlace(getActivity(), intent);
            lastSelectedPlaceLatLng = selectedPlace.getLatLng();

            // If reverse geocoding fails, currentInput becomes null, but the marker still moves to
            // the picked coordinates and lastSelectedPlaceLatLng keeps them.
            currentInput = geocodeLocation(null, lastSelectedPlaceLatLng, false);

            final String selectedPlaceAddress = StringUtils.getLocationString(getStreet(), getTown());
            txtCurrentValue.setText(selectedPlaceAddress);
            moveMapToSelectedPlace(lastSelectedPlaceLatLng);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Either fine or coarse permission is enough; without both, mLastLocation stays null and
        // no result reaches a listener.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }
    }

    /**
     * A suspended or failed connection leaves mLastLocation at its current value, null if
     * onConnected never ran.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Centres the picker on a zero-area bounds at the last pick, or else at the geocoded current
     * text; with neither, the picker opens with its default view.
     */
    private void openPlacePicker() {
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            if (lastSelectedPlaceLatLng != null) {
                builder.setLatLngBounds(new LatLngBounds(lastSelectedPlaceLatLng, lastSelectedPlaceLatLng));
            } else {
                // Uses the text length of the view, so the address shown after a pick is geocoded
                // again only when no pick coordinates exist.
                if (txtCurrentValue.length() > MINIMUM_ACCEPTABLE_LENGTH_FOR_ADDRESS) {
                    final String currentAddress = txtCurrentValue.getText().toString();

                    final Address carCurrentAddress = geocodeLocation(currentAddress, null, true);
                    if (carCurrentAddress != null) {
                        LatLng carLatLng = new LatLng(carCurrentAddress.getLatitude(), carCurrentAddress.getLongitude());
                        builder.setLatLngBounds(new LatLngBounds(carLatLng, carLatLng));
                    }
                }
            }

            Intent intent = builder.build(getActivity());
            startActivityForResult(intent, PLACE_PICKER_REQUEST);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            // If Play Services is missing or needs repair, the stack trace is printed and the
            // picker does not open.
            e.printStackTrace();
        }
    }

    /**
     * Clearing the map first keeps a single marker; the camera animates over 1000 ms to zoom 14 at
     * the given point.
     */
    private void moveMapToSelectedPlace(final LatLng selectedPlaceLatLng) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.clear();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedPlaceLatLng, 14), 1000, null);
                googleMap.addMarker(new MarkerOptions()
                        .position(selectedPlaceLatLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                );
            }
        });
    }
}
