/*
 * Drives the two-step car creation screen: a ViewFlipper shows a first page of four tappable
 * sections (category, details, location, photos) and a second page with nickname and description
 * fields. Each section opens a sub-fragment through FragmentActivity_Interface.switchTo, and that
 * fragment reports back through one of the result callbacks. The callback writes into the shared
 * Car held in theCar and refreshes the section's status through SectionContainer. Moving to the
 * second page needs a valid first page and a reply from the Api insurability request. Finishing,
 * or backing out once a model is chosen, calls submitCar, which creates the car, uploads the local
 * photos and counts them down in onUploadFinished before leaving the screen.
 */
package com.selrovel.android.occ.fragment.mycar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.ToStringWrapper;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.fragment.DataCompletionFragment;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.ImageUtils;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.OnBackPressedListener;
import com.selrovel.android.occ.util.PricingUtil;
import com.selrovel.android.occ.util.StringUtils;
import com.selrovel.android.occ.util.ViewFlipperUtil;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.CarLocation;
import de.torralix.occ.models.CarLocationAttributes;
import de.torralix.occ.models.EnumCarType;
import de.torralix.occ.models.InsuranceConditionsComply;
import de.torralix.occ.models.Picture;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Der Hauptscreen der Fahrzeugerstellung, wechselt quasi über die Views im ViewFlipper.
 */
