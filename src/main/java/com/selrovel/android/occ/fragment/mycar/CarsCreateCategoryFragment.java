/*
 * Lets the user pick one car category from a set of checkboxes and reports the choice through
 * OnCategoryResultListener when the page closes. The category passed to newInstance is serialized
 * into the arguments and pre-checks its box; OTHER has no box and counts as no selection. Checking
 * a box unchecks all the others, stores that box's tag as the selection and exits at once, and the
 * exit hands selectedCarType to the listener. The caller must call setOnCategoryResultListener, or
 * the choice goes nowhere.
 */
package com.selrovel.android.occ.fragment.mycar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ToolbarFragment;

import de.torralix.occ.models.EnumCarType;

public class CarsCreateCategoryFragment extends ToolbarFragment implements CompoundButton.OnCheckedChangeListener {

    public static final String ARG_CAR_TYPE = "CarsEditCategory.car_type";

    private CheckBox chkTypeCompact, chkTypeLimousine, chkTypeStationwagon, chkTypeConvertible, chkTypeSportscar, chkTypeSUV, chkTypeVan, chkTypeTransporter, chkTypeVintage, chkTypeRV, chkTypeScooter;
    /**
     * Null means no category is selected; this is the value handed to the listener on exit.
     */
    private EnumCarType selectedCarType = null;
    private OnCategoryResultListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cars_create_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle("Kategorie");
        View btnDone = view.findViewById(R.id.toolbarButton);
        // The toolbar's done button is hidden because picking a category already closes the page.
        btnDone.setVisibility(View.GONE);

        chkTypeCompact = (CheckBox)view.findViewById(R.id.chkTypeCompact);
        chkTypeLimousine = (CheckBox)view.findViewById(R.id.chkTypeLimousine);
        chkTypeStationwagon = (CheckBox)view.findViewById(R.id.chkTypeStationwagon);
        chkTypeConvertible = (CheckBox)view.findViewById(R.id.chkTypeConvertible);
        chkTypeSportscar = (CheckBox)view.findViewById(R.id.chkTypeSportscar);
        chkTypeSUV = (CheckBox)view.findViewById(R.id.chkTypeSUV);
        chkTypeVan = (CheckBox)view.findViewById(R.id.chkTypeVan);
        chkTypeTransporter = (CheckBox)view.findViewById(R.id.chkTypeTransporter);
        chkTypeVintage = (CheckBox)view.findViewById(R.id.chkTypeVintage);
        chkTypeRV = (CheckBox)view.findViewById(R.id.chkTypeRV);
        chkTypeScooter = (CheckBox)view.findViewById(R.id.chkTypeScooter);
        // Absent arguments also mean there is no pre-selection.
        this.selectedCarType = getArguments() != null ? (EnumCarType) getArguments().getSerializable(ARG_CAR_TYPE) : null;
        // These boxes are checked before any listener is attached below, so pre-selecting one does
        // not trigger an immediate exit.
        if (selectedCarType != null) {
            switch (selectedCarType) {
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
                // OTHER has no checkbox, so it is reported back as null unless the user picks
                // another category.
                case OTHER:
                    selectedCarType = null;
                    break;
                default:
                    break;
            }
        }

        // Each box carries its EnumCarType as a tag, which onCheckedChanged reads. A new box
        // therefore needs a listener and a tag here, a case in the switch above and a line in
        // uncheckAll.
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
    }

    @Override
    public void onToolbarExitClicked() {
        // The listener is told before the base class leaves the page; with no listener set, the
        // choice is dropped.
        if (mListener != null) {
            mListener.onCategoryResult(selectedCarType);
        }
        super.onToolbarExitClicked();
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
        // uncheckAll runs before the tag is read because unchecking a previously checked box calls
        // back here with false and sets the selection to null; assigning afterwards keeps the new
        // choice. Example: Compact pre-checked and Van tapped: Compact's callback clears the
        // selection, then VAN is stored and reported on exit.
        if (isChecked) {
            uncheckAll();
            selectedCarType = (EnumCarType) checkbox.getTag();
            // uncheckAll also cleared the tapped box itself, so it is checked again before the
            // page closes.
            checkbox.setChecked(true);
            onToolbarExitClicked();
        } else {
            // Unchecking a box by hand leaves no selection, so leaving the page then reports null.
            selectedCarType = null;
        }
        Log.d("CarsEditSpecsFragment", "category selection: " + selectedCarType);
    }

    /**
     * Must cover all eleven boxes, or a stale check would survive a new choice.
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

    /**
     * Factory method for this fragment class. Constructs a new fragment.
     * @param currentType the car type that was selected before so it can be pre-selected here.
     * @return new instance of this fragment
     */
    public static CarsCreateCategoryFragment newInstance(EnumCarType currentType) {
        Bundle args = new Bundle();
        args.putSerializable(CarsCreateCategoryFragment.ARG_CAR_TYPE, currentType);
        CarsCreateCategoryFragment newFragment = new CarsCreateCategoryFragment();
        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * Receives the chosen category, or null when none is selected, when the page exits.
     */
    public interface OnCategoryResultListener {
        void onCategoryResult(@Nullable EnumCarType carType);
    }

    /**
     * Holds a single listener: a later call replaces it, and passing null turns reporting off.
     */
    public void setOnCategoryResultListener(OnCategoryResultListener listener) {
        mListener = listener;
    }
}
