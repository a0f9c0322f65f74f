/*
 * Shows an editable summary of one of the user's cars. It reads a car id from its arguments,
 * fetches the car through Api, and fills in the header image, nick, description and hidden
 * overlay. Once the car has loaded, each section row opens its own edit sub-fragment through the
 * hosting activity's FragmentActivity_Interface. The first load and pull-to-refresh both go
 * through requestCar, which stores the result in mCar and then runs fillForm and the category
 * prompt. The nick field adds or removes surrounding quotation marks as it loses or gains focus.
 */
package com.selrovel.android.occ.fragment.mycar;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.fragment.search.CarsProfileFragment;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.ImageUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.EnumCarType;

import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the swipe layout can call onRefresh on this fragment directly.
 */
public class CarsEditFragment extends ToolbarFragment implements SwipeRefreshLayout.OnRefreshListener {

    // Views
    private SwipeRefreshLayout pullToRefreshLayout;
    private EditText edtCarNick;
    private ImageView imgCar, imgHiddenOverlay;
    private ViewGroup layTechnicalDetails, layCarLocation, layRent, layAvailability, layDamages, layRestrictions, layOptions;
    private TextView txtCarDescription;

    // Data
    private String carId;
    /**
     * Last car returned by the API, and null until the first successful request. It lives on the
     * fragment instance, so a recreated view can refill the form from it before a new request
     * returns.
     */
    private Car mCar = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cars_edit, container, false);
    }

    @Override
    public void onRefresh() {
        // A swipe fetches the car again, and the callback's finished() clears the spinner.
        requestCar();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reports a screen-open event with the current user before any view setup.
        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Auto bearbeiten", Api.getInstance().getCurrentUser());

        // Set title of toolbar
        setToolbarTitle(getString(R.string.edit_car_title));

        // Instantiate toolbar
        setToolbarButton(null, null, view);

        // Read the car id from the arguments
        carId = getArguments().getString("CarsEditFragment.car_id", null);

        // Pull-To-Refresh Layout
        pullToRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        pullToRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        pullToRefreshLayout.setOnRefreshListener(this);

        // Initialize views
        imgCar = (ImageView) view.findViewById(R.id.imgCar);
        imgHiddenOverlay = (ImageView) view.findViewById(R.id.imgHiddenOverlay);
        txtCarDescription = (TextView) view.findViewById(R.id.txtCarDescription);
        edtCarNick = (EditText) view.findViewById(R.id.edtCarNick);

        // Set onFocusChangeListener to EditText "edtCarNick"
        edtCarNick.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String edtCarNickText = edtCarNick.getText().toString();

                // Gaining focus strips at most one quote from each end, e.g. "\"Blue\"" becomes
                // "Blue". A lone "\"" becomes an empty string, because the first substring leaves
                // nothing to end with a quote.
                if (hasFocus) {
                    // If edtCarNick has text we delete leading and ending quotation marks
                    if (edtCarNickText.startsWith("\"")) {
                        edtCarNickText = edtCarNickText.substring(1);
                    }
                    if (edtCarNickText.endsWith("\"")) {
                        edtCarNickText = edtCarNickText.substring(0, edtCarNickText.length() - 1);
                    }
                    edtCarNick.setText(edtCarNickText);
                } else {
                    // Add quotation marks around the entered text
                    if (!edtCarNickText.startsWith("\"") && !edtCarNickText.endsWith("\"")) {
                        // Losing focus wraps the text only if neither end has a quote. "Blue"
                        // becomes "\"Blue\"" and empty text becomes "\"\"", but "\"Blue" with a
                        // quote on one end only stays as it is.
                        edtCarNick.setText(String.format("\"%s\"", edtCarNickText));
                    }
                }
            }
        });

        // Change image OnClickListener
        view.findViewById(R.id.btnChangePhotos).setOnClickListener(
                getLaunchSubFragmentListener(CarsEditPhotosFragment.newInstance(carId), null)
        );

        // Technical details
        layTechnicalDetails = (ViewGroup) view.findViewById(R.id.layTechnicalDetails);

        // Car location
        layCarLocation = (ViewGroup) view.findViewById(R.id.layCarLocation);

        // Price
        layRent = (ViewGroup) view.findViewById(R.id.layRent);

        // Availability
        layAvailability = (ViewGroup) view.findViewById(R.id.layAvailability);

        // Damages
        layDamages = (ViewGroup) view.findViewById(R.id.layDamages);

        // Restrictions
        layRestrictions = (ViewGroup) view.findViewById(R.id.layRestrictions);

        // Options
        layOptions = (ViewGroup) view.findViewById(R.id.layOptions);

        // Request the car data using our carId from the Arguments
        if(carId != null) {
            // Without an id no request is made, so the section rows only get click listeners if
            // mCar is already set.
            requestCar();
        }

        // Previously saved data
        if(mCar != null) {
            // Fills the form right away from the kept car. If a request was also started, its
            // success fills the form again with fresh data.
            fillForm(mCar);
        }
    }

    /**
     * Builds a listener that switches the host activity to the given fragment. When a car is
     * passed, CarsCreateMainFragment.getInsuranceAlert is checked first and a true result cancels
     * the switch. The target fragment is created when the listener is built, not on click, so
     * repeated clicks reuse the same instance.
     */
    public View.OnClickListener getLaunchSubFragmentListener(final Fragment fragment, final Car car) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (car != null && CarsCreateMainFragment.getInsuranceAlert(getActivity(), car)) {
                    return;
                }

                // If the host activity does not implement FragmentActivity_Interface, the click
                // does nothing.
                if(getActivity() instanceof FragmentActivity_Interface) {
                    ((FragmentActivity_Interface) getActivity()).switchTo(fragment, true);
                }
            }
        };
    }

    /**
     * Preview applies only to a loaded car whose state is not "draft", the same condition under
     * which fillForm installs this listener on the toolbar.
     */
    protected View.OnClickListener onPreviewButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mCar != null && !"draft".equals(mCar.state)) {
                // Creates a new profile fragment on each click and fires the launcher listener at
                // once.
                getLaunchSubFragmentListener(CarsProfileFragment.newInstance(carId), null).onClick(v);
            }
        }
    };

    /**
     * Requests the data for a specific car from the API
     */
    private void requestCar() {
        Api.getInstance().getAccountsCar(getActivity(), carId, new CUCallback<Car>(getContext()) {
            @Override
            public void success(Car car) {
                // The response can arrive after the fragment is detached; returning here keeps the
                // form and dialog code from running on a detached fragment.
                if (!isAdded()) {
                    return;
                }

                mCar = car;

                fillForm(car);

                maybePromptUserFillCategory(car);
            }

            @Override
            public void failure(Callback.Error error, JSONObject jsonObject) {
                if (!isAdded()) {
                    return;
                }

                // CUCallback's default failure handling runs only while the fragment is attached.
                super.failure(error, jsonObject);
            }

            @Override
            public void finished() {
                pullToRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Fill in the values of requested car into the form
     */
    private void fillForm(Car car) {
        // Set OnClickListeners
        layTechnicalDetails.setOnClickListener(getLaunchSubFragmentListener(CarsEditSpecsFragment.newInstance(car), null));
        // The location editor gets the id and unboxed coordinates. This expects carLocation and
        // its lat and lng to be present.
        layCarLocation.setOnClickListener(getLaunchSubFragmentListener(
                CarsEditLocationFragment.newInstance(
                        carId,
                        car.carLocation.id,
                        car.carLocation.lat.doubleValue(),
                        car.carLocation.lng.doubleValue(),
                        car.carLocation.street,
                        car.carLocation.postcode
                ), null
        ));
        // The price row is the only one given the car, so the insurance alert can block its
        // navigation.
        layRent.setOnClickListener(getLaunchSubFragmentListener(CarsEditPriceFragment.newInstance(car), car));
        layAvailability.setOnClickListener(getLaunchSubFragmentListener(CarsEditAvailabilityFragment.newInstance(carId), null));
        layDamages.setOnClickListener(getLaunchSubFragmentListener(CarsEditDamageFragment.newInstance(
                carId, car.carModel.name, car.licenseNumber), null
        ));
        layRestrictions.setOnClickListener(getLaunchSubFragmentListener(CarsEditRestrictionsFragment.newInstance(car), null));
        layOptions.setOnClickListener(getLaunchSubFragmentListener(CarsEditOptionsFragment.newInstance(carId), null));

        // Use image from our requested car
        ImageUtils.loadCarImageInto(getContext(), imgCar, car, ImageUtils.ImageSize.IMAGE_ORIGINAL);

        // Display car nick
        if(car.nick != null) {
            // The nick is shown in quotes, matching the unfocused form the focus listener
            // produces.
            edtCarNick.setText(String.format("\"%s\"", car.nick));
        }

        // Display car description
        StringBuilder sb = new StringBuilder();
        if(car.carModel != null) {
            // Builds "manufacturer model (license)". For example, manufacturer "VW", model "Golf"
            // and license "B-XY 12" give "VW Golf (B-XY 12)". Without a model only " (B-XY 12)"
            // remains, with a leading space.
            sb.append(car.carModel.carManufacturer.name)
                    .append(" ")
                    .append(car.carModel.modelName);
        }
        if(car.licenseNumber != null) {
            sb.append(" (")
              .append(car.licenseNumber)
              .append(")");
        }
        txtCarDescription.setText(sb.toString());

        // If the car is not ready, show it as hidden
        if (car.state != null && !car.state.equals("ready")) {
            // Any non-null state other than "ready", including "draft", shows the overlay and dims
            // the photo to half opacity. A null state leaves both unchanged.
            imgHiddenOverlay.setVisibility(View.VISIBLE);
            imgCar.setAlpha(0.5f);
        }

        if (!"draft".equals(car.state)) {
            // Non-draft cars, including those with a null state, get a preview button that uses
            // onPreviewButtonClicked.
            setToolbarButton(getResources().getString(R.string.preview), onPreviewButtonClicked, getView());
        }
    }

    /**
     * Prompts the user to choose a category when the car type is missing or OTHER. No prompt
     * appears if the car already has insurance errors.
     */
    private void maybePromptUserFillCategory(Car car) {
        if (car.carType != null &&
            !car.carType.equals(EnumCarType.OTHER)) {
            return;
        }

        if (car.insuranceErrors != null && !car.insuranceErrors.isEmpty()) {
            return;
        }

        MessageUtils.showCustomAlertDialog(
                getActivity(),
                "Hinweis",
                getString(R.string.car_edit_other_category_chosen_hint)
        ).setPositiveButton("Kategorie jetzt festlegen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Simulates a tap on the technical-details row, reusing the listener from fillForm
                // to open the specs editor.
                layTechnicalDetails.performClick();
            }
        }).setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Creates a new instance of this fragment for the given car id
     */
    public static CarsEditFragment newInstance(String carId) {
        Bundle args = new Bundle();
        // This key must match the one onViewCreated reads the id with.
        args.putString("CarsEditFragment.car_id", carId);

        CarsEditFragment newFragment = new CarsEditFragment();
        newFragment.setArguments(args);

        return newFragment;
    }


}
