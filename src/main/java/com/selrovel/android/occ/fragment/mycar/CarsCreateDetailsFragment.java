/*
 * Edits a car's details, licence plate and daily price, then hands the edited car back to a
 * listener. The car comes from the fragment arguments, or is a new one if none was passed, and is
 * shared by the details widget, the plate fields, the price seek bar and the Api callbacks. Each
 * change of the seek bar writes the price into the car and asks the Api for a price suggestion for
 * the car's type. On back, the toolbar exit or the finish button, fillResults writes the form into
 * the car before the listener gets it.
 */
package com.selrovel.android.occ.fragment.mycar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.util.AndroidApiUtils;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.OnBackPressedListener;
import com.selrovel.android.occ.util.PricingUtil;
import com.selrovel.android.occ.util.callbacks.CUCallback;
import com.selrovel.android.occ.util.widgets.CarEditDetailsWidget;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.EnumCarType;
import de.torralix.occ.models.PriceSuggestionByCarType;

import java.math.BigDecimal;

public class CarsCreateDetailsFragment extends ToolbarFragment {

    private CarEditDetailsWidget carEditDetailsWidget;

    private TextView txtRecommendation;
    private TextView txtRecommendationText;

    private EditText edtLicenseState;
    private EditText edtLicenseLetters;
    private EditText edtLicenseNumber;

    private SeekBar sbPrice;

    /**
     * When this is null, leaving the screen neither fills the car from the form nor reports it.
     */
    private OnDetailsResultListener mListener;
    /**
     * The car being edited; it is changed in place by the seek bar, the suggestion callback and
     * fillResults, and this same object is passed to the listener.
     */
    private Car theCar;

