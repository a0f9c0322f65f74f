/*
 * Shows a full-screen dialog where the user edits a car search filter, either by location, time
 * window, price, radius, car type and optional specs, or by a car's nick, then hands the result to
 * a listener. onCreateDialog wires the views in initUI, loads the CarFilter from the fragment
 * arguments, snapshots it and pushes its values into the widgets with bindUI. From then on every
 * widget listener writes straight into the shared working filter. The OK button validates that
 * filter and reports it as applied; the exit button reports the untouched snapshot instead.
 */
package com.selrovel.android.occ;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.adapter.NoSelectionAdapter;
import com.selrovel.android.occ.fragment.search.ResultsFragment;
import com.selrovel.android.occ.model.CarFilter;
import com.selrovel.android.occ.model.SerializableLatLng;
import com.selrovel.android.occ.qrcode.QRScanActivity;
import com.selrovel.android.occ.ui.dialog.FullscreenDialog;
import com.selrovel.android.occ.util.AndroidApiUtils;
import com.selrovel.android.occ.util.CarSpecUtil;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.EnumSwitchableCarSpecs;
import com.selrovel.android.occ.util.FormUtils;
import com.selrovel.android.occ.util.GeocodeLocation;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.PermissionsChecker;
import com.selrovel.android.occ.util.ViewFlipperUtil;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.CarManufacturer;
import de.torralix.occ.models.EnumCarType;
import de.torralix.occ.models.EnumDistanceMax;
import de.torralix.occ.models.EnumFuelType;
import de.torralix.occ.models.EnumOwnerType;
import de.torralix.occ.models.EnumPollutionBadge;
import de.torralix.occ.models.EnumSearchOrder;
import de.torralix.occ.models.EnumTransmission;
import de.torralix.occ.models.EnumVehicleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The fragment is itself the listener for the car-type checkboxes, the spinners, the extras box
 * and both radio groups, so each of those shared callbacks tells the sources apart by view id or
 * by tag.
 */
