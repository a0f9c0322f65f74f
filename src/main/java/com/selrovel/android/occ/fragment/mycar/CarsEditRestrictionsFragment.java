/*
 * Lets the owner edit a car's rental restrictions: smoking and animals through two yes/no
 * spinners, minimum and maximum driver age and minimum licence years through numeric fields, and a
 * free-text custom constraint. The car arrives in the fragment arguments and fills the form at
 * once, then requestCar fetches it again by nickUrl and refills the form. The save button builds
 * update params from the filled-in fields only and sends them to the Api for the same nickUrl,
 * with mCar as the state shared between loading and saving.
 */
package com.selrovel.android.occ.fragment.mycar;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.adapter.NoSelectionAdapter;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CarsEditRestrictionsFragment extends ToolbarFragment {

    /**
     * Bound in onViewCreated and read again by the save listener.
     */
    private EditText edtAgeMin, edtAgeMax, edtLicenseSince, edtCustomConstraint;
    private Spinner spnSmoking, spnAnimals;

    /**
     * Set from the arguments, then replaced by the server's copy in requestCar; when it stays
     * null, save sends nothing.
     */
    private Car mCar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cars_edit_restrictions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Auto bearbeiten: Mietbedingungen",
                Api.getInstance().getCurrentUser());

        setToolbarTitle(getString(R.string.car_edit_restrictions_title));
        // onSaveButtonClicked is a field initialised at construction, so it is already set when it
        // is passed here.
        setToolbarButton(getResources().getString(R.string.save), onSaveButtonClicked, view);

        List<String> yesNo = new ArrayList<>();
        yesNo.add(getString(R.string.yes));
        yesNo.add(getString(R.string.no));
        ArrayAdapter<String> yesNoAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.form_spinner_item_dark_gray, yesNo);
        // One wrapped adapter is shared by both spinners, so both show the same no-selection, yes
        // and no entries in that order.
        NoSelectionAdapter yesNoChoicesAdapter = new NoSelectionAdapter(
                yesNoAdapter, R.layout.form_spinner_item_dark_gray, R.layout.simple_list_item_1_brandon,
                getActivity());
        yesNoChoicesAdapter.setNothingSelectedStringResource(R.string.car_edit_restrictions_no_selection);
        yesNoAdapter.setDropDownViewResource(R.layout.simple_list_item_1_brandon);
        spnSmoking = (Spinner) view.findViewById(R.id.spnSmoking);
        spnSmoking.setAdapter(yesNoChoicesAdapter);
        // Tapping the whole row opens the spinner, after hiding any keyboard left open by the text
        // fields.
        view.findViewById(R.id.laySmoking).setOnClickListener(performClickListener(spnSmoking));
        spnAnimals = (Spinner) view.findViewById(R.id.spnAnimals);
        spnAnimals.setAdapter(yesNoChoicesAdapter);
        view.findViewById(R.id.layAnimals).setOnClickListener(performClickListener(spnAnimals));

        edtAgeMin = (EditText) view.findViewById(R.id.edtAgeMin);
        // Tapping the row around a text field focuses that field and opens the keyboard, so the
        // row works as one larger touch target.
        view.findViewById(R.id.layAgeMin).setOnClickListener(requestFocusListener(edtAgeMin));
        edtAgeMax = (EditText) view.findViewById(R.id.edtAgeMax);
        view.findViewById(R.id.layAgeMax).setOnClickListener(requestFocusListener(edtAgeMax));
        edtLicenseSince = (EditText) view.findViewById(R.id.edtLicenseSince);
        view.findViewById(R.id.layLicenseSince).setOnClickListener(requestFocusListener(edtLicenseSince));
        edtCustomConstraint = (EditText) view.findViewById(R.id.edtCustomConstraint);

        // The key must match the one written in newInstance; with no car under it, the form stays
        // empty and no request is made.
        mCar = getArguments().getParcelable("CarProfile.car");
        if (mCar != null) {
            // The argument copy fills the form right away; requestCar then refills it from the
            // server result.
            fillForm(mCar);
            requestCar();
        }
    }

    /**
     * Fetches the current car by nickUrl; the isAdded check keeps the callback from touching views
     * once the fragment is no longer attached, and the response becomes the new mCar.
     */
    private void requestCar() {
        Api.getInstance().getAccountsCar(getActivity(),
                mCar.nickUrl, new CUCallback<Car>(getContext()) {
                    @Override
                    public void success(Car car) {
                        if (isAdded()) {
                            mCar = car;
                            fillForm(car);
                        }

                    }
                });
    }

    private View.OnClickListener performClickListener(final View view) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity());
                view.performClick();
            }
        };
    }

    private View.OnClickListener requestFocusListener(final EditText editText) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                KeyboardUtils.showKeyboard(getActivity(), editText);
            }
        };
    }

    /**
     * Only non-null values are written, so a null field leaves whatever the view already shows;
     * integers are formatted with "%d", so 25 becomes "25".
     */
    private void fillForm(Car car) {
        if (car.smokingAllowed != null)
            setYesNo(car.smokingAllowed, spnSmoking);
        if (car.animalsAllowed != null)
            setYesNo(car.animalsAllowed, spnAnimals);
        if (car.driverAgeMin != null)
            edtAgeMin.setText(String.format(Locale.getDefault(), "%d", car.driverAgeMin));
        if (car.driverAgeMax != null)
            edtAgeMax.setText(String.format(Locale.getDefault(), "%d", car.driverAgeMax));
        if (car.driverLicenseSinceMinYears != null)
            edtLicenseSince.setText(String.format(Locale.getDefault(), "%d", car.driverLicenseSinceMinYears));
        if (car.customConstraints != null)
            edtCustomConstraint.setText(car.customConstraints);
    }

    // Position 0 is the "nothing selected" entry, so yes is 1 and no is 2.
    private void setYesNo(boolean yes, Spinner spinner) {
        if (yes)
            spinner.setSelection(1);
        else
            spinner.setSelection(2);
    }

    /**
     * Inverse of setYesNo: position 1 gives TRUE, position 2 gives FALSE, and the no-selection
     * entry or any other position gives null.
     */
    private Boolean getYesNo(Spinner spinner) {
        return spinner.getSelectedItemPosition() == 1 ?
                Boolean.valueOf(true) :
                (spinner.getSelectedItemPosition() == 2 ? Boolean.valueOf(false) : null);
    }

    /**
     * Stores the car under the same key that onViewCreated reads back.
     */
    public static CarsEditRestrictionsFragment newInstance(Car car) {
        Bundle args = new Bundle();
        args.putParcelable("CarProfile.car", car);
        CarsEditRestrictionsFragment newFragment = new CarsEditRestrictionsFragment();
        newFragment.setArguments(args);
        return newFragment;
    }

    private View.OnClickListener onSaveButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideKeyboard(getActivity());
            Api.ParamsForUpdateAccountsCarBuilder builder = new Api.ParamsForUpdateAccountsCarBuilder();
            // Spinner values are added only when DataUtils.isValidSelection accepts the spinner;
            // otherwise the builder leaves that parameter unset.
            if (DataUtils.isValidSelection(spnSmoking))
                builder.setSmokingAllowed(getYesNo(spnSmoking));
            if (DataUtils.isValidSelection(spnAnimals))
                builder.setAnimalsAllowed(getYesNo(spnAnimals));

            // Empty fields are skipped, so their parameters stay unset; the text must parse as a
            // decimal integer, so "30" becomes 30.
            if (edtAgeMin != null && !TextUtils.isEmpty(edtAgeMin.getText()))
                builder.setDriverAgeMin(Integer.valueOf(edtAgeMin.getText().toString()));
            if (edtAgeMax != null && !TextUtils.isEmpty(edtAgeMax.getText()))
                builder.setDriverAgeMax(Integer.valueOf(edtAgeMax.getText().toString()));
            if (edtLicenseSince != null && !TextUtils.isEmpty(edtLicenseSince.getText()))
                builder.setDriverLicenseSinceMinYears(Integer.valueOf(edtLicenseSince.getText().toString()));
            // The custom constraint is always sent, even as an empty string when the field is
            // empty.
            builder.setCustomConstraints(edtCustomConstraint.getText().toString());
            // The params are built first, but without a car there is no nickUrl to address, so
            // nothing is sent.
            if (mCar == null)
                return;

            Api.getInstance().updateAccountsCar(getActivity(),
                    mCar.nickUrl,
                    builder,
                    new CUCallback<Car>(getContext()) {
                        @Override
                        public void success(Car car) {
                            // Feedback and tracking run only while the fragment is still attached.
                            if (isAdded()) {
                                GoogleTagManagerUtil.pushUpdateCarEvent(getContext(),
                                        Api.getInstance().getCurrentUser());
                                Log.d(this.getClass().getSimpleName(), "car successfully updated");
                                MessageUtils.savedSnackBar(getActivity());
                            }
                        }
                    });
        }
    };

}
