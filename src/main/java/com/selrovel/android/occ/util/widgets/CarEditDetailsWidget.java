/*
 * Binds a car details form to a Car model. The constructor finds the form's views and hides the
 * manufacturer, model, property situation and reinstatement rows unless in create mode. It also
 * wraps each fixed spinner in a NoSelectionAdapter whose placeholder row stands for an empty
 * choice. setCar copies a Car into the views and, in create mode, starts loading manufacturers
 * from the Api; applyDataToCar writes the views back into a Car. Loading runs as a chain: the
 * manufacturer list arrives and the wanted manufacturer is selected, whose selection listener
 * fetches that manufacturer's models, and the model kept in selectCarModelAfterLoad is then
 * selected.
 */
package com.selrovel.android.occ.util.widgets;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.ToStringWrapper;
import com.selrovel.android.occ.adapter.NoSelectionAdapter;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.FormUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.CarManufacturer;
import de.torralix.occ.models.CarModel;
import de.torralix.occ.models.EnumFuelType;
import de.torralix.occ.models.EnumPollutionBadge;
import de.torralix.occ.models.EnumPropertySituation;
import de.torralix.occ.models.EnumTransmission;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CarEditDetailsWidget {

    /**
     * Placeholder text for spinners where leaving the value empty is allowed;
     * STRING_REQUIRED_BLANK is used for property situation, manufacturer and model instead.
     */
    private static final int STRING_OPTIONAL_BLANK = R.string.car_edit_specs_no_selection;
    private static final int STRING_REQUIRED_BLANK = R.string.please_select;

    /**
     * Fixed at construction; decides both which rows are visible and whether setCar loads
     * manufacturers and models from the Api.
     */
    private final boolean createMode;

    private Spinner spnCarManufacturer;
    private Spinner spnCarModel;
    private RadioGroup rgPowerUnit;
    private RadioButton rbKw;
    private RadioButton rbPs;
    private EditText edtCarPower;
    private EditText edtMileage;
    private Spinner spnSeats;
    private TextView txtFirstRegistration;
    private Spinner spnTransmission;
    private Spinner spnFuelType;
    private Spinner spnConsumption;
    private Spinner spnPollutionBadge;
    private EditText edtResidentParkingPermitZone;
    private Spinner spnPropertySituation;
    private Switch swReinstatementValueBelow100k;
    /**
     * Set by requestCarManufacturers and read each time a model list arrives, so it is also tried
     * after the user picks another manufacturer.
     */
    private CarModel selectCarModelAfterLoad;

    /**
     * The layout must contain every id looked up in initLayout, since the found views are used
     * without null checks.
     */
    public CarEditDetailsWidget(Fragment fragment, ViewGroup mainLayout, boolean createMode) {
        this.createMode = createMode;
        initLayout(fragment, mainLayout);
    }

    private void initLayout(final Fragment fragment, ViewGroup mainLayout) {

        // Only direct children of mainLayout are treated as rows; nested groups deeper down get no
        // forwarding listener.
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            View row = mainLayout.getChildAt(i);
            if (row instanceof ViewGroup) {
                row.setClickable(true);

                final ViewGroup rowGroup = (ViewGroup) row;
                if (rowGroup.getChildCount() > 0) {
                    // The last child of a row is taken to be its input (spinner, edit text,
                    // switch), so tapping the label area opens or focuses that input.
                    final View lastChild = rowGroup.getChildAt(rowGroup.getChildCount() - 1);
                    rowGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lastChild.performClick();
                            lastChild.requestFocus();
                        }
                    });
                }
            }
        }

        spnCarManufacturer = (Spinner) mainLayout.findViewById(R.id.spnCarManufacturer);
        spnCarModel = (Spinner) mainLayout.findViewById(R.id.spnCarModel);

        rgPowerUnit = (RadioGroup) mainLayout.findViewById(R.id.rgPowerUnit);
        rbKw = (RadioButton) mainLayout.findViewById(R.id.rbKw);
        rbPs = (RadioButton) mainLayout.findViewById(R.id.rbPs);

        edtCarPower = (EditText) mainLayout.findViewById(R.id.edtCarPower);
        edtMileage = (EditText) mainLayout.findViewById(R.id.edtMileage);
        spnSeats = (Spinner) mainLayout.findViewById(R.id.spnSeats);
        txtFirstRegistration = (TextView) mainLayout.findViewById(R.id.txtFirstRegistration);
        spnTransmission = (Spinner) mainLayout.findViewById(R.id.spnTransmission);
        spnFuelType = (Spinner) mainLayout.findViewById(R.id.spnFuelType);
        spnConsumption = (Spinner) mainLayout.findViewById(R.id.spnConsumption);
        spnPollutionBadge = (Spinner) mainLayout.findViewById(R.id.spnPollutionBadge);
        edtResidentParkingPermitZone = (EditText) mainLayout.findViewById(R.id.edtResidentParkingPermitZone);

        spnPropertySituation = (Spinner) mainLayout.findViewById(R.id.spnPropertySituation);
        swReinstatementValueBelow100k = (Switch) mainLayout.findViewById(R.id.swReinstatementValueBelow100k);

        // The same four rows are hidden outside create mode; setCar never loads manufacturers or
        // models in that case.
        mainLayout.findViewById(R.id.layoutCarManufacturer).setVisibility(createMode ? View.VISIBLE : View.GONE);
        mainLayout.findViewById(R.id.layoutCarModel).setVisibility(createMode ? View.VISIBLE : View.GONE);
        mainLayout.findViewById(R.id.layoutPropertySituation).setVisibility(createMode ? View.VISIBLE : View.GONE);
        mainLayout.findViewById(R.id.layoutReinstatementValue).setVisibility(createMode ? View.VISIBLE : View.GONE);

        final Context context = mainLayout.getContext();

        spnCarManufacturer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the old model list at once, so models of the previous manufacturer cannot
                // stay selectable while the new request is pending.
                spnCarModel.setAdapter(null);
                // A null selected item, such as the placeholder row, skips the request and leaves
                // the model spinner empty.
                if (parent.getSelectedItem() != null) {
                    CarManufacturer manufacturer = ((ToStringWrapper<CarManufacturer>) parent.getAdapter().getItem(position)).getItem();
                    requestCarModels(parent.getContext(), manufacturer.id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                spnCarModel.setAdapter(null);
            }
        });

        // Converts the number already typed when the unit changes, so the field always holds the
        // value in the currently checked unit.
        rgPowerUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An empty field has nothing to convert, so only the unit changes.
                if (!TextUtils.isEmpty(edtCarPower.getText().toString())) {

                    Float power;
                    try {
                        power = Float.valueOf(edtCarPower.getText().toString());
                    } catch (Exception e) {
                        // Text that does not parse as a number is left as it is.
                        return;
                    }

                    switch (checkedId) {
                        case R.id.rbKw:
                            // PS to kW, for example 150 PS becomes round(110.32) = 110 kW.
                            edtCarPower.setText(String.format(Locale.getDefault(), "%d", Math.round(power * 0.7354987f)));
                            break;
                        case R.id.rbPs:
                            // kW to PS, for example 110 kW becomes round(149.56) = 150 PS; each
                            // switch rounds, so going back and forth can drift by a unit.
                            edtCarPower.setText(String.format(Locale.getDefault(), "%d", Math.round(power * 1.3596216f)));
                            break;
                    }
                }
            }
        });

        // Property situation

        ArrayAdapter<ToStringWrapper<EnumPropertySituation>> arrayAdapterPS = new ArrayAdapter<>(context, R.layout.form_spinner_item_dark_gray,
                ToStringWrapper.createFromArray(new EnumPropertySituation[]{
                        EnumPropertySituation.OWNER,
                        EnumPropertySituation.COMMISSIONED_BY_OWNER,
                        EnumPropertySituation.LEASED,
                        EnumPropertySituation.LEASED_OPEL,
                        EnumPropertySituation.COMPANY_OPEL
                }, ToStringWrapper.PROPERTY_SITUATION));
        // Wraps the enum list so position 0 is a placeholder row showing STRING_REQUIRED_BLANK and
        // the real entries start at position 1.
        NoSelectionAdapter adapterPS = new NoSelectionAdapter(arrayAdapterPS, R.layout.form_spinner_item_light_gray, R.layout.simple_list_item_1_brandon, context);
        adapterPS.setNothingSelectedStringResource(STRING_REQUIRED_BLANK);
        arrayAdapterPS.setDropDownViewResource(R.layout.simple_list_item_1_brandon);
        spnPropertySituation.setAdapter(adapterPS);
        spnPropertySituation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder row and has no wrapped item to read.
                if (position != 0) {
                    EnumPropertySituation situation = ((ToStringWrapper<EnumPropertySituation>) parent.getAdapter().getItem(position)).getItem();
                    // The last two situations in the list both show the same hint dialog when
                    // chosen.
                    if (situation.equals(EnumPropertySituation.LEASED_OPEL)) {
                        MessageUtils.showAlertDialog(context, context.getString(R.string.car_create_opel_leasing_hint_title), context.getString(R.string.car_create_opel_leasing_hint));
                    } else if (situation.equals(EnumPropertySituation.COMPANY_OPEL)) {
                        MessageUtils.showAlertDialog(context, context.getString(R.string.car_create_opel_leasing_hint_title), context.getString(R.string.car_create_opel_leasing_hint));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Seats

        ArrayAdapter<Integer> arrayAdapterSeats = new ArrayAdapter<>(context,
                R.layout.form_spinner_item_dark_gray, DataUtils.closedIntervalInteger(1, 9));
        // Seat counts come from DataUtils.closedIntervalInteger(1, 9) and are shown as plain
        // Integers, which is why applyDataToCar casts the selected item to Integer rather than
        // unwrapping it.
        NoSelectionAdapter adapterSeats = new NoSelectionAdapter(arrayAdapterSeats, R.layout.form_spinner_item_light_gray, R.layout.simple_list_item_1_brandon, context);
        adapterSeats.setNothingSelectedStringResource(STRING_OPTIONAL_BLANK);
        arrayAdapterSeats.setDropDownViewResource(R.layout.simple_list_item_1_brandon);
        spnSeats.setAdapter(adapterSeats);

        // Fuel Type

        ArrayAdapter<ToStringWrapper<EnumFuelType>> arrayAdapterFT = new ArrayAdapter<>(context,
                R.layout.form_spinner_item_dark_gray,
                ToStringWrapper.createFromArray(new EnumFuelType[]{
                        EnumFuelType.PETROL,
                        EnumFuelType.SUPER_PETROL,
                        EnumFuelType.DIESEL,
                        EnumFuelType.NATURAL_GAS,
                        EnumFuelType.LIQUID_GAS,
                        EnumFuelType.BIO_GAS,
                        EnumFuelType.HYDROGEN,
                        EnumFuelType.ELECTRIC,
                        EnumFuelType.HYBRID_ELECTRIC_PETROL,
                        EnumFuelType.HYBRID_ELECTRIC_DIESEL,
                }, ToStringWrapper.FUEL_TYPE));
        NoSelectionAdapter adapterFT = new NoSelectionAdapter(arrayAdapterFT, R.layout.form_spinner_item_light_gray, R.layout.simple_list_item_1_brandon, context);
        adapterFT.setNothingSelectedStringResource(STRING_OPTIONAL_BLANK);
        arrayAdapterFT.setDropDownViewResource(R.layout.simple_list_item_1_brandon);
        spnFuelType.setAdapter(adapterFT);

        // Transmission

        ArrayAdapter<ToStringWrapper<EnumTransmission>> arrayAdapterTR = new ArrayAdapter<>(context,
                R.layout.form_spinner_item_dark_gray,
                ToStringWrapper.createFromArray(new EnumTransmission[]{
                        EnumTransmission.MANUAL,
                        EnumTransmission.AUTOMATIC,
                        EnumTransmission.SEMI_AUTOMATIC,
                }, ToStringWrapper.CAR_TRANSMISSION));
        NoSelectionAdapter adapterTR = new NoSelectionAdapter(arrayAdapterTR, R.layout.form_spinner_item_light_gray, R.layout.simple_list_item_1_brandon, context);
        adapterTR.setNothingSelectedStringResource(STRING_OPTIONAL_BLANK);
        arrayAdapterTR.setDropDownViewResource(R.layout.simple_list_item_1_brandon);
        spnTransmission.setAdapter(adapterTR);

        // Consumption

        List<Float> listOfLiters = DataUtils.closedIntervalFloat(1, 50);
        // Consumption values come from DataUtils.closedIntervalFloat(1, 50); the wrapper keeps the
        // Float for applyDataToCar while showing a formatted label.
        ArrayAdapter<ToStringWrapper<Float>> arrayAdapterCT = new ArrayAdapter<>(context,
                R.layout.form_spinner_item_dark_gray,
                ToStringWrapper.createFromList(listOfLiters, new ToStringWrapper.FormatStrategy<Float>() {
                    @Override
                    public String apply(Float item) {
                        // Only the integer part is shown, for example 7.0 becomes "7 Liter / 100
                        // km".
                        return String.format(Locale.getDefault(), "%d Liter / 100 km", item.intValue());
                    }
                }));
        NoSelectionAdapter adapterCT = new NoSelectionAdapter(arrayAdapterCT, R.layout.form_spinner_item_light_gray, R.layout.simple_list_item_1_brandon, context);
        adapterCT.setNothingSelectedStringResource(STRING_OPTIONAL_BLANK);
        arrayAdapterCT.setDropDownViewResource(R.layout.simple_list_item_1_brandon);
        spnConsumption.setAdapter(adapterCT);


        // First registration date

        txtFirstRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is handed the TextView itself; applyDataToCar later reads the chosen
                // date from that view's tag.
                MessageUtils.DatePickerFragment.newInstance(txtFirstRegistration)
                        .show(fragment.getChildFragmentManager(), "datePicker");
            }
        });

        // Pollution Badge

        ArrayAdapter<ToStringWrapper<EnumPollutionBadge>> arrayAdapterPB = new ArrayAdapter<>(context,
                R.layout.form_spinner_item_dark_gray,
                ToStringWrapper.createFromArray(EnumPollutionBadge.values(), ToStringWrapper.POLLUTION_BADGE));
        // Unlike the other enum spinners, every EnumPollutionBadge value is offered, in
        // declaration order.
        NoSelectionAdapter adapterPB = new NoSelectionAdapter(arrayAdapterPB, R.layout.form_spinner_item_light_gray, R.layout.simple_list_item_1_brandon, context);
        adapterPB.setNothingSelectedStringResource(STRING_OPTIONAL_BLANK);
        arrayAdapterPB.setDropDownViewResource(R.layout.simple_list_item_1_brandon);
        spnPollutionBadge.setAdapter(adapterPB);
    }

    /**
     * Null fields on the Car leave the matching views untouched, so values already in the form
     * stay in place.
     */
    public void setCar(Context context, Car car) {
        // Checks kW first so the text is entered in kW, then switching to PS fires the unit
        // listener, which converts it; for example 100 kW ends up shown as 136 PS.
        if (car.kw != null) {
            rbKw.setChecked(true);
            edtCarPower.setText(String.format(Locale.getDefault(), "%d", car.kw));
            rbPs.setChecked(true);
        }

        if (car.kmCountScaled != null) {
            edtMileage.setText(String.format(Locale.getDefault(), "%d", car.kmCountScaled));
        }

        if (car.registrationDate != null) {
            txtFirstRegistration.setText(DataUtils.dateFormatBirthday(context, car.registrationDate.getTime()));
            // The Calendar is kept as the view's tag because the text is only a formatted label;
            // applyDataToCar reads this tag back.
            txtFirstRegistration.setTag(car.registrationDate);
        }

        if (car.reinstatementValueInsurable != null) {
            swReinstatementValueBelow100k.setChecked(car.reinstatementValueInsurable);
        }

        if (car.residentParkingPermitZone != null) {
            edtResidentParkingPermitZone.setText(car.residentParkingPermitZone);
        }

        // Each spinner is matched to the Car's value by FormUtils, with the same wrapped or plain
        // items the adapters above were built from.
        FormUtils.bindUISpinnerOptional(car.propertySituation, spnPropertySituation);
        FormUtils.bindUISpinnerOptional(car.transmission, spnTransmission);
        FormUtils.bindUISpinnerOptional(car.seatsCount, spnSeats);
        FormUtils.bindUISpinnerOptional(car.fuelType, spnFuelType);
        FormUtils.bindUISpinnerOptional(car.pollutionBadge, spnPollutionBadge);
        FormUtils.bindUISpinnerOptional(car.consumption, spnConsumption);

        // Manufacturer and model are only loaded when their rows are visible, since the load fills
        // the manufacturer and model spinners.
        if (createMode) {
            requestCarManufacturers(context, car.carManufacturer, car.carModel);
        }
    }

    /**
     * Reads every view into the given Car, overwriting the fields it handles; the power text must
     * parse as a float and the mileage text as an integer.
     */
    public void applyDataToCar(Car car) {
        if (spnCarManufacturer.getSelectedItem() == null) {
            car.carManufacturer = null;
        } else {
            car.carManufacturer = ((ToStringWrapper<CarManufacturer>) spnCarManufacturer.getSelectedItem()).getItem();
        }

        if (spnCarModel.getSelectedItem() == null) {
            car.carModel = null;
        } else {
            car.carModel = ((ToStringWrapper<CarModel>) spnCarModel.getSelectedItem()).getItem();
        }

        // The Car always stores power in kW, so a value typed in PS is converted before rounding;
        // for example 150 PS becomes round(110.32) = 110.
        if (edtCarPower.getText().toString().isEmpty()) {
            car.kw = null;
        } else {
            float kw = Float.valueOf(edtCarPower.getText().toString());
            if (rgPowerUnit.getCheckedRadioButtonId() == R.id.rbPs) {
                kw = kw * 0.7354987f;
            }
            car.kw = Math.round(kw);
        }

        // Only a Calendar tag is taken, as stored by setCar; with no tag the Car's registration
        // date keeps its previous value.
        Object tag = txtFirstRegistration.getTag();
        if (tag instanceof Calendar) {
            car.registrationDate = (Calendar) tag;
        }

        if (edtMileage.getText().toString().isEmpty()) {
            car.kmCountScaled = null;
        } else {
            car.kmCountScaled = Integer.valueOf(edtMileage.getText().toString());
        }

        // Resident parking permit zone

        if (edtResidentParkingPermitZone.getText().toString().isEmpty()) {
            car.residentParkingPermitZone = null;
        } else {
            car.residentParkingPermitZone = edtResidentParkingPermitZone.getText().toString();
        }

        // Property situation

        if (spnPropertySituation.getSelectedItemPosition() == 0) {
            car.propertySituation = null;
        } else {
            car.propertySituation = ((ToStringWrapper<EnumPropertySituation>) spnPropertySituation.getSelectedItem()).getItem();
        }

        // Reinstatement value

        car.reinstatementValueInsurable = swReinstatementValueBelow100k.isChecked();

        // Other

        if (DataUtils.isValidSelection(spnTransmission)) {
            car.transmission = ((ToStringWrapper<EnumTransmission>) spnTransmission.getSelectedItem()).getItem();
        }

        if (DataUtils.isValidSelection(spnSeats)) {
            car.seatsCount = (Integer) spnSeats.getSelectedItem();
        }

        if (DataUtils.isValidSelection(spnFuelType)) {
            car.fuelType = ((ToStringWrapper<EnumFuelType>) spnFuelType.getSelectedItem()).getItem();
        }

        if (DataUtils.isValidSelection(spnConsumption)) {
            car.consumption = ((ToStringWrapper<Float>) spnConsumption.getSelectedItem()).getItem();
        }

        if (DataUtils.isValidSelection(spnPollutionBadge)) {
            car.pollutionBadge = ((ToStringWrapper<EnumPollutionBadge>) spnPollutionBadge.getSelectedItem()).getItem();
        }
    }

    /**
     * Empties both spinners before the request so neither shows stale entries while the Api call
     * is pending.
     */
    private void requestCarManufacturers(final Context context, final CarManufacturer carManufacturer, final CarModel carModel) {
        spnCarManufacturer.setAdapter(null);
        spnCarModel.setAdapter(null);
        // Stored in a field because the model list is requested later, from the manufacturer
        // spinner's listener, which has no access to this argument.
        selectCarModelAfterLoad = carModel;

        // The string passed to CUCallback is the manufacturer-list message; success hands the list
        // to updateCarManufacturers.
        Api.getInstance().getCarManufacturers(context, new CUCallback<List<CarManufacturer>>(context, context.getString(R.string.car_create_empty_carmanufacturers)) {
            @Override
            public void success(List<CarManufacturer> carManufacturers) {
                updateCarManufacturers(context, carManufacturers, carManufacturer);
            }
        });
    }

    /**
     * Building and setting the adapter lets FormUtils select the requested manufacturer, and that
     * selection fires the listener that requests the models.
     */
    private void updateCarManufacturers(Context context, List<CarManufacturer> items, CarManufacturer selectCarManufacturerAfterLoad) {
        List<ToStringWrapper<CarManufacturer>> options = ToStringWrapper.createFromList(items, ToStringWrapper.CAR_MANUFACTURER);
        ArrayAdapter<ToStringWrapper<CarManufacturer>> arrayAdapter = new ArrayAdapter<>(context, R.layout.form_spinner_item_dark_gray, options);
        arrayAdapter.setDropDownViewResource(R.layout.simple_list_item_1_brandon);
        // Position 0 of this adapter is the placeholder row showing STRING_REQUIRED_BLANK.
        NoSelectionAdapter adapter = new NoSelectionAdapter(arrayAdapter, R.layout.form_spinner_item_light_gray, context);
        adapter.setNothingSelectedStringResource(STRING_REQUIRED_BLANK);
        spnCarManufacturer.setAdapter(adapter);

        // With a null manufacturer the placeholder stays selected, so no model request follows.
        FormUtils.bindUISpinnerOptional(selectCarManufacturerAfterLoad, spnCarManufacturer);
    }

    /**
     * Called from the manufacturer selection listener with the id of the chosen manufacturer.
     */
    private void requestCarModels(final Context context, Integer manufacturerId) {
        Api.getInstance().getCarModelsForCarManufacturer(context, manufacturerId, new CUCallback<List<CarModel>>(context, context.getString(R.string.car_create_empty_carmodels)) {
            @Override
            public void success(List<CarModel> carModels) {
                // Reads the field when the response arrives, not when the request was sent, so it
                // uses the latest value set by requestCarManufacturers.
                updateCarModels(context, carModels, selectCarModelAfterLoad);
            }
        });
    }

    /**
     * Replaces the model spinner's adapter with the new list, the counterpart of
     * updateCarManufacturers for models.
     */
    private void updateCarModels(Context context, List<CarModel> items, CarModel selectCarModelAfterLoad) {
        List<ToStringWrapper<CarModel>> options = ToStringWrapper.createFromList(items, ToStringWrapper.CAR_MODEL);
        ArrayAdapter<ToStringWrapper<CarModel>> arrayAdapter = new ArrayAdapter<>(context, R.layout.form_spinner_item_dark_gray, options);
        arrayAdapter.setDropDownViewResource(R.layout.simple_list_item_1_brandon);
        NoSelectionAdapter adapter = new NoSelectionAdapter(arrayAdapter, R.layout.form_spinner_item_light_gray, context);
        adapter.setNothingSelectedStringResource(STRING_REQUIRED_BLANK);
        spnCarModel.setAdapter(adapter);

        // Selects the stored model when it is among the loaded items; otherwise the placeholder
        // row stays selected.
        FormUtils.bindUISpinnerOptional(selectCarModelAfterLoad, spnCarModel);
    }
}
