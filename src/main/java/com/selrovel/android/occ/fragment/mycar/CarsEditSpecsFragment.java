/*
 * Lets the owner edit a car's technical details: one car category chosen from eleven checkboxes
 * that act as a single choice, a set of switches built by CarSpecUtil with one per switchable
 * spec, and the fields held by CarEditDetailsWidget. The car from the arguments fills the form,
 * and requestCar refills it from the server. Category clicks write straight into mCar.carType. On
 * save, the widget copies its values into mCar, a missing category stops the save with an error,
 * and otherwise params taken from mCar and from every switch are sent to the Api for the car's
 * nickUrl.
 */
package com.selrovel.android.occ.fragment.mycar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.util.CarSpecUtil;
import com.selrovel.android.occ.util.EnumSwitchableCarSpecs;
import com.selrovel.android.occ.util.FormUtils;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;
import com.selrovel.android.occ.util.widgets.CarEditDetailsWidget;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.EnumCarType;

import java.util.Map;

public class CarsEditSpecsFragment extends ToolbarFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Edited in place: onCheckedChanged sets carType, and the widget writes its fields on save, so
     * both depend on this being non-null.
     */
    private Car mCar;

    private CarEditDetailsWidget carEditDetailsWidget;

    private CheckBox chkTypeCompact, chkTypeLimousine, chkTypeStationwagon, chkTypeConvertible,
            chkTypeSportscar, chkTypeSUV, chkTypeVan, chkTypeTransporter, chkTypeVintage,
            chkTypeRV, chkTypeScooter;
    /**
     * Maps each switchable spec to its inflated row; every row holds a Switch with id control,
     * which fillForm and save look up.
     */
    private Map<EnumSwitchableCarSpecs, View> switches;

    public static CarsEditSpecsFragment newInstance(Car car) {
        Bundle args = new Bundle();
        args.putParcelable("CarProfile.car", car);
        CarsEditSpecsFragment newFragment = new CarsEditSpecsFragment();
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cars_edit_specs, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Auto bearbeiten: Technische Details",
                Api.getInstance().getCurrentUser());

        setToolbarTitle(getString(R.string.car_edit_specs_title));
        setToolbarButton(getResources().getString(R.string.save), onSaveButtonClickListener, view);

        carEditDetailsWidget = new CarEditDetailsWidget(this,
                (ViewGroup) view.findViewById(R.id.widget_car_details_edit), false);

        chkTypeCompact = (CheckBox) view.findViewById(R.id.chkTypeCompact);
        chkTypeLimousine = (CheckBox) view.findViewById(R.id.chkTypeLimousine);
        chkTypeStationwagon = (CheckBox) view.findViewById(R.id.chkTypeStationwagon);
        chkTypeConvertible = (CheckBox) view.findViewById(R.id.chkTypeConvertible);
        chkTypeSportscar = (CheckBox) view.findViewById(R.id.chkTypeSportscar);
        chkTypeSUV = (CheckBox) view.findViewById(R.id.chkTypeSUV);
        chkTypeVan = (CheckBox) view.findViewById(R.id.chkTypeVan);
        chkTypeTransporter = (CheckBox) view.findViewById(R.id.chkTypeTransporter);
        chkTypeVintage = (CheckBox) view.findViewById(R.id.chkTypeVintage);
        chkTypeRV = (CheckBox) view.findViewById(R.id.chkTypeRV);
        chkTypeScooter = (CheckBox) view.findViewById(R.id.chkTypeScooter);
        // Every box needs both this listener and its tag, because onCheckedChanged reads the
        // category from the tag of the box that changed.
        chkTypeCompact.setOnCheckedChangeListener(this);
        chkTypeCompact.setTag(EnumCarType.COMPACT_CAR);
        chkTypeLimousine.setOnCheckedChangeListener(this);
        chkTypeLimousine.setTag(EnumCarType.LIMOUSINE);
        chkTypeStationwagon.setOnCheckedChangeListener(this);
        chkTypeStationwagon.setTag(EnumCarType.STATION_WAGON);
        chkTypeConvertible.setOnCheckedChangeListener(this);
        chkTypeConvertible.setTag(EnumCarType.CONVERTIBLE);
        chkTypeSportscar.setOnCheckedChangeListener(this);
        chkTypeSportscar.setTag(EnumCarType.SPORTSCAR);
        chkTypeSUV.setOnCheckedChangeListener(this);
        chkTypeSUV.setTag(EnumCarType.SUV);
        chkTypeVan.setOnCheckedChangeListener(this);
        chkTypeVan.setTag(EnumCarType.VAN);
        chkTypeTransporter.setOnCheckedChangeListener(this);
        chkTypeTransporter.setTag(EnumCarType.TRANSPORTER);
        chkTypeVintage.setOnCheckedChangeListener(this);
        chkTypeVintage.setTag(EnumCarType.VINTAGE_CAR);
        chkTypeRV.setOnCheckedChangeListener(this);
        chkTypeRV.setTag(EnumCarType.RECREATIONAL_VEHICLE);
        chkTypeScooter.setOnCheckedChangeListener(this);
        chkTypeScooter.setTag(EnumCarType.SCOOTER);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearLayout);
        // Keeps the returned map so fillForm and save can visit the same spec rows.
        switches = CarSpecUtil.addCarSpecs(getActivity(), R.layout.form_switch, layout, true);

        // The key must match the one used in newInstance; a missing car leaves the form unfilled
        // and mCar null.
        mCar = getArguments().getParcelable("CarProfile.car");
        if (mCar != null) {
            requestCar();
            // Checking a category box here fires onCheckedChanged, which writes carType into mCar,
            // so mCar must already be set at this point.
            fillForm(mCar);
        }
    }

    /**
     * On success the response replaces mCar before fillForm runs, so category changes fired while
     * filling land on the new object; the isAdded check skips the work once the fragment is
     * detached.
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

    /**
     * Checking the matching box routes through onCheckedChanged, which clears the other boxes and
     * records carType; a null carType leaves the boxes unchanged.
     */
    private void fillForm(Car car) {
        if (car.carType != null) {
            switch (car.carType) {
                case COMPACT_CAR:
                    chkTypeCompact.setChecked(true);
                    break;
                case LIMOUSINE:
                    chkTypeLimousine.setChecked(true);
                    break;
                case STATION_WAGON:
                    chkTypeStationwagon.setChecked(true);
                    break;
                case TRANSPORTER:
                    chkTypeTransporter.setChecked(true);
                    break;
                case VAN:
                    chkTypeVan.setChecked(true);
                    break;
                case SUV:
                    chkTypeSUV.setChecked(true);
                    break;
                case CONVERTIBLE:
                    chkTypeConvertible.setChecked(true);
                    break;
                case VINTAGE_CAR:
                    chkTypeVintage.setChecked(true);
                    break;
                case SPORTSCAR:
                    chkTypeSportscar.setChecked(true);
                    break;
                case RECREATIONAL_VEHICLE:
                    chkTypeRV.setChecked(true);
                    break;
                case SCOOTER:
                    chkTypeScooter.setChecked(true);
                    break;
            }
        }

        // Each switch is set from the car's value for that spec, read through
        // CarSpecUtil.getValue.
        for (EnumSwitchableCarSpecs specs : switches.keySet()) {
            FormUtils.bindUISwitch(CarSpecUtil.getValue(car, specs),
                    (Switch) switches.get(specs).findViewById(R.id.control));
        }

        carEditDetailsWidget.setCar(getContext(), car);
    }

    private View.OnClickListener onSaveButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The widget must copy its values into mCar before the category check and before the
            // fields below are read, or stale values would be sent.
            carEditDetailsWidget.applyDataToCar(mCar);
            KeyboardUtils.hideKeyboard(getActivity());
            // A category is required: with none chosen, only an error is shown and no request is
            // made.
            if (mCar.carType == null)
                MessageUtils.showErrorMessage(getActivity(), getString(R.string.car_edit_no_category_chosen));
            else {
                Api.ParamsForUpdateAccountsCarBuilder builder = new Api.ParamsForUpdateAccountsCarBuilder();
                // Every field is copied from mCar, so values the widget left unchanged are sent as
                // well, including nulls.
                builder.setCarType(mCar.carType);
                builder.setTransmission(mCar.transmission);
                builder.setSeatsCount(mCar.seatsCount);
                builder.setFuelType(mCar.fuelType);
                builder.setPollutionBadge(mCar.pollutionBadge);
                builder.setConsumption(mCar.consumption);
                builder.setKmCountScaled(mCar.kmCountScaled);
                builder.setResidentParkingPermitZone(mCar.residentParkingPermitZone);
                builder.setKw(mCar.kw);

                // Each switch's checked state is passed to CarSpecUtil.setParams together with its
                // spec and the "setHas" prefix.
                for (EnumSwitchableCarSpecs specs : switches.keySet()) {
                    CarSpecUtil.setParams(builder, "setHas",
                            specs, ((Switch) switches.get(specs).findViewById(R.id.control)).isChecked());
                }

                Api.getInstance().updateAccountsCar(getActivity(),
                        mCar.nickUrl,
                        builder,
                        new CUCallback<Car>(getContext()) {
                            @Override
                            public void success(Car car) {
                                if (isAdded()) {
                                    GoogleTagManagerUtil.pushUpdateCarEvent(getContext(),
                                            Api.getInstance().getCurrentUser());
                                    MessageUtils.savedSnackBar(getActivity());
                                    // After a successful save, the car returned by the server is
                                    // handed to CarsCreateMainFragment.getInsuranceAlert.
                                    CarsCreateMainFragment.getInsuranceAlert(getActivity(), car);
                                }
                            }
                        });
            }
        }
    };

    /**
     * When a box is checked, uncheckAll clears every box, and that can call back here with false
     * and set carType to null. For that reason carType is assigned only after uncheckAll, and the
     * box is re-checked because uncheckAll cleared it too. For example, with VAN checked, a click
     * on SUV ends with only SUV checked and carType SUV. Unchecking the only checked box leaves
     * carType null, which save then reports as an error.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            uncheckAll();
            mCar.carType = (EnumCarType) buttonView.getTag();
            buttonView.setChecked(true);
        } else
            mCar.carType = null;
    }

    /**
     * Clears all eleven boxes, including the one that is being selected.
     */
    private void uncheckAll() {
        chkTypeCompact.setChecked(false);
        chkTypeLimousine.setChecked(false);
        chkTypeStationwagon.setChecked(false);
        chkTypeConvertible.setChecked(false);
        chkTypeSportscar.setChecked(false);
        chkTypeSUV.setChecked(false);
        chkTypeVan.setChecked(false);
        chkTypeTransporter.setChecked(false);
        chkTypeVintage.setChecked(false);
        chkTypeRV.setChecked(false);
        chkTypeScooter.setChecked(false);
    }
}