    public CarsCreateDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ((FragmentActivity_Interface) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                // Acts only while this fragment is shown: it reports results through
                // onToolbarExitClicked, then unregisters itself from the activity.
                if (isVisible()) {
                    onToolbarExitClicked();
                    ((FragmentActivity_Interface) getActivity()).removeOnBackPressedListener();
                }
            }
        });

        return inflater.inflate(R.layout.fragment_cars_create_details, container, false);
    }

    @Override
    public void onViewCreated(
        final View view, @Nullable Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle("Details zum Auto");
        view.findViewById(R.id.toolbarButton).setVisibility(View.GONE);

        // LOAD Car
        if (getArguments().containsKey("cars_create.the_car")) {
            // The key matches the one written by newInstance; without it a fresh Car is edited.
            theCar = getArguments().getParcelable("cars_create.the_car");
        } else {
            theCar = new Car();
        }

        // LOAD Widget
        carEditDetailsWidget = new CarEditDetailsWidget(this, (ViewGroup) view.findViewById(R.id.widget_car_details_edit), true);
        carEditDetailsWidget.setCar(getContext(), theCar);

        // INIT TextViews
        txtRecommendation   = (TextView) view.findViewById(R.id.txtRecommendation);
        txtRecommendationText = (TextView) view.findViewById(R.id.txtRecommendationText);

        // INIT License Number
        edtLicenseState = (EditText) view.findViewById(R.id.edtLicenseState);
        // The state part is upper-cased and capped at 3 characters, the letters part at 2.
        edtLicenseState.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(3) });
        edtLicenseLetters = (EditText) view.findViewById(R.id.edtLicenseLetters);
        edtLicenseLetters.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(2) });
        edtLicenseNumber = (EditText) view.findViewById(R.id.txtLicenseNumber);

        if (theCar.licenseNumber != null) {
            try {
                // Expects the "STATE-LETTERS NUMBER" form that fillResults builds, e.g. "B-AB 123"
                // splits into "B", then "AB" and "123". With no "-" the index access throws before
                // any field is set; with no space after it, state and letters are filled and the
                // number stays empty.
                String[] licenseParts = theCar.licenseNumber.split("-", 2);
                String[] licenseLetterNumber = licenseParts[1].split(" ", 2);
                edtLicenseState.setText(licenseParts[0]);
                edtLicenseLetters.setText(licenseLetterNumber[0]);
                edtLicenseNumber.setText(licenseLetterNumber[1]);
            } catch (Exception e) {
            }
        }

        // Init SeekBar
        sbPrice = (SeekBar) view.findViewById(R.id.sbPrice);
        // Seek bar positions are mapped to prices only through PricingUtil.getPrice and
        // getProgress.
        sbPrice.setMax(PricingUtil.getSeekBarPriceMax());
        AndroidApiUtils.setNoSplitTrack(sbPrice);

        final TextView txtPriceCurrent = (TextView) view.findViewById(R.id.txtPriceCurrent);
        txtPriceCurrent.setText(getString(
            R.string.car_edit_price_currentPriceValue,
            String.format(getResources().getConfiguration().locale, "%d", PricingUtil.getDefaultPrice())
        ));

        sbPrice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic setProgress calls as well as user drags, so the
                // setProgress calls below also overwrite the price and fire a suggestion request.
                int newPricePerDay = PricingUtil.getPrice(progress);
                theCar.toPayPerDay = (float) newPricePerDay;
                txtPriceCurrent.setText(getString(
                    R.string.car_edit_price_currentPriceValue,
                    String.format(getResources().getConfiguration().locale, "%d", newPricePerDay)
                ));

                Api.ParamsForGetPriceSuggestionByCarTypeBuilder params = new Api.ParamsForGetPriceSuggestionByCarTypeBuilder();
                // Cars without a type are priced as COMPACT_CAR.
                if ((theCar != null) && (theCar.carType != null)) {
                    params.setCarType(theCar.carType);
                } else {
                    params.setCarType(EnumCarType.COMPACT_CAR);
                }
                params.setPrice(newPricePerDay);
                Api.getInstance().getPriceSuggestionByCarType(
                    getContext(),
                    params,
                    new CUCallback<PriceSuggestionByCarType>(getContext()) {
                        @Override
                        public void success(PriceSuggestionByCarType r) {
                            // Shows the first entry of the suggested range with zero decimals,
                            // plus the label with every asterisk removed.
                            txtRecommendation.setText(
                                CarsEditPriceFragment.CurrencyTextWatcher.format(new BigDecimal(r.suggestionRange.get(0).intValue()), 0)
                            );
                            txtRecommendationText.setText(
                                r.label.replaceAll("\\*", "")
                            );
                        }
                    }
                );
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A car without a price starts at the default position and price. A suggestion requested
        // without a price then replaces the price with the first value of the suggested range.
        if (theCar.toPayPerDay == null) {
            sbPrice.setProgress(PricingUtil.getDefaultProgress());
            theCar.toPayPerDay = (float) PricingUtil.getDefaultPrice();

            Api.ParamsForGetPriceSuggestionByCarTypeBuilder params = new Api.ParamsForGetPriceSuggestionByCarTypeBuilder();
            if ((theCar != null) && (theCar.carType != null)) {
                params.setCarType(theCar.carType);
            } else {
                params.setCarType(EnumCarType.COMPACT_CAR);
            }
            Api.getInstance().getPriceSuggestionByCarType(getContext(), params, new CUCallback<PriceSuggestionByCarType>(getContext()) {
                @Override
                public void success(PriceSuggestionByCarType r) {
                    // Moving the seek bar on the next line triggers onProgressChanged, which sets
                    // the price again to PricingUtil.getPrice of the new position. That price may
                    // differ from the suggestion if the suggestion falls between two seek bar
                    // steps.
                    theCar.toPayPerDay =  (float) r.suggestionRange.get(0).intValue();
                    sbPrice.setProgress(PricingUtil.getProgress(Math.round(theCar.toPayPerDay)));
                }
            });
        } else {
            // The stored price is rounded to a whole number before it is mapped to a position.
            sbPrice.setProgress(PricingUtil.getProgress(Math.round(theCar.toPayPerDay)));
        }

        view.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolbarExitClicked();
            }
        });
    }

    @Override
    public void onToolbarExitClicked() {

        // super.onToolbarExitClicked runs whether or not a listener was set.
        if (mListener != null) {
            fillResults();
            mListener.onDetailsResult(theCar);
        }

        super.onToolbarExitClicked();
    }

    /**
     * The widget writes its values into the car first, then the plate is rebuilt from the three
     * fields.
     */
    protected void fillResults() {

        carEditDetailsWidget.applyDataToCar(theCar);

        String licState = edtLicenseState.getText().toString();
        String licLetters = edtLicenseLetters.getText().toString();
        String licNumber = edtLicenseNumber.getText().toString();
        // If any of the three parts is empty, the whole licence number is cleared.
        if (licState.isEmpty() || licLetters.isEmpty() || licNumber.isEmpty()) {
            theCar.licenseNumber = null;
        } else {
            // Spaces are stripped from state and letters but not from the number, e.g. "B ", "A
            // B", "123" gives "B-AB 123".
            theCar.licenseNumber = licState.replaceAll(" ", "") + "-" + licLetters.replaceAll(" ", "") + " " + licNumber;
        }
    }

    public static CarsCreateDetailsFragment newInstance(Car car) {

        Bundle args = new Bundle();
        args.putParcelable("cars_create.the_car", car);

        CarsCreateDetailsFragment newFragment = new CarsCreateDetailsFragment();
        newFragment.setArguments(args);
        return newFragment;
    }

    public void setOnDetailsResultListener(OnDetailsResultListener mListener) {
        this.mListener = mListener;
    }

    public interface OnDetailsResultListener {
        void onDetailsResult(@Nullable Car car);
    }
}