public class FilterDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "FilterDialog";
    /**
     * Bundle key under which newInstance stores the incoming filter and onCreateDialog reads it
     * back.
     */
    private static final String ARGS_CURRENT_VALUES = "FilterDialog.current_values";

    /**
     * Child indices of the view flipper: the filter form is shown for the filter radio button, the
     * nick search for the nick button.
     */
    private static final int TAB_FILTER = 0;
    private static final int TAB_CARNICK = 1;

    /**
     * Passed to the place autocomplete adapter as the area its suggestions are tied to.
     */
    private static final LatLngBounds BOUNDS_GREATER_GERMANY = new LatLngBounds(
            new LatLng(47.419154, 5.533290), new LatLng(54.970035, 14.849697));

    /**
     * Called from the OK button with the edited filter and applied true, and from the exit button
     * with the snapshot taken on open and applied false.
     */
    public interface FilterDialogListener {
        void onFilterChanged(CarFilter filtered, boolean applied);
    }
    /**
     * Supplies location suggestions; its items carry the place id that the click listener resolves
     * to coordinates.
     */
    private PlaceAutocompleteAdapter autocompleteAdapter;
    /**
     * True when data.latLng belongs to the current location text, either from a chosen suggestion
     * or from the device location button; typing clears it.
     */
    private boolean autoCompleteItem_selected=false;
    private FilterDialogListener mListener;
    /**
     * Working filter that every listener edits in place; the OK handler may replace it with a
     * nick-only filter before reporting it.
     */
    private CarFilter data;
    /**
     * Deep copy taken before any widget is bound, so edits and listener side effects never reach
     * it.
     */
    private CarFilter oldData;

    private EditText edtNickSearch;
    private AutoCompleteTextView autoCompleteTextViewLocation;
    private TextView txtFrom;
    private TextView txtUntil;
    private SeekBar sbRadius;
    private SeekBar sbPrice;
    private SeekBar sbDistance;
    private CheckBox chkTypeAll;
    private CheckBox chkTypeCompact;
    private CheckBox chkTypeLimousine;
    private CheckBox chkTypeStationwagon;
    private CheckBox chkTypeConvertible;
    private CheckBox chkTypeSportscar;
    private CheckBox chkTypeSUV;
    private CheckBox chkTypeVan;
    private CheckBox chkTypeTransporter;
    private CheckBox chkTypeVintage;
    private CheckBox chkTypeRV;
    private CheckBox chkTypeScooter;
    private Spinner spnCarManufacturer;
    private Spinner spnTransmission;
    private Spinner spnSeats;
    private Spinner spnFuelType;
    private Spinner spnKw;
    private Spinner spnRegistrationYear;
    private Spinner spnKmCount;
    private Spinner spnOwnerType;
    private Spinner spnPollutionBadge;
    private TextView txtExtrasCurrent;
    private RadioGroup radSearches;
    private RadioGroup radSort;

    private ViewFlipper viewFlipper;

    /**
     * While false, onCheckedChanged ignores checkbox events, so bindUICarTypes can set boxes
     * without re-entering itself.
     */
    private boolean mCheckboxListenerEnabled = true;

    /**
     * Builds the dialog in a fixed order: views and listeners first, then the filter from the
     * arguments (or a fresh one when none is given), then the snapshot, then binding. The location
     * text watcher is attached only after binding, so filling in the saved location text does not
     * clear the saved coordinates.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FullscreenDialog dialog = new FullscreenDialog(getActivity());
        dialog.setContentView(R.layout.dialog_filter);

        // initUI must run before bindUI, which dereferences the view fields it assigns.
        initUI(dialog);

        data = getArguments() != null ? (CarFilter)getArguments().getSerializable(ARGS_CURRENT_VALUES) : null;
        if (data==null) {
            data = new CarFilter();
        }

        // Taken before bindUI because binding moves seek bars whose listeners write into data; for
        // example a null radius becomes KM_20 during binding, while oldData keeps it null.
        oldData = data.deepClone();

        bindUI(data);

        // Checking a button fires the radio group listener, which flips to the matching tab.
        switch (data.searchMode) {
            case NORMAL:
                radSearches.check(R.id.radSearchFilter);
                break;

            case NICK:
                radSearches.check(R.id.radSearchCarnick);
                break;
        }

        // Any text change, typed or set by code, drops the coordinates and the selected flag and
        // stores the trimmed text as the location; coordinates come back only through a suggestion
        // click or the location button.
        autoCompleteTextViewLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                autoCompleteItem_selected = false;
                data.latLng = null;
                data.location = s.toString().trim();
            }
        });

        // Setting text on the auto-complete view during binding can start filtering, so the
        // suggestion list is closed before the dialog is shown.
        autoCompleteTextViewLocation.dismissDropDown();

        return dialog;
    }

    /**
     * Looks up every view of the filter layout, installs all click, seek bar, checkbox, spinner
     * and radio listeners, fills the fixed spinner choices and starts the manufacturer request.
     * Listeners read the data field when they fire, not when they are created, so later
     * replacements of data by reset or OK are seen by them.
     */
    protected void initUI(final Dialog popup) {
        TextView toolbarTitle = (TextView) popup.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("Filter");

        Button toolbarExit = (Button) popup.findViewById(R.id.toolbarExit);
        // Cancels: closes the dialog and reports the snapshot with applied false, so the caller
        // can restore what it had before.
        toolbarExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (mListener!=null) {
                    mListener.onFilterChanged(oldData, false);
                }
            }
        });

        ImageView toolbarIcon = (ImageView) popup.findViewById(R.id.toolbarIcon);
        toolbarIcon.setImageResource(R.drawable.icon_cancel);

        Button toolbarButton = (Button) popup.findViewById(R.id.toolbarButton);
        toolbarButton.setText("OK");
        // Validates and reports the filter. Each failed check shows a message and returns before
        // dismiss, so the dialog stays open with all edits kept.
        toolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter mode clears the nick and forces NORMAL mode before checking location and
                // time window.
                if (radSearches.getCheckedRadioButtonId()==R.id.radSearchFilter) {
                    data.carNick = null;
                    data.searchMode = CarFilter.SearchMode.NORMAL;

                    // A location text is required; with text typed but no suggestion picked, the
                    // coordinates are cleared so only the text is sent.
                    if (data.location==null || data.location.equals("")) {
                        MessageUtils.showErrorMessage(getActivity(), "Du musst Deinen Standort auswählen.");
                        return;
                    } else if (!autoCompleteItem_selected) {
                        data.latLng=null;
                    }

                    // Each bound is compared with the moment of the tap, so a start time that was
                    // valid when picked can fail if the dialog stays open past it.
                    if (data.from!=null && data.from.before(Calendar.getInstance())) {
                        MessageUtils.showErrorMessage(getActivity(), getString(R.string.filter_dialog_from_in_past));
                        return;
                    }
                    if (data.until!=null && data.until.before(Calendar.getInstance())) {
                        MessageUtils.showErrorMessage(getActivity(), getString(R.string.filter_dialog_until_in_past));
                        return;
                    }
                    // The minute count the helper returns for until and from must reach 119; for
                    // example a value of 90 is rejected and 119 or more passes.
                    if (data.from!=null && data.until!=null && DataUtils.getMinutesBetweenDates(data.until, data.from) < 119) {
                        MessageUtils.showErrorMessage(getActivity(), getString(R.string.filter_dialog_timeframe_at_least_2hrs));
                        return;
                    }
                    // Either both bounds are set or neither; && binds tighter than ||, so this
                    // reads as (from set and until unset) or (from unset and until set).
                    if (data.from!=null && data.until==null || data.from==null && data.until!=null) {
                        MessageUtils.showErrorMessage(getActivity(), getString(R.string.filter_dialog_timeframe_both));
                        return;
                    }

                } else {
                    // Nick mode needs a non-empty nick; the text is not trimmed, so a nick of only
                    // spaces passes this check.
                    if (edtNickSearch.getText().toString().isEmpty()) {
                        MessageUtils.showErrorMessage(getActivity(), getString(R.string.filter_dialog_carnick_empty));
                        return;
                    }
                    // The working filter is replaced by one built from the nick text alone, so the
                    // filter-form edits are not part of what this branch reports.
                    data = new CarFilter(edtNickSearch.getText().toString());
                }
                // Reached only after every check in the chosen branch passed.
                popup.dismiss();
                if (mListener!=null) {
                    mListener.onFilterChanged(data, true);
                }
            }
        });

        viewFlipper = (ViewFlipper) popup.findViewById(R.id.viewFlipper);

        edtNickSearch = (EditText) popup.findViewById(R.id.edtNickSearch);

        // Starts the scanner only when the permission check returns true for request code 0.
        // Otherwise nothing happens here.
        popup.findViewById(R.id.btnQRCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean last = PermissionsChecker.checkCameraPermission(FilterDialog.this.getActivity(), 0);
                if (last) {
                    Intent scanIntent = QRScanActivity.intentTo(FilterDialog.this.getActivity());
                    // Started through the activity, so the scan result goes to the activity's
                    // onActivityResult, not to this fragment.
                    FilterDialog.this.getActivity().startActivityForResult(scanIntent, 5);
                }
            }
        });
        // This second button starts the same scanner intent without calling the permission check.
        popup.findViewById(R.id.btnQRCodeCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent scanIntent = QRScanActivity.intentTo(FilterDialog.this.getActivity());
                FilterDialog.this.getActivity().startActivityForResult(scanIntent, 5);
            }
        });

        Button btnReset = (Button) popup.findViewById(R.id.btnReset);
        // Replaces the working filter with a fresh one but keeps the typed location text, then
        // rebinds every widget. The rebinding sets the location text while the watcher is active,
        // so the coordinates end up cleared.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lastLocation = data.location;
                data = new CarFilter();
                data.location=lastLocation;
                bindUI(data);
            }
        });

        ImageButton btnResetTimeframe = (ImageButton) popup.findViewById(R.id.btnResetTimeframe);
        // Nulls both bounds in data first, because bindDate with a null value sets a null tag and
        // the text watchers then leave data untouched.
        btnResetTimeframe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.from = null;
                data.until = null;
                bindDate(txtFrom, data.from);
                bindDate(txtUntil, data.until);
            }
        });

        // Needs the hosting activity to be a MainActivity, whose Google API client serves both the
        // suggestions and the later place lookup.
        autocompleteAdapter = new PlaceAutocompleteAdapter(getActivity(), R.layout.autocomplete_cell,
                ((MainActivity)getActivity()).googleApiClient, BOUNDS_GREATER_GERMANY, null);
        autoCompleteTextViewLocation = (AutoCompleteTextView) popup.findViewById(R.id.autoCompleteTextViewLocation);
        autoCompleteTextViewLocation.setAdapter(autocompleteAdapter);
        autoCompleteTextViewLocation.setOnItemClickListener(autocompleteClickListener);

        ImageButton btnLocation = (ImageButton) popup.findViewById(R.id.btnLocation);
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This requires a ResultsFragment in the tab content. With no last location,
                // latLng is left unchanged. The geocoder's result is written as text, and that
                // fires the location watcher, so the device coordinates are set again afterwards.
                final ResultsFragment parent = (ResultsFragment) getFragmentManager().findFragmentById(android.R.id.tabcontent);
                final SerializableLatLng deviceLatLng = parent.getLastLocation()!=null
                        ? new SerializableLatLng(parent.getLastLocation().getLatitude(), parent.getLastLocation().getLongitude()) : null;
                if (deviceLatLng!=null) {
                    data.latLng = deviceLatLng;
                }
                GeocodeLocation geoLocation = new GeocodeLocation(parent.getContext(), true, parent.getLastLocation(), new GeocodeLocation.GeocodeListener() {
                    @Override
                    public void onLocationFound(String location) {
                        autoCompleteTextViewLocation.setText(location);
                        if (deviceLatLng!=null) {
                            data.latLng = deviceLatLng;
                            autoCompleteItem_selected = true;
                        }
                    }
                });
                geoLocation.execute();
            }
        });

        txtFrom = (TextView)popup.findViewById(R.id.txtFrom);
        // bindDate and the date picker work through the view: the Calendar sits in the tag, and
        // each text change copies a non-null tag into data.from.
        txtFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (txtFrom.getTag()!=null) {
                    data.from = (Calendar)txtFrom.getTag();
                }
            }
        });
        // The picker receives the text view itself, which gives it a way to set the tag and text
        // that the watcher above turns into data.from.
        txtFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dateTimePickerFragment = MessageUtils.DateTimePickerFragment.newInstance(v, true, 10);
                dateTimePickerFragment.show(getActivity().getSupportFragmentManager(), "dateTimePicker");
            }
        });

        txtUntil = (TextView)popup.findViewById(R.id.txtUntil);
        // Same tag-to-field mirroring as the start field, writing data.until.
        txtUntil.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (txtUntil.getTag()!=null) {
                    data.until = (Calendar)txtUntil.getTag();
                }
            }
        });
        txtUntil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dateTimePickerFragment = MessageUtils.DateTimePickerFragment.newInstance(v, true, 10);
                dateTimePickerFragment.show(getActivity().getSupportFragmentManager(), "dateTimePicker");
            }
        });

        sbRadius = (SeekBar) popup.findViewById(R.id.sbRadius);

        sbPrice = (SeekBar) popup.findViewById(R.id.sbPrice);
        // Progress 0 to 199 maps to a price of 1 to 200 in the listener below.
        sbPrice.setMax(199);

        sbDistance = (SeekBar) popup.findViewById(R.id.sbDistance);
        // Progress is used directly as an index into FilterDistance values, so the maximum is the
        // last valid index.
        sbDistance.setMax(CarFilter.FilterDistance.values().length-1);

        chkTypeAll = (CheckBox)popup.findViewById(R.id.chkTypeAll);
        chkTypeCompact = (CheckBox)popup.findViewById(R.id.chkTypeCompact);
        chkTypeLimousine = (CheckBox)popup.findViewById(R.id.chkTypeLimousine);
        chkTypeStationwagon = (CheckBox)popup.findViewById(R.id.chkTypeStationwagon);
        chkTypeConvertible = (CheckBox)popup.findViewById(R.id.chkTypeConvertible);
        chkTypeSportscar = (CheckBox)popup.findViewById(R.id.chkTypeSportscar);
        chkTypeSUV = (CheckBox)popup.findViewById(R.id.chkTypeSUV);
        chkTypeVan = (CheckBox)popup.findViewById(R.id.chkTypeVan);
        chkTypeTransporter = (CheckBox)popup.findViewById(R.id.chkTypeTransporter);
        chkTypeVintage = (CheckBox)popup.findViewById(R.id.chkTypeVintage);
        chkTypeRV = (CheckBox)popup.findViewById(R.id.chkTypeRV);
        chkTypeScooter = (CheckBox)popup.findViewById(R.id.chkTypeScooter);

        // The all box has no tag; onCheckedChanged tells it apart by id, while every other box
        // carries the car type it stands for.
        chkTypeAll.setOnCheckedChangeListener(this);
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

        spnCarManufacturer = (Spinner) popup.findViewById(R.id.spnCarManufacturer);
        // Gets its items only when requestCarManufacturers succeeds; until then it has no adapter
        // from this code.
        spnCarManufacturer.setOnItemSelectedListener(this);

        spnTransmission = (Spinner) popup.findViewById(R.id.spnTransmission);
        // Each spinner wraps its choices in a NoSelectionAdapter; onItemSelected treats position 0
        // as no choice and reads real entries through the wrapper.
        ArrayAdapter<ToStringWrapper<EnumTransmission>> transmissionAdapter = new ArrayAdapter<>(getActivity(), R.layout.form_spinner_item_white_small,
                ToStringWrapper.createFromArray(new EnumTransmission[]{EnumTransmission.MANUAL, EnumTransmission.AUTOMATIC}, ToStringWrapper.CAR_TRANSMISSION));
        NoSelectionAdapter transmissionChoicesAdapter = new NoSelectionAdapter(transmissionAdapter, R.layout.form_spinner_item_white_small, R.layout.form_spinner_item_white_small, getActivity());
        spnTransmission.setAdapter(transmissionChoicesAdapter);
        spnTransmission.setOnItemSelectedListener(this);

        spnSeats = (Spinner) popup.findViewById(R.id.spnSeats);
        // Seat counts 1 to 9 are plain Integers, so onItemSelected casts the item directly instead
        // of unwrapping a ToStringWrapper.
        ArrayAdapter<Integer> seatsAdapter = new ArrayAdapter<>(getActivity(), R.layout.form_spinner_item_white_small, new Integer[]{1,2,3,4,5,6,7,8,9});
        NoSelectionAdapter seatsChoicesAdapter = new NoSelectionAdapter(seatsAdapter, R.layout.form_spinner_item_white_small, R.layout.form_spinner_item_white_small, getActivity());
        spnSeats.setAdapter(seatsChoicesAdapter);
        spnSeats.setOnItemSelectedListener(this);

        spnFuelType = (Spinner) popup.findViewById(R.id.spnFuelType);
        ArrayAdapter<ToStringWrapper<EnumFuelType>> fuelTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.form_spinner_item_white_small,
                ToStringWrapper.createFromArray(new EnumFuelType[]{
                        EnumFuelType.PETROL, EnumFuelType.SUPER_PETROL, EnumFuelType.DIESEL,
                        EnumFuelType.NATURAL_GAS, EnumFuelType.LIQUID_GAS, EnumFuelType.BIO_GAS, EnumFuelType.HYDROGEN, EnumFuelType.ELECTRIC,
                        EnumFuelType.HYBRID_ELECTRIC_PETROL, EnumFuelType.HYBRID_ELECTRIC_DIESEL
                }, ToStringWrapper.FUEL_TYPE));
        NoSelectionAdapter fuelTypeChoicesAdapter = new NoSelectionAdapter(fuelTypeAdapter, R.layout.form_spinner_item_white_small, R.layout.form_spinner_item_white_small, getActivity());
        spnFuelType.setAdapter(fuelTypeChoicesAdapter);
        spnFuelType.setOnItemSelectedListener(this);

        spnKw = (Spinner) popup.findViewById(R.id.spnKw);
        ArrayAdapter<ToStringWrapper<CarFilter.FilterKw>> kwAdapter = new ArrayAdapter<>(getActivity(), R.layout.form_spinner_item_white_small,
                ToStringWrapper.createFromArray(CarFilter.FilterKw.values(), ToStringWrapper.KW));
        NoSelectionAdapter kwChoicesAdapter = new NoSelectionAdapter(kwAdapter, R.layout.form_spinner_item_white_small, R.layout.form_spinner_item_white_small, getActivity());
        spnKw.setAdapter(kwChoicesAdapter);
        spnKw.setOnItemSelectedListener(this);

        spnRegistrationYear = (Spinner) popup.findViewById(R.id.spnRegistrationYear);
        // Builds the span from 20 years back to the current year; if the helper includes both
        // ends, that is 21 entries.
        List<Integer> listOfYearsDecreasing = DataUtils.closedIntervalInteger(Calendar.getInstance().get(Calendar.YEAR)-20, Calendar.getInstance().get(Calendar.YEAR));
        // Reversed so the newest year comes first: for current year Y the list runs Y, Y-1, down
        // to Y-20.
        Collections.reverse(listOfYearsDecreasing);
        ArrayAdapter<Integer> registrationYearAdapter = new ArrayAdapter<>(getActivity(), R.layout.form_spinner_item_white_small, listOfYearsDecreasing);
        NoSelectionAdapter registrationYearChoicesAdapter = new NoSelectionAdapter(registrationYearAdapter, R.layout.form_spinner_item_white_small, R.layout.form_spinner_item_white_small, getActivity());
        spnRegistrationYear.setAdapter(registrationYearChoicesAdapter);
        spnRegistrationYear.setOnItemSelectedListener(this);

        spnKmCount = (Spinner) popup.findViewById(R.id.spnKmCount);
        ArrayAdapter<ToStringWrapper<CarFilter.FilterKm>> kmAdapter = new ArrayAdapter<>(getActivity(), R.layout.form_spinner_item_white_small,
                ToStringWrapper.createFromArray(CarFilter.FilterKm.values(), ToStringWrapper.KM));
        NoSelectionAdapter kmChoicesAdapter = new NoSelectionAdapter(kmAdapter, R.layout.form_spinner_item_white_small, R.layout.form_spinner_item_white_small, getActivity());
        spnKmCount.setAdapter(kmChoicesAdapter);
        spnKmCount.setOnItemSelectedListener(this);

        spnOwnerType = (Spinner) popup.findViewById(R.id.spnOwnerType);
        ArrayAdapter<ToStringWrapper<EnumOwnerType>> ownerTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.form_spinner_item_white_small,
                ToStringWrapper.createFromArray(EnumOwnerType.values(), ToStringWrapper.OWNER_TYPE));
        NoSelectionAdapter ownerTypeChoicesAdapter = new NoSelectionAdapter(ownerTypeAdapter, R.layout.form_spinner_item_white_small, R.layout.form_spinner_item_white_small, getActivity());
        spnOwnerType.setAdapter(ownerTypeChoicesAdapter);
        spnOwnerType.setOnItemSelectedListener(this);

        spnPollutionBadge = (Spinner) popup.findViewById(R.id.spnPollutionBadge);
        ArrayAdapter<ToStringWrapper<EnumPollutionBadge>> pollutionBadgeAdapter = new ArrayAdapter<>(getActivity(), R.layout.form_spinner_item_white_small,
                ToStringWrapper.createFromArray(EnumPollutionBadge.values(), ToStringWrapper.POLLUTION_BADGE));
        NoSelectionAdapter pollutionBadgeChoicesAdapter = new NoSelectionAdapter(pollutionBadgeAdapter, R.layout.form_spinner_item_white_small, R.layout.form_spinner_item_white_small, getActivity());
        spnPollutionBadge.setAdapter(pollutionBadgeChoicesAdapter);
        spnPollutionBadge.setOnItemSelectedListener(this);

        // Tapping anywhere in a row's surrounding box opens that row's spinner, through
        // performClickListener.
        popup.findViewById(R.id.boxCarManufacturer).setOnClickListener(performClickListener(spnCarManufacturer));
        popup.findViewById(R.id.boxTransmission).setOnClickListener(performClickListener(spnTransmission));
        popup.findViewById(R.id.boxSeats).setOnClickListener(performClickListener(spnSeats));
        popup.findViewById(R.id.boxFuelType).setOnClickListener(performClickListener(spnFuelType));
        popup.findViewById(R.id.boxKw).setOnClickListener(performClickListener(spnKw));
        popup.findViewById(R.id.boxRegistrationYear).setOnClickListener(performClickListener(spnRegistrationYear));
        popup.findViewById(R.id.boxKmCount).setOnClickListener(performClickListener(spnKmCount));
        popup.findViewById(R.id.boxOwnerType).setOnClickListener(performClickListener(spnOwnerType));
        popup.findViewById(R.id.boxPollutionBadge).setOnClickListener(performClickListener(spnPollutionBadge));

        txtExtrasCurrent = (TextView) popup.findViewById(R.id.txtExtrasCurrent);
        // The extras box is handled by this fragment's onClick, which opens the multi-choice
        // picker.
        popup.findViewById(R.id.boxExtras).setOnClickListener(this);

        radSearches = (RadioGroup) popup.findViewById(R.id.radSearches);
        radSearches.setOnCheckedChangeListener(this);

        radSort = (RadioGroup) popup.findViewById(R.id.radSort);
        radSort.setOnCheckedChangeListener(this);

        final LinearLayout boxFuelType = (LinearLayout) popup.findViewById(R.id.boxFuelType);
        final LinearLayout boxKw = (LinearLayout) popup.findViewById(R.id.boxKw);
        final LinearLayout boxRegistrationYear = (LinearLayout) popup.findViewById(R.id.boxRegistrationYear);
        final LinearLayout boxKmCount = (LinearLayout) popup.findViewById(R.id.boxKmCount);
        final LinearLayout boxExtras = (LinearLayout) popup.findViewById(R.id.boxExtras);
        final LinearLayout boxOwnerType = (LinearLayout) popup.findViewById(R.id.boxOwnerType);
        final LinearLayout boxPollutionBadge = (LinearLayout) popup.findViewById(R.id.boxPollutionBadge);

        ToggleButton btnMoreLess = (ToggleButton) popup.findViewById(R.id.btnMoreLess);
        // Shows or hides the seven advanced rows together; hiding only changes visibility, so
        // values already set in data stay in the filter.
        btnMoreLess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    boxFuelType.setVisibility(View.VISIBLE);
                    boxKw.setVisibility(View.VISIBLE);
                    boxRegistrationYear.setVisibility(View.VISIBLE);
                    boxKmCount.setVisibility(View.VISIBLE);
                    boxExtras.setVisibility(View.VISIBLE);
                    boxOwnerType.setVisibility(View.VISIBLE);
                    boxPollutionBadge.setVisibility(View.VISIBLE);
                } else {
                    boxFuelType.setVisibility(View.GONE);
                    boxKw.setVisibility(View.GONE);
                    boxRegistrationYear.setVisibility(View.GONE);
                    boxKmCount.setVisibility(View.GONE);
                    boxExtras.setVisibility(View.GONE);
                    boxOwnerType.setVisibility(View.GONE);
                    boxPollutionBadge.setVisibility(View.GONE);
                }
            }
        });

        AndroidApiUtils.setNoSplitTrack(sbRadius);
        sbRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            final TextView currentValue = (TextView)popup.findViewById(R.id.txtRadiusCurrent);

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress indexes EnumDistanceMax values; the bar's maximum comes from the
                // layout, so it must not exceed the last index.
                EnumDistanceMax distance = EnumDistanceMax.values()[progress];
                data.radius = distance;
                currentValue.setText(data.getRadius());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        AndroidApiUtils.setNoSplitTrack(sbPrice);
        sbPrice.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            final TextView currentValue = (TextView)popup.findViewById(R.id.txtPriceCurrent);

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shifts by one so the lowest position means 1, not 0: progress 0 gives price 1,
                // progress 199 gives 200.
                data.price = progress + 1;
                currentValue.setText(data.getPrice());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        AndroidApiUtils.setNoSplitTrack(sbDistance);
        sbDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            final TextView currentValue = (TextView)popup.findViewById(R.id.txtDistanceCurrent);

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same index mapping as the radius bar; the maximum set above keeps progress
                // inside the FilterDistance array.
                CarFilter.FilterDistance distance = CarFilter.FilterDistance.values()[progress];
                data.distance = distance;
                currentValue.setText(data.getDistance());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Runs asynchronously; its callback fills the manufacturer spinner and binds the current
        // choice once the list arrives.
        requestCarManufacturers();
    }

    /**
     * Pushes every field of the given filter into the widgets. Several widget listeners write back
     * into the working filter as a result, so binding can change data, as with the default radius.
     * The parameter shadows the data field, but listeners still write to the field.
     */
    protected void bindUI(CarFilter data) {
        edtNickSearch.setText(data.carNick);

        // While the location watcher is attached, this also clears the field's coordinates and
        // sets its location from the text, which is why the flag below only re-reads latLng after
        // the call.
        autoCompleteTextViewLocation.setText(data.location);
        // Coordinates already present count as a chosen place, so OK keeps them instead of
        // clearing them.
        if (data.latLng!=null) {
            autoCompleteItem_selected = true;
        }
        bindDate(txtFrom, data.from);
        bindDate(txtUntil, data.until);
        // Jumping to 0 first makes the next call a real change, so the listener runs, stores the
        // radius and updates the label; a null radius is shown and stored as KM_20.
        if (data.radius!=null) {
            int current = data.radius.ordinal();
            sbRadius.setProgress(0);
            sbRadius.setProgress(current);
        } else {
            int current = EnumDistanceMax.KM_20.ordinal();
            sbRadius.setProgress(0);
            sbRadius.setProgress(current);
        }
        // Inverse of the price listener's mapping: price 50 becomes progress 49, which the
        // listener turns back into 50.
        int current = data.price-1;
        sbPrice.setProgress(0);
        sbPrice.setProgress(current);
        // With a null distance the bar keeps its current position and data.distance stays null.
        if (data.distance!=null) {
            current = data.distance.ordinal();
            sbDistance.setProgress(0);
            sbDistance.setProgress(current);
        }
        // carTypes must be non-null here; an empty set means all types.
        bindUICarTypes(data.carTypes);
        // The optional spinners are bound through FormUtils from values that may be null; the
        // manufacturer is bound again when its list arrives.
        FormUtils.bindUISpinnerOptional(data.transmission, spnTransmission);
        FormUtils.bindUISpinnerOptional(data.seats, spnSeats);
        FormUtils.bindUISpinnerOptional(data.fuelType, spnFuelType);
        FormUtils.bindUISpinnerOptional(data.kw, spnKw);
        FormUtils.bindUISpinnerOptional(data.registrationYear, spnRegistrationYear);
        FormUtils.bindUISpinnerOptional(data.kmCount, spnKmCount);
        bindExtras(data.extras);
        FormUtils.bindUISpinnerOptional(data.ownerType, spnOwnerType);
        FormUtils.bindUISpinnerOptional(data.pollutionBadge, spnPollutionBadge);
        bindUISort(data.sort);
    }

    /**
     * Rebuilds all twelve checkboxes from the set: every box is cleared, then the all box is
     * checked for an empty set, or else one box per contained type.
     */
    private void bindUICarTypes(Set<EnumCarType> carTypes) {
        // Without this, each setChecked below would call onCheckedChanged, which calls this method
        // again.
        mCheckboxListenerEnabled = false;
        chkTypeAll.setChecked(false);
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
        // All and specific types are never shown checked together: any type in the set leaves the
        // all box unchecked.
        if (carTypes.isEmpty()) {
            chkTypeAll.setChecked(true);
        } else {
            for (EnumCarType type: carTypes) {
                switch (type) {
                    case TRANSPORTER:
                        chkTypeTransporter.setChecked(true);
                        break;
                    case VINTAGE_CAR:
                        chkTypeVintage.setChecked(true);
                        break;
                    case SCOOTER:
                        chkTypeScooter.setChecked(true);
                        break;
                    case COMPACT_CAR:
                        chkTypeCompact.setChecked(true);
                        break;
                    case VAN:
                        chkTypeVan.setChecked(true);
                        break;
                    case SPORTSCAR:
                        chkTypeSportscar.setChecked(true);
                        break;
                    case RECREATIONAL_VEHICLE:
                        chkTypeRV.setChecked(true);
                        break;
                    case CONVERTIBLE:
                        chkTypeConvertible.setChecked(true);
                        break;
                    case LIMOUSINE:
                        chkTypeLimousine.setChecked(true);
                        break;
                    case STATION_WAGON:
                        chkTypeStationwagon.setChecked(true);
                        break;
                    case SUV:
                        chkTypeSUV.setChecked(true);
                        break;
                }
            }
        }
        // Re-enabled only after every box matches the set.
        mCheckboxListenerEnabled = true;
    }

    /**
     * Shows the placeholder text for a null or empty set, otherwise the descriptions of the chosen
     * extras joined with ", ".
     */
    private void bindExtras(EnumSet<EnumSwitchableCarSpecs> extras) {
        if (extras==null || extras.isEmpty()) {
            txtExtrasCurrent.setText("Egal");
        } else {
            List<String> extrasString = new ArrayList<>(extras.size());
            for (EnumSwitchableCarSpecs extra: extras) {
                extrasString.add(CarSpecUtil.getDescription(getContext(), extra));
            }
            txtExtrasCurrent.setText(DataUtils.join(extrasString, ", "));
        }
    }

    /**
     * Checks the sort button for the given order; checking fires the radio listener, which writes
     * the same order back into data.
     */
    private void bindUISort(EnumSearchOrder sort) {
        switch (sort) {
            case RELEVANCE:
                radSort.check(R.id.radSortRating);
                break;
            case DISTANCE:
                radSort.check(R.id.radSortDistance);
                break;
            case PRICE:
                radSort.check(R.id.radSortPrice);
                break;
        }
    }

    /**
     * Stores the Calendar in the tag before setting the text, so the text watcher sees the new
     * tag; a null value shows the placeholder text.
     */
    private void bindDate(TextView textView, Calendar value) {
        textView.setTag(value);
        if (value==null) {
            textView.setText("Egal");
        } else {
            textView.setText(DataUtils.dateDayYearHourFormat(getActivity(), value));
        }
    }

    /**
     * Requests the manufacturers for every vehicle type and fills the manufacturer spinner from
     * the answer.
     */
    protected void requestCarManufacturers() {
        Api.ParamsForGetCarManufacturersBuilder params = new Api.ParamsForGetCarManufacturersBuilder();
        params.setVehicleTypes(new ArrayList<>(Arrays.asList(EnumVehicleType.values())));
        Api.getInstance().getCarManufacturers(getActivity(), params, new CUCallback<List<CarManufacturer>>(getContext()) {
            @Override
            public void success(List<CarManufacturer> carManufacturers) {
               // The answer can arrive after the dialog is gone; without this check getActivity
               // could be null when the adapter is built.
               if (isAdded()) {
                   ArrayAdapter<ToStringWrapper<CarManufacturer>> carManufacturerAdapter = new ArrayAdapter<>(getActivity(), R.layout.form_spinner_item_white_small, ToStringWrapper.createFromList(carManufacturers, ToStringWrapper.CAR_MANUFACTURER));
                   NoSelectionAdapter carManufacturerChoicesAdapter = new NoSelectionAdapter(carManufacturerAdapter, R.layout.form_spinner_item_white_small, R.layout.form_spinner_item_white_small, getActivity());
                   spnCarManufacturer.setAdapter(carManufacturerChoicesAdapter);
                   // The spinner only now has items, so the filter's manufacturer can be selected
                   // for the first time.
                   FormUtils.bindUISpinnerOptional(data.carManufacturer, spnCarManufacturer);
               }
            }
        });

    }

    /**
     * May stay unset; both buttons check for null and then only close the dialog.
     */
    public void setFilterListener(FilterDialogListener listener) {
        mListener = listener;
    }

    /**
     * Hands the filter over as a serializable argument; onCreateDialog reads it back from that
     * same bundle and replaces a null with a fresh CarFilter.
     */
    public static FilterDialog newInstance(CarFilter current) {
        FilterDialog filterDialog = new FilterDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGS_CURRENT_VALUES, current);
        filterDialog.setArguments(arguments);
        return filterDialog;
    }

    /**
     * Updates the type set from one checkbox and rebinds every box, so the view always matches the
     * set. Checking all clears the set. Unchecking all changes nothing, because it has no tag, and
     * the rebind checks it again while the set is empty. Unchecking the last chosen type empties
     * the set, so all is checked again.
     */
    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
        // making certain the listener doesn't fire twice.
        if (mCheckboxListenerEnabled) {
            if (checkbox.getId() == R.id.chkTypeAll && isChecked) {
                data.carTypes.clear();
            } else if (checkbox.getTag()!=null) {
                if (isChecked) {
                    data.carTypes.add((EnumCarType)checkbox.getTag());
                } else {
                    data.carTypes.remove(checkbox.getTag());
                }
            }
            // Rebinding inside this listener is safe only because bindUICarTypes switches the flag
            // off while it sets boxes.
            bindUICarTypes(data.carTypes);
        }
    }

    /**
     * The sort group writes the chosen order into data. The search group only switches the visible
     * tab, with slide directions picked so filter comes in from the left and nick from the right;
     * the mode itself is read by the OK button.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId()==R.id.radSort) {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.radSortDistance:
                    data.sort = EnumSearchOrder.DISTANCE;
                    break;
                case R.id.radSortPrice:
                    data.sort = EnumSearchOrder.PRICE;
                    break;
                case R.id.radSortRating:
                    data.sort = EnumSearchOrder.RELEVANCE;
                    break;
            }
        } else if (group.getId()==R.id.radSearches) {
            switch (group.getCheckedRadioButtonId()) {
                case R.id.radSearchFilter:
                    viewFlipper.setInAnimation(getActivity(), R.anim.slide_in_left);
                    viewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_right);
                    ViewFlipperUtil.setDisplayedChildUnlessEqual(viewFlipper, TAB_FILTER);
                    break;
                case R.id.radSearchCarnick:
                    viewFlipper.setInAnimation(getActivity(), R.anim.slide_in_right);
                    viewFlipper.setOutAnimation(getActivity(), R.anim.slide_out_left);
                    ViewFlipperUtil.setDisplayedChildUnlessEqual(viewFlipper, TAB_CARNICK);
                    break;
            }
        }
    }

    /**
     * Lets a tap on a larger container open the given view, by forwarding the click to it.
     */
    private View.OnClickListener performClickListener(final View view) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.performClick();
            }
        };
    }

    /**
     * Maps each spinner choice into its field of the working filter; position 0 is the
     * NoSelectionAdapter's empty entry and sets the field to null.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spnCarManufacturer:
                if (position==0) {
                    data.carManufacturer = null;
                } else  {
                    // Items come from the spinner's wrapping adapter; the ToStringWrapper around
                    // each choice is unwrapped to reach the model value.
                    data.carManufacturer = (CarManufacturer) ((ToStringWrapper)parent.getAdapter().getItem(position)).getItem();
                }
                break;
            case R.id.spnTransmission:
                if (position==0) {
                    data.transmission = null;
                } else {
                    data.transmission = (EnumTransmission) ((ToStringWrapper)parent.getAdapter().getItem(position)).getItem();
                }
                break;
            case R.id.spnSeats:
                if (position==0) {
                    data.seats = null;
                } else {
                    // Seats and registration year use plain Integer adapters, so the item is the
                    // value itself.
                    data.seats = (Integer) parent.getAdapter().getItem(position);
                }
                break;
            case R.id.spnFuelType:
                if (position==0) {
                    data.fuelType = null;
                } else {
                    data.fuelType = (EnumFuelType) ((ToStringWrapper)parent.getAdapter().getItem(position)).getItem();
                }
                break;
            case R.id.spnKw:
                if (position==0) {
                    data.kw = null;
                } else {
                    data.kw = (CarFilter.FilterKw) ((ToStringWrapper)parent.getAdapter().getItem(position)).getItem();
                }
                break;
            case R.id.spnRegistrationYear:
                if (position==0) {
                    data.registrationYear = null;
                } else {
                    data.registrationYear = (Integer) parent.getAdapter().getItem(position);
                }
                break;
            case R.id.spnKmCount:
                if (position==0) {
                    data.kmCount = null;
                } else {
                    data.kmCount = (CarFilter.FilterKm) ((ToStringWrapper)parent.getAdapter().getItem(position)).getItem();
                }
                break;
            case R.id.spnPollutionBadge:
                if (position==0) {
                    data.pollutionBadge = null;
                } else {
                    data.pollutionBadge = (EnumPollutionBadge) ((ToStringWrapper)parent.getAdapter().getItem(position)).getItem();
                }
                break;
            case R.id.spnOwnerType:
                if (position==0) {
                    data.ownerType = null;
                } else {
                    data.ownerType = (EnumOwnerType) ((ToStringWrapper)parent.getAdapter().getItem(position)).getItem();
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Opens a multi-choice picker over every switchable spec, with the ones already in data.extras
     * pre-checked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.boxExtras:
                // choices and preSelected are filled in the order of this array, so the picker's
                // index which maps straight back to extras[which].
                final EnumSwitchableCarSpecs[] extras = EnumSwitchableCarSpecs.values();
                boolean[] preSelected = new boolean[extras.length];

                List<CharSequence> choices = new ArrayList<>();
                int count=0;

                for (final EnumSwitchableCarSpecs extra : extras) {
                    choices.add(CarSpecUtil.getDescription(getContext(), extra));
                    // Each tap writes into data.extras right away; the OK button only closes the
                    // picker and refreshes the summary line.
                    preSelected[count++] = data.extras.contains(extra);
                }

                android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme)
                    .setTitle("Extras")
                    .setMultiChoiceItems(choices.toArray(new CharSequence[choices.size()]), preSelected, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // Adds only when checked and not yet present; any other tap removes
                            // the spec, which does nothing if it was absent.
                            if (isChecked && !data.extras.contains(extras[which])) {
                                data.extras.add(extras[which]);
                            } else {
                                data.extras.remove(extras[which]);
                            }
                        }
                    })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            bindExtras(data.extras);
                        }
                    }).create();

                // On API 23 and later, every visible CheckedTextView row has its drawable state
                // refreshed on each scroll event and each scroll state change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ListView listView = dialog.getListView();
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            int size = view.getChildCount();
                            for (int i = 0; i < size; i++) {
                                View v = view.getChildAt(i);
                                if (v instanceof CheckedTextView) {
                                    v.refreshDrawableState();
                                }
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            int size = view.getChildCount();
                            for (int i = 0; i < size; i++) {
                                View v = view.getChildAt(i);
                                if (v instanceof CheckedTextView) {
                                    v.refreshDrawableState();
                                }
                            }
                        }
                    });
                }

                dialog.show();
                break;
        }
    }

    /**
     * Marks the location as chosen and asks the Places API for the suggestion's details; the
     * coordinates arrive later in mUpdatePlaceDetailsCallback.
     */
    private AdapterView.OnItemClickListener autocompleteClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The view replaces its text before calling this listener, so the watcher has already
            // cleared the flag and latLng; the flag is restored here, and latLng stays null until
            // the lookup answers.
            autoCompleteItem_selected = true;
            final PlaceAutocompleteAdapter.PlaceAutocomplete item = autocompleteAdapter.getItem(position);
            final String placeId = String.valueOf(item.placeId);

            Log.i(TAG, "Autocomplete item selected: " + item.description);

            // Asynchronous lookup by place id; pressing OK before it answers still counts as a
            // chosen place, with latLng null.
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(((MainActivity)getActivity()).googleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

            Log.i(TAG, "Called getPlaceById to get Place details for " + item.placeId);
        }
    };

    /**
     * Writes the first returned place's coordinates into the working filter.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {

        @Override
        public void onResult(@NonNull PlaceBuffer places) {
            // On a failed query latLng stays null while the selected flag stays set.
            if (!places.getStatus().isSuccess()) {
                Log.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // An empty successful result also leaves latLng null.
            if (places.getCount() > 0) {
                // Selecting the first object buffer.
                final Place place = places.get(0);

                data.latLng = new SerializableLatLng(place.getLatLng().latitude, place.getLatLng().longitude);

                Log.i(TAG, "Place details received: " + place.getName());
            }

            // The buffer is released on both the failure path and the normal path once its data
            // has been copied out.
            places.release();
        }
    };
}
