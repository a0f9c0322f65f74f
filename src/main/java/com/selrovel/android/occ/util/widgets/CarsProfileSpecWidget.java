/*
 * Shows a car's profile specs in views found under a given root view. initLayout must run first to
 * bind the text views and the extras containers. fillFields then takes a Car, keeps it in a field
 * and wraps it in a CarHandler, so fillForm can read raw fields from the Car and formatted values
 * from the handler. Switchable equipment specs are built as read-only switches, and only those
 * whose value is true stay visible.
 */
package com.selrovel.android.occ.util.widgets;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.selrovel.android.occ.CarHandler;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.util.CarSpecUtil;
import com.selrovel.android.occ.util.EnumSwitchableCarSpecs;

import de.torralix.occ.models.Car;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class CarsProfileSpecWidget {

    /**
     * Held weakly so the widget does not keep the activity alive; it is read only when the spec
     * switches are built.
     */
    private WeakReference<Activity> activityWeakRefrence;


    private TextView txtDescription;
    private TextView txtTransmission;
    private TextView txtSeats;
    private TextView txtFuelType;
    private TextView txtConsumption;

    private TextView txtRegistrationYear;
    private TextView txtEnginePower;
    private TextView txtKM;
    private TextView txtResidentParkingPermitZone;
    private FlexboxLayout laySpecs;
    private View layExtras;

    public CarsProfileSpecWidget(Activity activity) {
        activityWeakRefrence = new WeakReference<>(activity);
    }


    public void initLayout(View rootView) {
        txtDescription = (TextView) rootView.findViewById(R.id.txtDescription);
        txtTransmission = (TextView) rootView.findViewById(R.id.txtTransmission);
        txtSeats = (TextView) rootView.findViewById(R.id.txtSeats);
        txtFuelType = (TextView) rootView.findViewById(R.id.txtFuelType);
        txtConsumption = (TextView) rootView.findViewById(R.id.txtConsumption);
        txtRegistrationYear = (TextView) rootView.findViewById(R.id.txtRegistrationYear);
        txtEnginePower = (TextView) rootView.findViewById(R.id.txtEnginePower);
        txtKM = (TextView) rootView.findViewById(R.id.txtKM);
        txtResidentParkingPermitZone = (TextView) rootView.findViewById(R.id.txtResidentParkingPermitZone);
        layExtras = rootView.findViewById(R.id.layExtras);
        laySpecs = (FlexboxLayout) rootView.findViewById(R.id.linearLayoutExtras);
    }


    /**
     * Reads the car field as well as the handler, so it depends on fillFields having stored the
     * same car first. Optional values that are null or empty leave their text view unchanged,
     * except the description, which is hidden instead.
     */
    private void fillForm(CarHandler carHandler) {
        if (car.description != null && !car.description.isEmpty()) {
            txtDescription.setVisibility(View.VISIBLE);
            txtDescription.setText(car.description);
        } else {
            txtDescription.setVisibility(View.GONE);
        }

        txtTransmission.setText(carHandler.getTransmission());
        txtSeats.setText(carHandler.getSeatCount());
        txtFuelType.setText(carHandler.getFuelType());

        if (car.consumption != null) {
            // Rounds to whole liters, so a consumption of 6.6 prints as 7 Liter / 100 km.
            txtConsumption.setText(String.format(Locale.getDefault(), "%d Liter / 100 km", Math.round(car.consumption)));
        }

        if (car.registrationDate != null) {
            txtRegistrationYear.setText(String.valueOf(car.registrationDate.get(Calendar.YEAR)));
        }
        if (!carHandler.getKw().isEmpty()) {
            txtEnginePower.setText(String.format("%s kW / %s PS", carHandler.getKw(), carHandler.getPs()));
        }
        if (!carHandler.getKmCountScaled().isEmpty()) {
            txtKM.setText(String.format("%s km", carHandler.getKmCountScaled()));
        }
        if (car.residentParkingPermitZone != null && !car.residentParkingPermitZone.isEmpty()) {
            txtResidentParkingPermitZone.setText(car.residentParkingPermitZone);
        }
        if (laySpecs != null) {
            // Creates one read-only switch view per spec inside laySpecs and returns them keyed by
            // spec, so each one can be hidden below.
            Map<EnumSwitchableCarSpecs, View> specs = CarSpecUtil.addCarSpecs(activityWeakRefrence.get(), R.layout.form_switch_readonly, laySpecs, false);
            boolean atLeastOneExtra = false;
            for (EnumSwitchableCarSpecs spec : specs.keySet()) {
                Boolean val = CarSpecUtil.getValue(carHandler.getCar(), spec);
                // A null value counts as not present, so that switch is hidden just as it is for
                // false.
                if (val != null && val) {
                    atLeastOneExtra = true;
                } else {
                    specs.get(spec).setVisibility(View.GONE);
                }
            }

            // The whole extras section disappears when no spec is true, so no empty section is
            // left on screen.
            if (!atLeastOneExtra) {
                layExtras.setVisibility(View.GONE);
            } else {
                layExtras.setVisibility(View.VISIBLE);
            }
        }
    }

    private Car car;


    public void fillFields(Car car) {
        if (car == null) {
            return;
        }
        this.car = car;

        CarHandler h = new CarHandler(car);
        fillForm(h);
    }
}
