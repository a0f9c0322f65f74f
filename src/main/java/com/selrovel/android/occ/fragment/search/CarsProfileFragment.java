/*
 * Shows one car's profile screen and sends the user on to booking, to editing their own car, or to
 * the owner's profile. Arguments from newInstance supply the car id, an optional prefetched car,
 * an optional exact price and an activation flag. onViewCreated builds the widgets and binds
 * views, then finalizeLayout runs on a later main-thread callback to fetch the car, set up the
 * availability calendar and optionally unhide the car. Each car that arrives, whether prefilled or
 * fetched, passes through fillGeneralInfo, which fills the widgets and wires the booking buttons.
 * The rental-period listener, the scroll listener and showRequestViews then keep the booking
 * controls in step with the user's actions.
 */
package com.selrovel.android.occ.fragment.search;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovel.android.occ.CarHandler;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.OnBoardingActivity;
import com.selrovel.android.occ.fragment.ProfileFragment;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.fragment.mycar.CarsEditFragment;
import com.selrovel.android.occ.util.CaldroidDateSelector;
import com.selrovel.android.occ.util.CalendarUtils;
import com.selrovel.android.occ.util.CarsProfileHeaderUtils;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.ImageUtils;
import com.selrovel.android.occ.util.ListeningScrollView;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;
import com.selrovel.android.occ.util.widgets.CarsProfileSpecWidget;
import com.selrovel.android.occ.util.widgets.ConditionsDetails;
import com.selrovel.android.occ.util.widgets.InsuranceWidget;
import com.selrovel.android.occ.util.widgets.LocationWidget;
import com.selrovel.android.occ.util.widgets.PricingDetails;
import com.selrovel.android.occ.util.widgets.RatingWidget;
import com.selrovel.android.occ.util.widgets.RentalDetails;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.Pricing;
import de.torralix.occ.models.User;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CarsProfileFragment extends ToolbarFragment {

    public static final String ACTION_ACTIVATE_CAR = "CarsProfile.activate";
    public static final String ARG_ACTIVATE_CAR = "CarsProfile.activate_car";
    public static final String ARG_CAR = "CarProfile.car";
    public static final String ARG_CAR_ID = "CarsEditFragment.car_id";
    public static final String ARG_EXACT_PRICE = "CarProfile.exact_price";

    /**********************************************************************************************
     * PROPERTIES
     **********************************************************************************************/
    private boolean isInstantBook = false;
    /**
     * Created in finalizeLayout in a disabled state; it is enabled and asked for availability only
     * after getCar succeeds.
     */
    private CaldroidDateSelector dateSelector;
    /**
     * Car passed in the arguments, possibly null; it seeds mCar for prefilling and stands in for
     * it in the header price while mCar is still unset.
     */
    private Car baseCar;
    /**
     * Car currently shown: first seeded from baseCar in requestCar, then replaced by the server
     * result.
     */
    private Car mCar;
    /**
     * Read from the arguments; when null, finalizeLayout neither fetches the car nor activates it.
     */
    private String carId;
    private RatingWidget ratingWidget;
    private PricingDetails pricingDetails;
    private ConditionsDetails conditionsDetails;
    private RentalDetails rentalDetails;
    private LocationWidget locationWidget;
    private CarsProfileSpecWidget carsProfileSpecWidget;
    private InsuranceWidget insuranceWidget;
    /**
     * RentalDetails reports here whether the chosen period yields a valid price, and the bottom
     * button text and header price follow it.
     */
    private RentalDetails.RentalDetailsListener rentalDetailsListener = new RentalDetails.RentalDetailsListener() {
        @Override
        public void onTimePeriodSet() {
            // nothing to do
        }

        @Override
        public void onPriceChanged(Pricing pricing) {
            // Resource lookups such as getText need an attached fragment, and price callbacks can
            // arrive after the fragment has left its activity.
            if (isAdded()) {
                activateBookButton();
                Car car = mCar == null ? baseCar : mCar;
                CarsProfileHeaderUtils.changePrice(CarsProfileFragment.this, pricing.totalToPay, car);
                pricingDetails.fillFields(pricing);
            }
        }

        @Override
        public void onInvalid() {
            if (isAdded()) {
                deactivateBookButton();
                Car car = mCar == null ? baseCar : mCar;
                // -1f is passed in place of a price while the period is invalid.
                CarsProfileHeaderUtils.changePrice(CarsProfileFragment.this, -1f, car);
            }
        }
    };
    private ListeningScrollView scrollView;
    /**
     * Shows the floating top button only while the in-page call to action (cta) is not fully
     * visible, the bottom button is not shown, and the car is not the user's own.
     */
    private ListeningScrollView.ScrollViewListener scrollViewListener = new ListeningScrollView.ScrollViewListener() {
        @Override
        public void onScrollChanged(ListeningScrollView scrollView, int x, int y, int oldx, int oldy) {
            if (!isViewVisible(cta)
                    && btnBookBottom.getVisibility()!= View.VISIBLE
                    && !isOwnCar(mCar)) {
                btnBookTop.setVisibility(View.VISIBLE);
            } else {
                btnBookTop.setVisibility(View.GONE);
            }
        }

        // The drawing rectangle moves with the scroll offset, and the view's Y is compared against
        // it as a position within the scrolled content. With a scroll of 400 and a height of 800
        // the rectangle spans 400 to 1200, so a view at 1150 with height 100 ends at 1250 and
        // counts as hidden. The comparisons are strict, so a view touching either edge also counts
        // as hidden.
        private boolean isViewVisible(View view) {
            Rect scrollBounds = new Rect();
            scrollView.getDrawingRect(scrollBounds);

            float top = view.getY();
            float bottom = top + view.getHeight();

            return scrollBounds.top < top && scrollBounds.bottom > bottom;
        }
    };
    private View layUserInfo;
    private ImageView imgUserPic;
    private TextView txtUserSalutation;
    private TextView txtUsername;
    private TextView txtUserRatingCount;
    private TextView txtResponseRate;
    private TextView txtResponseTime;

    /**
     * Returns a new instance of this Fragment.
     *
     * @param carId id of the car
     *
     * @return CarsProfileFragment
     */
    public static CarsProfileFragment newInstance(String carId) {
        // Same as the four-argument form with no activation, no prefetched car and no exact price.
        return newInstance(carId, false, null, null);
    }

    /**
     * Returns a new instance of this Fragment.
     *
     * @param carId      id of the car
     * @param carprofile car
     * @param price      price
     *
     * @return CarsProfileFragment
     */
    public static CarsProfileFragment newInstance(String carId, Car carprofile, Integer price) {
        return newInstance(carId, false, carprofile, price);
    }

    /**
     * Returns a new instance of this Fragment.
     *
     * @param carId        id of the car
     * @param activateCar  activate the car
     * @param carprofile   car profile
     * @param price        price
     *
     * @return CarsProfileFragment
     */
    public static CarsProfileFragment newInstance(String carId, boolean activateCar, Car carprofile, Integer price) {
        // The price is stored only when given; fillGeneralInfo reads a missing key as -1.
        Bundle args = new Bundle();

        CarsProfileFragment frag = new CarsProfileFragment();
        args.putString(ARG_CAR_ID, carId);
        args.putBoolean(ARG_ACTIVATE_CAR, activateCar);
        args.putParcelable(ARG_CAR, carprofile);
        if (price != null){
            args.putInt(ARG_EXACT_PRICE, price);
        }
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments is dereferenced directly, so the fragment has to be built through
        // newInstance.
        carId = getArguments().getString(ARG_CAR_ID, null);
        baseCar = getArguments().getParcelable(ARG_CAR);

        // Built first because the listener above and fillGeneralInfo both read it.
        rentalDetails = new RentalDetails(this, rentalDetailsListener);
        rentalDetails.initUI(view, baseCar);

        pricingDetails = new PricingDetails(this);
        pricingDetails.initLayout(view.findViewById(R.id.pricingDetails), true);

        conditionsDetails = new ConditionsDetails(this);
        conditionsDetails.initLayout(view.findViewById(R.id.conditions));

        locationWidget = new LocationWidget(getContext());
        locationWidget.initUI(view.findViewById(R.id.mapsWidget));

        ratingWidget = new RatingWidget(this);
        ratingWidget.initUI(view.findViewById(R.id.widRating));

        insuranceWidget = new InsuranceWidget(this);
        insuranceWidget.initUI(view.findViewById(R.id.insuranceDetails));
        // fillGeneralInfo calls fillFields again with the car once one is available.
        insuranceWidget.fillFields(this.mCar);

        carsProfileSpecWidget = new CarsProfileSpecWidget(getActivity());
        carsProfileSpecWidget.initLayout(view.findViewById(R.id.details));
        carsProfileSpecWidget.fillFields(this.mCar);

        scrollView = (ListeningScrollView) view.findViewById(R.id.scrollView);
        scrollView.setScrollViewListener(scrollViewListener);

        btnBook = (Button) view.findViewById(R.id.btnBook);
        btnBookTop = (Button) view.findViewById(R.id.btnBookTop);
        btnBookBottom = (Button) view.findViewById(R.id.btnBookBottom);
        btnInstantBook = (Button) view.findViewById(R.id.btnInstantBook);
        layBtnBook = view.findViewById(R.id.layBtnBook);
        layInstantBook = view.findViewById(R.id.layInstantBook);
        // Defaults to the normal booking layout; fillGeneralInfo switches it to the instant-book
        // layout for instant-bookable cars.
        cta = layBtnBook;

        layUserInfo = view.findViewById(R.id.layUserInfo);
        imgUserPic = (ImageView) view.findViewById(R.id.imgCarOwner);
        txtUsername = (TextView) view.findViewById(R.id.txtUsername);
        txtUserRatingCount = (TextView) view.findViewById(R.id.txtUserRatingCount);
        txtResponseRate = (TextView) view.findViewById(R.id.txtResponseRate);
        txtResponseTime = (TextView) view.findViewById(R.id.txtResponseTime);
        txtUserSalutation = (TextView) view.findViewById(R.id.txtUserSalutation);

        // finish the layout on the main thread after the current frame
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // This runs after onViewCreated has returned, so finalizeLayout checks isAdded
                // before it touches the activity.
                finalizeLayout();
            }
        };
        task.execute();
    }

    private void finalizeLayout() {
        if (isAdded()) {
            // Without an id there is nothing to fetch.
            if (carId != null) {
                requestCar();
            }

            // Google
            GoogleTagManagerUtil.pushOpenScreenEvent(this.getActivity(), "Autoprofil", Api.getInstance().getCurrentUser());

            // The calendar lives in the child fragment manager, so it follows this fragment's
            // lifecycle; requestCar's success callback relies on dateSelector having been assigned
            // here.
            dateSelector = new CaldroidDateSelector(getContext(), carId, calendarListener, null);
            dateSelector.setEnabled(false);
            getChildFragmentManager().beginTransaction().replace(R.id.llCalendar, dateSelector.getFragment()).commit();

            // Activate car
            boolean activateCar = getArguments().getBoolean(ARG_ACTIVATE_CAR, false);
            // Activation needs both the flag and a car id.
            if (activateCar && carId != null) {
                activateCar(carId);
            }
        }
    }

    /**
     * Ownership is decided by equal user tokens; any missing piece yields false, so a signed-out
     * user or an owner-less car gets the renter controls.
     */
    private boolean isOwnCar(Car car) {
        User current_user = Api.getInstance().getCurrentUser();
        boolean isOwnCar = car != null &&
                car.user != null &&
                current_user != null &&
                current_user.token != null &&
                current_user.token.equals(car.user.token);
        return isOwnCar;
    }

    private void requestCar() {
        // Seeds only when mCar is unset, so a car already fetched is not replaced by the argument
        // copy.
        if (baseCar != null && mCar == null) {
            mCar = baseCar;
        }

        // prefill data
        if (mCar != null) {
            CarHandler carProfile = new CarHandler(mCar);
            fillGeneralInfo(mCar, carProfile);
        }

        // Place and user coordinates come from MainActivity's search parameters, and the period
        // and distance are sent only once the user has set a time period.
        Api.ParamsForGetCarBuilder params = new Api.ParamsForGetCarBuilder();
        if (getActivity() instanceof MainActivity) {
            params.setPlaceInput(((MainActivity) getActivity()).getSearchParams().getPlaceInput());
            params.setMyLat(((MainActivity) getActivity()).getSearchParams().getMyLat());
            params.setMyLng(((MainActivity) getActivity()).getSearchParams().getMyLng());

            if (rentalDetails != null && rentalDetails.isTimePeriodSet()) {
                params.setFrom(rentalDetails.getFrom());
                params.setUntil(rentalDetails.getUntil());
                params.setKmMax(rentalDetails.getDistance());
            }
        }

        Api api = Api.getInstance();
        api.getCar(getActivity(), carId, params, new CUCallback<Car>(getActivity()) {

            @Override
            public void success(Car car) {
                if (isAdded()) {
                    // Replacing mCar makes later clicks, scroll checks and calendar taps use the
                    // fetched car.
                    mCar = car;
                    CarHandler carProfile = new CarHandler(car);

                    fillGeneralInfo(car, carProfile);

                    // The calendar, disabled while the car loads, takes taps and month changes now.
                    dateSelector.setEnabled(true);
                    dateSelector.requestCarsAvailability();
                }
            }
        });
    }

    // Activates the car by making it visible.
    private void activateCar(String carnickurl) {
        // Sends an update with hidden set to false for the given id; on failure CUCallback is
        // given the message text, and on success an alert is shown if the fragment is still
        // attached.
        Api.ParamsForUpdateAccountsCarBuilder params = new Api.ParamsForUpdateAccountsCarBuilder();
        params.setHidden(false);
        Api.getInstance().updateAccountsCar(getActivity(),
                carnickurl,
                params,
                new CUCallback<Car>(getContext(), "Dein Auto konnte nicht aktiviert werden.") {
                    @Override
                    public void success(Car apiobject) {
                        if (isAdded()) {
                            MessageUtils.showAlertDialog(getActivity(), "Hinweis", "Dein Auto wurde aktiviert.");
                        }
                    }
                });
    }

    private void fillGeneralInfo(Car car, CarHandler carProfile) {
        // -1 means no exact price was passed; then, if a period is set, the car's total is rounded
        // up, so 42.3 becomes 43.
        int exactPrice = getArguments().getInt(ARG_EXACT_PRICE, -1);
        if (exactPrice == -1 && rentalDetails.isTimePeriodSet()) {
            exactPrice = (int) Math.ceil(car.pricing.totalToPay);
        }

        CarsProfileHeaderUtils.render(this, car, onProfileClickListener);

        // Booking buttons are wired only when hosted in MainActivity.
        if (getActivity() instanceof MainActivity){
            setBtnBook(car);
        }

        // A null flag counts as not instant-bookable. The normal button is restyled and cta moves
        // to the instant layout, so the scroll listener tracks the instant button instead.
        if (car.isInstantBookable != null && car.isInstantBookable){
            layInstantBook.setVisibility(View.VISIBLE);
            // The instant button opens the request views in instant mode.
            btnInstantBook.setOnClickListener(new NextClickedListener(true));
            btnBook.setTextColor(ContextCompat.getColor(getContext(), R.color.box_border_extras));
            btnBook.setBackgroundResource(R.drawable.selector_white_to_yellow);
            btnBookTop.setText(getString(R.string.result_details_book_instantly));
            cta = layInstantBook;
        }

        // Set the OnClickListener to go to user profile.
        if (getActivity() instanceof MainActivity){
            layUserInfo.setOnClickListener(onProfileClickListener);
        }

        // Display user data
        if (car.user != null) {
            ImageUtils.loadUserImageInto(getContext(), imgUserPic, car.user, ImageUtils.ImageSize.IMAGE_MEDIUM);
            if (car.user.ratingsCount == null) {
                txtUserRatingCount.setText("");
            } else {
                // A count of 12 is shown as "(12)"; a null count clears the field.
                txtUserRatingCount.setText(String.format(Locale.getDefault(), "(%d)", car.user.ratingsCount));
            }
            // Gender 0 selects the female owner string; any other value selects the male one.
            txtUserSalutation.setText(car.user.gender.intValue() == 0 ? R.string.owner_female : R.string.owner_male);
            txtUsername.setText(carProfile.getUsername());
            if (car.user.responseRate != null) {
                // The rate is a fraction scaled to a whole percentage, so 0.92 is shown as "92%".
                txtResponseRate.setText(String.format(Locale.getDefault(), "%.0f%%", car.user.responseRate * 100f));
            } else {
                txtResponseRate.setText("-");
            }
            if (car.user.responseTime != null) {
                txtResponseTime.setText(DataUtils.responseTimeFormat(getResources(), car.user.responseTime));
            } else {
                txtResponseTime.setText("-");
            }
        }

        // Insurance
        insuranceWidget.fillFields(this.mCar);

        carsProfileSpecWidget.fillFields(car);
        rentalDetails.fillFields(exactPrice, car);
        // Pricing may be absent, and then the pricing widget keeps its earlier content.
        if (car.pricing != null) {
            pricingDetails.fillFields(car.pricing);
        }
        conditionsDetails.fillFields(car);
        if (locationWidget != null) {
            locationWidget.fillFields(car.carLocation, car.distance, car.company != null);
        }
        ratingWidget.fillFields(car.ratings, car.ratingsCount, car.itemizedRatingsCount, car.averageDetailedRatings);
    }

    /**
     * Opens the owner's profile only once a car with a user is loaded.
     */
    private View.OnClickListener onProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCar != null && mCar.user != null) {
                User user = mCar.user;
                if (user != null) {
                    ProfileFragment frag = ProfileFragment.newInstance(user);
                    ((FragmentActivity_Interface) getActivity()).switchTo(frag, true);
                }
            }
        }
    };

    /**
     * Bottom button text for a valid period: request booking.
     */
    private void activateBookButton() {
        if (isAdded()) {
            btnBookBottom.setText(getText(R.string.result_details_request_booking));
        }
    }

    /**
     * Bottom button text while no valid period is set: prompt to set up the timeframe.
     */
    private void deactivateBookButton() {
        if (isAdded()) {
            btnBookBottom.setText(getText(R.string.result_details_setup_timeframe));
        }
    }

    /**
     * For the user's own car only btnBook is wired, to open the editor; for other cars all three
     * booking buttons are wired.
     */
    private void setBtnBook(final Car car) {
        if (isOwnCar(car)) {
            btnBook.setText(R.string.result_details_edit_own_car);
            btnBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CarsEditFragment frag = CarsEditFragment.newInstance(car.nickUrl);
                    if (getActivity() instanceof FragmentActivity_Interface) {
                        ((FragmentActivity_Interface) getActivity()).switchTo(frag, true);
                    }
                }
            });
        } else {
            btnBook.setOnClickListener(new NextClickedListener(false));
            btnBookTop.setOnClickListener(new NextClickedListener(false));
            btnBookBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a period set, the request screen opens with its start, end and
                    // distance; without one, the timeframe picker starts instead.
                    if (rentalDetails.isTimePeriodSet()) {
                        CarsProfileRequestTentativeDetailsFragment frag = CarsProfileRequestTentativeDetailsFragment.newInstance(
                                car,
                                rentalDetails.getFrom().getTimeInMillis(),
                                rentalDetails.getUntil().getTimeInMillis(),
                                rentalDetails.getDistance(),
                                isInstantBook);
                        ((FragmentActivity_Interface) getActivity()).switchTo(frag, true);
                    } else {
                        rentalDetails.startTimeframeSelection();
                    }
                }
            });
        }
    }

    /**
     * Hides both in-page call-to-action layouts and reveals the rental and pricing sections,
     * moving booking to the bottom button.
     */
    private void showRequestViews(boolean isInstant) {

        if (isInstant){
            btnBookBottom.setText(getString(R.string.result_details_book_instantly));
        }
        // Stored for the request screen opened later from the bottom button or the calendar.
        isInstantBook = isInstant;
        layBtnBook.setVisibility(View.GONE);
        layInstantBook.setVisibility(View.GONE);

        // scroll up
        scrollView.scrollTo(0, 0);

        // After scrolling to the top and a delay of 1000 ms, the bottom button appears and the
        // header price is hidden; its text switches to request booking only if a period is already
        // set.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rentalDetails.isTimePeriodSet()) {
                    activateBookButton();
                }
                btnBookBottom.setVisibility(View.VISIBLE);
                CarsProfileHeaderUtils.setPriceVisible(CarsProfileFragment.this, false);
            }
        }, 1000L);

        // The sections are looked up through getView, and each lookup is checked, so a missing
        // view is skipped.
        View view = getView();
        if (view != null) {
            View details = view.findViewById(R.id.rentalDetails);
            if (details != null) {
                details.setVisibility(View.VISIBLE);
            }

            View pricingInfo = view.findViewById(R.id.pricingDetails);
            if (pricingInfo != null) {
                pricingInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    private Button btnBook;
    private Button btnInstantBook;
    private Button btnBookTop;
    private Button btnBookBottom;
    private View layBtnBook;
    private View layInstantBook;

    // Variable that holds the view, and activates, if it is visible or not
    private View cta;
    /**
     * Handles calendar taps: a signed-out user is sent to onboarding, and taps are ignored until a
     * car is loaded or when it is the user's own car.
     */
    private CaldroidDateSelector.CaldroidDateSelectorListener calendarListener = new CaldroidDateSelector.CaldroidDateSelectorListener() {
        @Override
        public void onViewCreated() {
            // nothing to do
        }

        @Override
        public void onDateSelected(Date date) {
            if (!Api.getInstance().isAuthorized()) {
                OnBoardingActivity.gotoOnBoardingActivity(getActivity());
            } else if (mCar != null && !isOwnCar(mCar)) {
                // The comparison ignores the time of day, so the current day is still allowed and
                // only earlier days are rejected.
                CalendarUtils.TimeIgnoringDateComparator cmp = new CalendarUtils.TimeIgnoringDateComparator();
                Date now = new Date();
                if (cmp.compare(date, now) < 0) {
                    MessageUtils.showErrorMessage(getActivity(), getString(R.string.cant_request_in_past));
                } else {
                    Api.ParamsForGetCarsBuilder searchParams;
                    Calendar oldFrom = null;
                    Calendar oldUntil =  null;

                    // When MainActivity holds search parameters, its existing from and until are
                    // kept aside to be restored below.
                    if (getActivity() instanceof MainActivity && ((MainActivity)getActivity()).getSearchParams() != null) {
                        searchParams = ((MainActivity) getActivity()).getSearchParams();
                        oldFrom = searchParams.getFrom();
                        oldUntil = searchParams.getUntil();
                    } else {
                        searchParams = new Api.ParamsForGetCarsBuilder();
                    }


                    // A tapped date becomes a window from 09:00 to 17:00 on that day, for example
                    // 09:00 to 17:00 on the 14th.
                    Calendar from = Calendar.getInstance();
                    Calendar until = Calendar.getInstance();

                    from.setTime(date);
                    from.set(Calendar.HOUR_OF_DAY, 9);
                    from.set(Calendar.MINUTE, 0);
                    from.set(Calendar.SECOND, 0);

                    until.setTime(date);
                    until.set(Calendar.HOUR_OF_DAY, 17);
                    until.set(Calendar.MINUTE, 0);
                    until.set(Calendar.SECOND, 0);

					// should be overwritten
                    searchParams.setFrom(from);
                    searchParams.setUntil(until);

					// set the old dates
                    if (oldFrom != null){
                        searchParams.setFrom(oldFrom);
                    }
                    if (oldUntil != null){
                        searchParams.setUntil(oldUntil);
                    }

                    // Opens the request screen with the loaded car, the tapped-date window, the
                    // current distance and the stored instant flag.
                    CarsProfileRequestTentativeDetailsFragment frag = CarsProfileRequestTentativeDetailsFragment.newInstance(
                            mCar,
                            from.getTimeInMillis(),
                            until.getTimeInMillis(),
                            rentalDetails.getDistance(),
                            isInstantBook);
                    ((FragmentActivity_Interface) getActivity()).switchTo(frag, true);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each lifecycle callback is passed on to the location widget; the null checks cover calls
        // made before onViewCreated has built it.
        if (locationWidget != null){
            locationWidget.onDestroy();
        }
    }

    @Override
    public void onResume() {
        if (locationWidget != null){
            locationWidget.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationWidget != null){
            locationWidget.onPause();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (locationWidget != null){
            locationWidget.onLowMemory();
        }
    }

    /**
     * Shared by the booking buttons; a signed-out user goes to onboarding, otherwise the request
     * views open in the mode given at construction.
     */
    private class NextClickedListener implements View.OnClickListener {

        private boolean isInstant = false;
        NextClickedListener(boolean isInstant){
            this.isInstant = isInstant;
        }

        @Override
        public void onClick(View v) {
            if (!Api.getInstance().isAuthorized()) {
                OnBoardingActivity.gotoOnBoardingActivity(getActivity());
            } else {
                showRequestViews(isInstant);
            }
        }
    }
}