public class CarsCreateMainFragment extends Fragment implements
        CarsCreateCategoryFragment.OnCategoryResultListener,
        CarsCreateDetailsFragment.OnDetailsResultListener,
        CarsEditLocationFragment.OnLocationResultListener,
        CarsCreatePhotosFragment.OnPhotoResultListener,
        ImageUtils.UploadReportListener {
    /**
     * Bundle key for a prefilled Car; onViewCreated chooses its prefill branch by whether this key
     * is present, not by its value.
     */
    public static final String ARG_CAR = "cars_create.the_car";
    /**
     * Request code for the insurance details web page started from changeStep and handled in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_INSURANCE_DETAILS = 0;
    /**
     * Bundle key for the info dialog flag; onViewCreated removes it after reading, so the dialog
     * appears at most once per argument bundle.
     */
    private static final String ARG_SHOW_INFOSCREEN = "cars_create.show_infoscreen";
    /**
     * Limit behind the reinstatement value sent to the insurability check: a car whose price was
     * confirmed sends 99999, one below it, and an unconfirmed car sends 100000.
     */
    private static final int MAX_REINSTATEMENT_VALUE = 100000;

    /**
     * Inflated once and kept across view recreations, so text typed into the fields survives when
     * the fragment comes back from the back stack.
     */
    private View rootLayout;
    /**
     * Page currently shown; handleBack reads it to decide between going back one page and leaving
     * the screen.
     */
    private State page;
    /**
     * Status rows of the first page, each wrapping its clickable container together with an icon,
     * a status text and an error text.
     */
    private SectionContainer layCategory;
    private SectionContainer layCar;
    private SectionContainer layLocation;
    private SectionContainer layPhoto;
    private CirclePageIndicator indicator;
    private EditText edtCarNick, edtCarAbout;

    private ViewFlipper viewFlipper;
    private ViewPager viewpager;
    private ViewGroup viewpagerContainer;
    /**
     * Number of photo uploads still running; set in the create success callback and counted down
     * in onUploadFinished.
     */
    private AtomicInteger uploadsLeft;
    /**
     * Shared by the insurability check and the submission; the callbacks dismiss it, and null
     * checks cover the paths where none is showing.
     */
    private ProgressDialog progressDialog;

    /**
     * nickUrl of the car returned by the create call, passed on to the completion screen once all
     * uploads have ended.
     */
    private String createdCarId;
    /**
     * The car being built; every result callback writes into this one object and submitCar reads
     * from it.
     */
    private Car theCar;
    /**
     * Records whether the running submission is a draft, because onUploadFinished runs later and
     * cannot see the asDraft argument.
     */
    private boolean submittingDraft;

    /**
     * Starts with an empty Car so the section callbacks always have an object to write to;
     * onViewCreated may replace it with the argument car.
     */
    public CarsCreateMainFragment() {
        theCar = new Car();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ((FragmentActivity_Interface) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                if (CarsCreateMainFragment.this.isVisible())
                    CarsCreateMainFragment.this.handleBack();
            }
        });

        if (rootLayout == null) {
            rootLayout = inflater.inflate(R.layout.fragment_cars_create_main, container, false);
        } else {
            // A view can only have one parent, so a kept rootLayout is detached from its old
            // container before it is returned again.
            if (rootLayout.getParent() != null) {
                ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
            }
        }
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView toolbarTitle = (TextView) view.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(getString(R.string.create_car_title));
        ((Button) view.findViewById(R.id.toolbarButton)).setVisibility(View.GONE);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);

        Button toolbarExitButton = (Button) view.findViewById(R.id.toolbarExit);
        // The toolbar exit button takes the same path as the back key, including the draft save on
        // the first page.
        toolbarExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // Image Slider
        viewpagerContainer = (ViewGroup) view.findViewById(R.id.viewpagerContainer);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        // On a reused view the pager keeps its adapter, so an empty one is only set the first
        // time.
        if (viewpager.getAdapter() == null) {
            FileImagePagerAdapter imagePagerAdapter = new FileImagePagerAdapter(getContext(), new ArrayList<Picture>());
            viewpager.setAdapter(imagePagerAdapter);
        }
        indicator.setViewPager(viewpager);
        // Stops the parent views from intercepting touches on the pager, so horizontal swipes
        // reach it; returning false still lets the pager handle the event itself.
        viewpager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // An empty pager hides the whole slider area until photos are chosen.
        if (viewpager.getAdapter().getCount() == 0)
            viewpagerContainer.setVisibility(View.GONE);


        // Each section tap opens its sub-fragment with the current values and registers this
        // fragment as the listener, so the result lands back in theCar.
        layCategory = new SectionContainer(view.findViewById(R.id.layCategory), R.id.imgStatusCategory, R.id.txtCategory, R.id.txtCategoryError);
        layCategory.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarsCreateCategoryFragment fragment = CarsCreateCategoryFragment.newInstance(theCar.carType);
                fragment.setOnCategoryResultListener(CarsCreateMainFragment.this);
                ((FragmentActivity_Interface) getActivity()).switchTo(fragment, true);
            }
        });

        layCar = new SectionContainer(view.findViewById(R.id.layCar), R.id.imgStatusCar, R.id.txtCar, R.id.txtCarError);
        layCar.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarsCreateDetailsFragment fragment = CarsCreateDetailsFragment.newInstance(theCar);
                fragment.setOnDetailsResultListener(CarsCreateMainFragment.this);
                ((FragmentActivity_Interface) getActivity()).switchTo(fragment, true);
            }
        });

        layLocation = new SectionContainer(view.findViewById(R.id.layLocation), R.id.imgStatusLocation, R.id.txtLocation, R.id.txtLocationError);
        layLocation.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarsEditLocationFragment fragment;
                // Without a location the editor gets -1.0 for both coordinates and null street and
                // postcode; a saved location passes its coordinates, with -1.0 used wherever lat
                // or lng is null.
                if (theCar.carLocation == null) {
                    fragment = CarsEditLocationFragment.newInstance(null,
                            -1,
                            -1.0,
                            -1.0,
                            null,
                            null);
                } else {
                    double lat = -1.0;
                    double lng = -1.0;

                    if (theCar.carLocation.lat != null)
                        lat = theCar.carLocation.lat;
                    if (theCar.carLocation.lng != null)
                        lng = theCar.carLocation.lng;

                    fragment = CarsEditLocationFragment.newInstance(null,
                            -1,
                            lat,
                            lng,
                            theCar.carLocation.street,
                            theCar.carLocation.postcode);
                }
                fragment.setOnLocationResultListener(CarsCreateMainFragment.this);
                ((FragmentActivity_Interface) getActivity()).switchTo(fragment, true);
            }
        });

        layPhoto = new SectionContainer(view.findViewById(R.id.layPhoto), R.id.imgStatusPhoto, R.id.txtPhoto, R.id.txtPhotoError);
        layPhoto.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarsCreatePhotosFragment fragment = CarsCreatePhotosFragment.newInstance(theCar.pictures);
                fragment.setOnPhotoResultListener(CarsCreateMainFragment.this);
                ((FragmentActivity_Interface) getActivity()).switchTo(fragment, true);
            }
        });

        Button btnNextPage = (Button) view.findViewById(R.id.btnNextPage);
        btnNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // changeStep only flips once the first page validates and the insurability request
                // has answered.
                changeStep(State.PAGE2);
            }
        });

        Button btnFinish = (Button) view.findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the second page fields are checked here; the first page was validated
                // before the flip to this page.
                if (validateSecondPage()) {
                    // Alles OK! abschicken!
                    submitCar(theCar, false);
                }
            }
        });

        edtCarNick = (EditText) view.findViewById(R.id.edtCarNick);
        edtCarAbout = (EditText) view.findViewById(R.id.edtCarAbout);

        // Requires arguments as created by newInstance, because getArguments() is dereferenced
        // without a null check.
        if (getArguments().containsKey(ARG_CAR)) {
            // A present key holding null still leaves an empty Car rather than null.
            theCar = getArguments().getParcelable(ARG_CAR);
            if (theCar == null) theCar = new Car();

            if (theCar.nick != null) {
                edtCarNick.setText(theCar.nick);
            }
            if (theCar.description != null) {
                edtCarAbout.setText(theCar.description);
            }
            // The prefill goes through the same result callbacks as the sub-fragments, so the
            // sections are marked the same way as after a manual choice; a null or OTHER type is
            // not applied here.
            if (theCar.carType != null && theCar.carType != EnumCarType.OTHER)
                this.onCategoryResult(theCar.carType);

            if (theCar.carLocation != null)
                this.onLocationResult(theCar.carLocation);

            if (theCar.pictures != null)
                this.onPhotoResult(theCar.pictures);

            // Copies theCar's detail fields onto itself, which here only runs validateDetails and
            // marks the details section.
            this.onDetailsResult(theCar);
        } else {

            // The info dialog is only considered for a fresh car; a prefilled car never shows it.
            boolean showInfoScreen = getArguments().getBoolean(ARG_SHOW_INFOSCREEN, false);
            // Removed after reading so that recreating the view, for example after returning from
            // a sub-fragment, does not show the dialog again.
            getArguments().remove(ARG_SHOW_INFOSCREEN);

            if (showInfoScreen) {
                //FIXME is the child fragment manager the correct fragment manager at that point?
                CarsCreateInfoDialog infoScreenDialog = CarsCreateInfoDialog.newInstance();
                infoScreenDialog.show(getChildFragmentManager(), "INFO_SCREEN");
            }
        }

        GoogleTagManagerUtil.pushStartAddCarEvent(getContext(), Api.getInstance().getCurrentUser());

        // Always starts on the first page, which also sets page before any back press can read it.
        changeStep(State.PAGE1);
    }

    /**
     * Backing out from the first page with a model chosen saves the car as a draft; without a
     * model the screen is left without saving anything.
     */
    private void handleBack() {
        KeyboardUtils.hideKeyboard(getActivity());
        if (page == State.PAGE1) {
            if (theCar.carModel != null) {
                submitCar(theCar, true);
            } else {
                // Go back here: Don't save.
                ((FragmentActivity_Interface) getActivity()).removeOnBackPressedListener();
                getActivity().onBackPressed();
            }
        } else {
            // From the second page, back only returns to the first page and saves nothing.
            changeStep(State.PAGE1);
        }
    }

    @Override
    public void onCategoryResult(@Nullable EnumCarType selectedCategory) {
        // A null category is stored as well and puts the section into its error state.
        theCar.carType = selectedCategory;
        validateCategory(theCar);
    }

    /**
     * On success shows the car type as text through ToStringWrapper.CAR_TYPE; returns false only
     * for a null type.
     */
    private boolean validateCategory(Car car) {
        if (car.carType == null) {
            layCategory.updateUIError("Kategorie", "Kategorie wählen");
            return false;
        } else {
            layCategory.updateUISuccess(ToStringWrapper.CAR_TYPE.apply(car.carType), true);
        }
        return true;
    }

    @Override
    public void onDetailsResult(@Nullable Car car) {
        // A null result only marks the section as missing and leaves the stored detail fields
        // untouched.
        if (car == null) {
            layCar.updateUIError("Details zum Auto", "Details nicht angegeben");
        } else {
            // Only the detail fields are copied; category, location, pictures, nick and
            // description in theCar keep their values.
            theCar.carManufacturer = car.carManufacturer;
            theCar.carModel = car.carModel;
            theCar.kw = car.kw;
            theCar.kmCountScaled = car.kmCountScaled;
            theCar.seatsCount = car.seatsCount;
            theCar.registrationDate = car.registrationDate;
            theCar.transmission = car.transmission;
            theCar.fuelType = car.fuelType;
            theCar.consumption = car.consumption;
            theCar.pollutionBadge = car.pollutionBadge;
            theCar.residentParkingPermitZone = car.residentParkingPermitZone;
            theCar.propertySituation = car.propertySituation;
            theCar.reinstatementValueInsurable = car.reinstatementValueInsurable;
            theCar.licenseNumber = car.licenseNumber;
            theCar.toPayPerDay = car.toPayPerDay;

            validateDetails(theCar);
        }
    }

    /**
     * Reports only the first missing field, in the order manufacturer, model, power, mileage,
     * registration date, property situation, price confirmation, license number, and returns true
     * only when all of them are present.
     */
    private boolean validateDetails(Car car) {
        if (car.carManufacturer == null) {
            layCar.updateUIError("Details zum Auto", "Details angeben (Marke)");
        } else if (car.carModel == null) {
            layCar.updateUIError("Details zum Auto", "Details angeben (Modell)");
        } else if (car.kw == null) {
            layCar.updateUIError("Details zum Auto", "Details angeben (Motorleistung)");
        } else if (car.kmCountScaled == null) {
            layCar.updateUIError("Details zum Auto", "Details angeben (Kilometerstand)");
        } else if (car.registrationDate == null) {
            layCar.updateUIError("Details zum Auto", "Details angeben (Erstzulassung)");
        } else if (car.propertySituation == null) {
            layCar.updateUIError("Details zum Auto", "Details angeben (Eigentumsverhältnis)");
        } else if (!car.reinstatementValueInsurable) {
            layCar.updateUIError("Details zum Auto", "Bitte bestätige, dass der Neupreis des Autos unter 100.000€ liegt.");
        } else if (car.licenseNumber == null) {
            layCar.updateUIError("Details zum Auto", "Details angeben (Nummernschild)");
        } else {
            // Success text is the model name, a line break and the day price rounded to whole
            // euros with a non-breaking space before the euro sign; a model M with 34.6 per day
            // shows M, then 35 €/Tag. Without a day price only the model name is shown.
            layCar.updateUISuccess(car.toPayPerDay != null ? String.format(Locale.getDefault(), "%s\n%d\u00A0\u20AC/Tag", car.carModel.name, Math.round(car.toPayPerDay)) : car.carModel.name, true);
            return true;
        }
        return false;
    }

    @Override
    public void onLocationResult(CarLocation result) {
        // an existing location is kept when no new one was chosen
        if (theCar.carLocation == null || result != null) {


            // The new location takes over the id of the stored one, so the location attributes
            // sent by submitCar refer to the same entry.
            if (theCar.carLocation != null) {
                result.id = theCar.carLocation.id;
            }
            theCar.carLocation = result;

            validateLocation(theCar);
        }
    }

    /**
     * Checks theCar rather than the car argument; every call in this class passes theCar, so both
     * are the same object.
     */
    private boolean validateLocation(Car car) {
        if (theCar.carLocation == null) {
            layLocation.updateUIError("Ungefährer Standort", "Standort festlegen");
            return false;
        } else {
            layLocation.updateUISuccess(StringUtils.getLocationString(car.carLocation.street, car.carLocation.postcode), true);
        }
        return true;
    }

    @Override
    public void onPhotoResult(List<Picture> pictureList) {
        theCar.pictures = pictureList;
        validatePhotos(theCar);
    }

    /**
     * Photos are optional: no pictures shows the gray optional hint and hides the slider, while
     * any pictures fill the slider through a new adapter; the page dots only appear for two or
     * more pictures.
     */
    private void validatePhotos(Car car) {
        if (car.pictures != null && !car.pictures.isEmpty() && car.pictures.size() != 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
        if (car.pictures != null && !car.pictures.isEmpty()) {
            // changeIcon is false, so the photo section's icon is left as it is.
            layPhoto.updateUISuccess("Fotos hochladen (" + car.pictures.size() + " gewählt)", false);
            viewpager.setAdapter(new FileImagePagerAdapter(getContext(), car.pictures));
            viewpagerContainer.setVisibility(View.VISIBLE);

        } else {
            layPhoto.updateUIErrorOptional("Fotos hochladen");
            viewpager.setAdapter(new FileImagePagerAdapter(getContext(), new ArrayList<Picture>()));
            viewpagerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * All four validators run without short-circuiting so every section shows its current state;
     * photos never block the result.
     */
    private boolean validateFirstPage() {
        boolean validCategory = validateCategory(theCar);
        boolean validDetails = validateDetails(theCar);
        boolean validLocation = validateLocation(theCar);
        validatePhotos(theCar);

        return validCategory && validDetails && validLocation;
    }

    /**
     * Only emptiness is checked, so whitespace-only text passes; the first empty field gets an
     * error message and the method returns false.
     */
    private boolean validateSecondPage() {
        if (edtCarNick.getText().toString().isEmpty()) {
            MessageUtils.showErrorMessage(getContext(), "Bitte gib Deinem Auto einen Spitznamen.");
        } else if (edtCarAbout.getText().toString().isEmpty()) {
            MessageUtils.showErrorMessage(getContext(), "Bitte schreib etwas über Dein Auto.");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Builds the create request from the car and the second page fields; the same call serves the
     * final submit and the draft save from handleBack.
     */
    private void submitCar(Car car, boolean asDraft) {
        KeyboardUtils.hideKeyboard(getActivity());

        // Quickie and week prices are derived from the day price through PricingUtil and stay null
        // when the day price is null.
        Api.ParamsForCreateCarBuilder params = new Api.ParamsForCreateCarBuilder()
                .setCarType(theCar.carType)
                .setKw(car.kw)
                .setKmCountScaled(car.kmCountScaled)
                .setResidentParkingPermitZone(car.residentParkingPermitZone)
                .setSeatsCount(car.seatsCount)
                .setTransmission(car.transmission)
                .setFuelType(car.fuelType)
                .setConsumption(car.consumption)
                .setPollutionBadge(car.pollutionBadge)
                .setPropertySituation(car.propertySituation)
                .setReinstatementValueInsurable(car.reinstatementValueInsurable)
                .setToPayPerDay(car.toPayPerDay)
                .setToPayPerQuickie(car.toPayPerDay != null ? (PricingUtil.getQuickieForDay(car.toPayPerDay)) : null)
                .setToPayPerWeek(car.toPayPerDay != null ? (PricingUtil.getWeekForDay(car.toPayPerDay)) : null)
                .setLicenseNumber(car.licenseNumber)
                .setNick(edtCarNick.getText().toString())
                .setDescription(edtCarAbout.getText().toString());

        // Model and registration date can still be missing in a draft, so they are only added when
        // set.
        if (car.carModel != null)
            params.setCarModelId(car.carModel.id);

        if (car.registrationDate != null)
            params.setRegistrationDate(car.registrationDate.getTime());

        // The location goes out as a one-element attributes list carrying the stored id, street
        // and postcode.
        if (car.carLocation != null) {
            List<CarLocationAttributes> location = new ArrayList<CarLocationAttributes>();
            location.add(new CarLocationAttributes.Builder()
                    .withId(car.carLocation.id)
                    .withStreet(car.carLocation.street)
                    .withPostcodeInput(car.carLocation.postcode)
                    .build());
            params.setCarLocationsAttributes(location);
        }

        if (asDraft) {
            params.setAsDraft(true);
        }
        submittingDraft = asDraft;

        // The non-cancelable dialog blocks input until one of the callbacks dismisses it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(asDraft ? R.string.create_car_draft_loading : R.string.create_car_loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Api.getInstance().createCar(getContext(), params, new Callback<Car>() {
            @Override
            public void success(Car car) {
                // Replies that arrive after the fragment was detached are dropped, since getString
                // and getContext need an attached fragment.
                if (isAdded()) {

                    GoogleTagManagerUtil.pushSuccessAddCarEvent(getContext(), Api.getInstance().getCurrentUser(), car);

                    createdCarId = car.nickUrl;
                    // A null picture list is replaced by an empty one so the loops below can run.
                    if (theCar.pictures == null) {
                        theCar.pictures = new ArrayList<>();
                    }

                    // Only pictures without a token are uploaded; the pager adapter likewise
                    // treats token-less pictures as local files and tokened ones as loadable from
                    // their url.
                    ArrayList<Picture> uploadPictures = new ArrayList<Picture>();
                    for (Picture picture : theCar.pictures) {
                        if (picture.token == null) {
                            uploadPictures.add(picture);
                        }
                    }

                    if (!uploadPictures.isEmpty()) {
                        uploadsLeft = new AtomicInteger(uploadPictures.size());
                        if (progressDialog != null)
                            progressDialog.setMessage(getString(R.string.create_car_add_images, (theCar.pictures.size() - uploadsLeft.get() + 1), theCar.pictures.size()));
                        for (Picture picture : uploadPictures) {
                            try {
                                // A missing file is reported as a failed upload right away, so the
                                // counter still reaches zero.
                                ImageUtils.uploadAccountsCarImage(CarsCreateMainFragment.this, car.nickUrl, new File(picture.url), CarsCreateMainFragment.this);
                            } catch (FileNotFoundException e) {
                                onUploadFinished(false, new File(picture.url), picture);
                            }
                        }
                    } else {
                        // Without uploads the flow ends at once; a draft skips the success toast
                        // and the completion page.
                        finishAndGotoCarOptions(createdCarId, asDraft ? false : true);
                    }
                }
            }

            @Override
            public void failure(Error error, JSONObject json) {
                if (isAdded()) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    try {
                        // A missing reason throws JSONException, which skips the contact check and
                        // falls through to the generic message below.
                        String reason = json.getString("reason");
                        if (error.equals(Error.NOT_ALLOWED)) {
                            // Wenn Kontaktdaten fehlen -> nachliefern lassen!
                            if (reason != null && reason.equals("must_be_allowed_to_own")) {
                                // A missing contact permission restarts creation behind a data
                                // completion screen: this screen is popped and replaced, and the
                                // fresh create fragment starts without the current input and
                                // without the info dialog.
                                CarsCreateMainFragment carsCreateFragment = CarsCreateMainFragment.newInstance(false);
                                DataCompletionFragment dataCompletionFragment = DataCompletionFragment.newInstance(EnumSet.of(DataCompletionFragment.CompletionType.CONTACT), carsCreateFragment);
                                getActivity().getSupportFragmentManager().popBackStack();
                                if (getActivity() instanceof FragmentActivity_Interface)
                                    ((FragmentActivity_Interface) getActivity()).switchTo(dataCompletionFragment, true);
                                // Returning here skips the generic error message.
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        //safe to ignore
                    }

                    try {
                        // Otherwise the validation errors from the response are shown as one
                        // message; a body that cannot be read shows nothing.
                        MessageUtils.showErrorMessage(getContext(), MessageUtils.validationErrorsToString(json));
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    /**
     * Shows the publish error dialog when the car carries at least one insurance error and returns
     * true only in that case.
     */
    public static boolean getInsuranceAlert(Context context, Car theCar) {
        if (theCar.insuranceErrors != null && theCar.insuranceErrors.size() > 0) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.car_publish_error_title))
                    .setMessage(context.getString(R.string.car_publish_error_body))
                    .setPositiveButton(context.getResources().getString(R.string.car_publish_error_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .create()
                    .show();

            return true;
        }

        return false;
    }

    @Override
    public void onUploadFinished(boolean success, File imageFile, Picture picture) {
        // Every upload, successful or failed, counts down once; the success flag is not read, so
        // failed uploads still end the flow.
        int value = uploadsLeft.decrementAndGet();

        if (value <= 0) {
            if (progressDialog != null)
                progressDialog.dismiss();

            // nickUrl is null for a car that was never saved before this screen, so the flow
            // finishes there, with the completion page unless a draft was saved. Otherwise the
            // screen just pops back.
            if (theCar.nickUrl == null && createdCarId != null)
                // We created it from scratch: Go to car options
                finishAndGotoCarOptions(createdCarId, !submittingDraft);
            else
                // edit: go back to car options!
                getActivity().getSupportFragmentManager().popBackStack();
        } else {
            // While uploads remain, the dialog moves on to the next picture number, computed as in
            // the create success callback.
            if (progressDialog != null)
                progressDialog.setMessage(getString(R.string.create_car_add_images, (theCar.pictures.size() - uploadsLeft.get() + 1), theCar.pictures.size()));
        }

    }

    /**
     * Leaves the screen by popping it off the back stack; when created is true it also shows a
     * toast and opens the completion screen for carId. The back listener is removed first so it no
     * longer points at this fragment.
     */
    private void finishAndGotoCarOptions(String carId, boolean created) {
        if (created) {
            Toast.makeText(getContext(), R.string.create_car_success, Toast.LENGTH_SHORT).show();
        }
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (getActivity() instanceof FragmentActivity_Interface) {
            ((FragmentActivity_Interface) getActivity()).removeOnBackPressedListener();

            getActivity().getSupportFragmentManager().popBackStack();

            if (created) {
                // Abschlussseite anzeigen, aber nicht auf den BackStack pushen
                CarsCreateCompletedFragment fragment = CarsCreateCompletedFragment.newInstance(carId);
                ((FragmentActivity_Interface) getActivity()).switchTo(fragment, false);
            }
        }
    }

    private void changeStep(State page) {
        switch (page) {
            case PAGE1:
                // PAGE1 flips right away and slides in from the left.
                this.page = page;

                viewFlipper.setInAnimation(getContext(), R.anim.slide_in_left);
                viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_right);

                // page.ordinal() serves as the flipper child index, so the order of State must
                // match the order of the children in the layout.
                ViewFlipperUtil.setDisplayedChildUnlessEqual(viewFlipper, page.ordinal());
                break;
            case PAGE2:
                // PAGE2 only flips after the first page validates and the insurability request
                // answers; the flip itself happens in physicallyChangePage.
                if (validateFirstPage()) {
                    // Wrapped as a dialog listener so the same step serves the alert's onwards
                    // button and direct calls with a null dialog.
                    final DialogInterface.OnClickListener gotoSecondPageListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            physicallyChangePage(page);
                        }
                    };

                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.car_create_car_insurable_check));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // The check only learns whether the price was confirmed below the limit, sent
                    // as 99999 or 100000.
                    int reinstatementValue;
                    if (theCar.reinstatementValueInsurable) {
                        reinstatementValue = MAX_REINSTATEMENT_VALUE - 1;
                    } else {
                        reinstatementValue = MAX_REINSTATEMENT_VALUE;
                    }

                    Api.ParamsForCarInsurableBuilder params = new Api.ParamsForCarInsurableBuilder()
                            .setKm(theCar.kmCountScaled)
                            .setKw(theCar.kw)
                            .setReinstatementValue(reinstatementValue)
                            .setRegistrationDate(theCar.registrationDate.getTime());
                    Api.getInstance().carInsurable(getContext(), params, new Callback<InsuranceConditionsComply>() {

                        @Override
                        public void success(InsuranceConditionsComply insuranceConditionsComply) {
                            // Both checks drop a reply that arrives after the fragment has left.
                            if (getContext() != null && isAdded()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }

                                // All four conditions must hold for the car to count as insurable.
                                boolean isInsurable = insuranceConditionsComply.km && insuranceConditionsComply.kw && insuranceConditionsComply.registrationDate && insuranceConditionsComply.reinstatementValue;

                                if (isInsurable) {
                                    // Commissioned and leased cars go through the insurance
                                    // details web page first, whose result arrives in
                                    // onActivityResult; any other property situation flips
                                    // straight to the second page.
                                    switch (theCar.propertySituation) {
                                        case COMMISSIONED_BY_OWNER:
                                            // Break intentionally omitted
                                        case LEASED:
                                            Intent intent = WebviewActivity.intentTo(
                                                    getContext(),
                                                    Api.getInstance().getUrlForInsuranceDetails(),
                                                    "",
                                                    true,
                                                    true /* TODO:check what to pass here */);
                                            startActivityForResult(intent, REQUEST_CODE_INSURANCE_DETAILS);
                                            break;
                                        default:
                                            gotoSecondPageListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                                            break;
                                    }
                                } else {
                                    // A car that fails the check can still continue through the
                                    // onwards button; cancel stays on the first page.
                                    MessageUtils
                                            .showCustomAlertDialog(
                                                    getContext(),
                                                    getString(R.string.tip),
                                                    getString(R.string.car_create_car_not_insurable))
                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setPositiveButton(R.string.onwards, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    gotoSecondPageListener.onClick(null, DialogInterface.BUTTON_POSITIVE);

                                                }
                                            })
                                            .create()
                                            .show();
                                }
                            }
                        }

                        @Override
                        public void failure(Error error, JSONObject json) {
                            if (getContext() != null && isAdded()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }

                                // On a failed request the user stays on the first page and sees an
                                // error message.
                                MessageUtils.showErrorMessage(getContext(), getString(R.string.car_create_car_insurable_check_failed));
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Flips forward with the right-to-left slide, the mirror of PAGE1's animations in changeStep.
     */
    private void physicallyChangePage(State page) {
        this.page = page;

        viewFlipper.setInAnimation(getContext(), R.anim.slide_in_right);
        viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_left);
        ViewFlipperUtil.setDisplayedChildUnlessEqual(viewFlipper, page.ordinal());
    }

    /**
     * Erzeugt das Fragment ohne vorbelegtes Fahrzeug.
     *
     * @param showInfoScreen ob der Info-Dialog angezeigt werden soll
     * @return Fragment
     */
    public static CarsCreateMainFragment newInstance(boolean showInfoScreen) {
        return newInstance(showInfoScreen, null);
    }

    /**
     * Erzeugt das Fragment, optional mit einem vorbelegten Fahrzeug.
     *
     * @param showInfoScreen ob der Info-Dialog angezeigt werden soll
     * @return Fragment
     */
    public static CarsCreateMainFragment newInstance(boolean showInfoScreen, Car car) {
        // ARG_SHOW_INFOSCREEN is always set, while ARG_CAR is only added for a non-null car, so
        // the containsKey check in onViewCreated tells a prefilled screen from a fresh one.
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_INFOSCREEN, showInfoScreen);
        if (car != null)
            args.putParcelable(ARG_CAR, car);
        CarsCreateMainFragment newFragment = new CarsCreateMainFragment();
        newFragment.setArguments(args);
        return newFragment;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_INSURANCE_DETAILS: {
                switch (resultCode) {
                    // Only a canceled result from the web page moves on to the second page; any
                    // other result code leaves the first page showing.
                    case WebviewActivity.RESULT_CANCELED:
                        physicallyChangePage(State.PAGE2);
                        break;
                    default:
                        // Stay on the first Page of CarsCreate
                        break;
                }
            }
            break;
        }
    }

    /**
     * The order matters because the ordinals are used as ViewFlipper child indices.
     */
    public enum State {
        PAGE1,
        PAGE2
    }

    /**
     * Inner rather than static because updateUIErrorOptional needs the fragment's getString and
     * getContext.
     */
    private class SectionContainer {
        public ViewGroup container;
        public ImageView imgStatus;
        public TextView txtStatus;
        public TextView txtError;

        public SectionContainer(View container, @IdRes int imgStatusId, @IdRes int txtStatusId, @IdRes int txtErrorId) {
            this.container = (ViewGroup) container;
            imgStatus = (ImageView) container.findViewById(imgStatusId);
            txtStatus = (TextView) container.findViewById(txtStatusId);
            txtError = (TextView) container.findViewById(txtErrorId);
        }

        /**
         * Error state: error icon, status title and a visible error line.
         */
        public void updateUIError(String statusMessage, String errorMessage) {
            imgStatus.setImageResource(R.drawable.icon_error);
            txtStatus.setText(statusMessage);
            txtError.setText(errorMessage);
            txtError.setVisibility(View.VISIBLE);
        }

        /**
         * Marks an optional section as unfilled without touching its icon, showing the optional
         * hint in light gray in place of an error.
         */
        public void updateUIErrorOptional(String statusMessage) {
            txtStatus.setText(statusMessage);
            txtError.setText(getString(R.string.optional));
            txtError.setVisibility(View.VISIBLE);
            txtError.setTextColor(ContextCompat.getColor(getContext(), R.color.lightGray));
        }


        /**
         * Clears and hides the error line; the check icon is only set when changeIcon is true.
         */
        public void updateUISuccess(String statusMessage, boolean changeIcon) {
            if (changeIcon) {
                imgStatus.setImageResource(R.drawable.icon_check);
            }
            txtStatus.setText(statusMessage);
            txtError.setText("");
            txtError.setVisibility(View.GONE);
        }
    }

    /**
     * Pages are plain ImageViews loaded through Picasso; instantiateItem returns the view itself
     * as the page key, which isViewFromObject compares by identity.
     */
    public static class FileImagePagerAdapter extends PagerAdapter {
        private final Context context;
        private List<Picture> pictures;

        public FileImagePagerAdapter(Context context, List<Picture> pictures) {
            this.context = context;
            this.pictures = pictures;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Picture picture = pictures.get(position);

            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag(position);

            // A picture with a token is loaded from its url as a string, one without is read as a
            // local file from the same field.
            if (picture.token != null) {
                Picasso.with(context).load(picture.url).into(imageView);
            } else {
                File file = new File(picture.url);
                Picasso.with(context).load(file).into(imageView);
            }

            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return pictures == null ? 0 : pictures.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever the data set
            // changes.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
