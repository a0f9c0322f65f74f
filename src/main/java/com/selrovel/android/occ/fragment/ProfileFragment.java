/*
 * Shows a user's profile screen, for either a private user or a company account, built from a User
 * passed in the arguments bundle. onViewCreated sets up the toolbar, binds every view through
 * initUserInfo, creates the location and rating widgets, then hands the user to the callback built
 * by fillProfile, both directly and through an Api.getUser request by token. That callback picks
 * fillCompanyInfo or fillUserInfo depending on whether the user has a company. It fills the car
 * box through fillCarInfo from the account's cars or the user's own list, and installs the toolbar
 * menu when the activity's shared toolbar is used. The view fields are shared state written in
 * initUserInfo and read by every fill method, so binding must happen before any callback runs.
 */
package com.selrovel.android.occ.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.GalleryActivity;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.fragment.mailbox.ChatFragment;
import com.selrovel.android.occ.fragment.mycar.CarsEditFragment;
import com.selrovel.android.occ.fragment.mycar.CarsListFragment;
import com.selrovel.android.occ.fragment.search.CarsProfileFragment;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.ImageUtils;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;
import com.selrovel.android.occ.util.callbacks.PlatformFriendshipCallback;
import com.selrovel.android.occ.util.widgets.LocationWidget;
import com.selrovel.android.occ.util.widgets.RatingWidget;
import com.squareup.picasso.Picasso;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Profile screen for one user; create it through newInstance so the user arrives in the arguments
 * under ARG_USER.
 */
public class ProfileFragment extends ToolbarFragment {

    /**
     * Bundle key for the Parcelable User; onViewCreated reads the same string literal, so both
     * must stay equal.
     */
    public static final String ARG_USER = "ProfileFragment.user";

    /**
     * Shows the user's picture or the company picture; tapping it opens the gallery for private
     * users with a picture.
     */
    private ImageView imgCar;

    private TextView txtUserAndCity;
    private TextView txtMemberSince;
    private TextView txtResponseTimeAndRate;
    private TextView txtProfilDescription;
    private TextView txtRatingCount;
    /**
     * Comma separated list of car nicks with model names, or the no-cars text, written by
     * fillCarInfo.
     */
    private TextView txtCars;
    private TextView txtCarsTitle;

    private LinearLayout userCarsLinearLayout;
    private ViewGroup box_description;
    private ViewGroup box_cars;

    private TextView txtMondayOpeningHours;
    private TextView txtTuesdayOpeningHours;
    private TextView txtWednesdayOpeningHours;
    private TextView txtThursdayOpeningHours;
    private TextView txtFridayOpeningHours;
    private TextView txtSaturdayOpeningHours;
    private TextView txtSundayOpeningHours;
    private ViewGroup box_location;
    private ViewGroup box_opening_hours;
    /**
     * Table of the seven weekday rows, toggled between shown and hidden by tapping
     * box_opening_hours.
     */
    private TableLayout openingHoursTable;
    private ViewGroup box_terms_and_conditions;
    private ViewGroup box_about;

    private ViewGroup gradient_bottom;

    private LocationWidget locationWidget;
    private RatingWidget ratingWidget;

    /**
     * Activity captured in onViewCreated and used by the click listeners to switch fragments.
     */
    private FragmentActivity currentActivity;

    /**
     * User whose profile is shown; set from the arguments or, when there are none, from the
     * logged-in user, and may stay null.
     */
    private User passedUser = null;


    @Override
    public View onCreateView(LayoutInflater inflater
            , ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Order matters below: toolbar first, then view binding, then widgets, then filling,
        // because the fill callback writes into the bound fields and the rating widget.
        super.onViewCreated(view, savedInstanceState);

        currentActivity = getActivity();

        // read the passed params (the user who's profile is shown)
        if(getArguments() != null) {
            // A bundle without this key leaves passedUser null, which skips the widget setup and
            // filling further down.
            passedUser = getArguments().getParcelable("ProfileFragment.user");
        } else {
            Log.e("ProfileFragment", "ProfileFragment should never be called without an user!");
            // Falls back to the logged-in user so the screen still has something to show.
            passedUser = Api.getInstance().getCurrentUser();
        }


        // With its own toolbar the screen is the logged-in user's own profile, offering an edit
        // button and an exit that pops the back stack; otherwise the activity's shared toolbar is
        // reset.
        if(isUsingOwnToolbar()) {
            GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(),"Dein Profil", Api.getInstance().getCurrentUser());
            setToolbarTitle("Dein Profil");

            Button toolbarButton = (Button)view.findViewById(R.id.toolbarButton);
            toolbarButton.setText("Bearbeiten");

            toolbarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileEditFragment gotoFragment = ProfileEditFragment.newInstance();

                    if (currentActivity instanceof FragmentActivity_Interface) {
                        ((FragmentActivity_Interface) currentActivity).switchTo(gotoFragment, true);
                    }
                }
            });

            Button toolbarExit = (Button)view.findViewById(R.id.toolbarExit);
            toolbarExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //SOFT KEYBOARD HIDE IF NECESSARY
                    KeyboardUtils.hideKeyboard(getActivity());
                    // Hides the keyboard first so it does not stay open over the previous screen
                    // after the pop.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            getToolbar().setSaveEnabled(false);
        } else {
            GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(),"Profil", Api.getInstance().getCurrentUser());
            ((MainActivity)getActivity()).getToolbar().setTitle("Profil");
            ((MainActivity)getActivity()).getToolbar().setSubtitle("");
            ((MainActivity)getActivity()).getToolbar().displayBackIcon(getActivity());
            ((MainActivity)getActivity()).getToolbar().hideButton();
            ((MainActivity)getActivity()).getToolbar().getMenu().clear();
            ((MainActivity)getActivity()).getToolbar().setSaveEnabled(false);
        }

        // The embedded toolbar, with its edit button, is only left visible when the profile
        // belongs to the logged-in user.
        if (!userIsCurrentUser(passedUser)){
            ViewGroup toolbar = (ViewGroup) view.findViewById(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
        }

        // Must run before fillProfile, since every fill method writes into the views bound here.
        initUserInfo(view);

        //Init widgets
        if(passedUser != null) {
            locationWidget = new LocationWidget(getContext());
            locationWidget.initUI(view.findViewById(R.id.mapsWidget));

            ratingWidget = new RatingWidget(this);
            ratingWidget.initUI(view.findViewById(R.id.widRating));

            // Requests the user by token with one callback and also renders the passed user right
            // away through a second one, so the screen does not depend on the request to show
            // data; each run of success rewrites the same views.
            Api.getInstance().getUser(getActivity().getApplicationContext(), passedUser.token,  fillProfile());
            fillProfile().success(passedUser);
        }
    }

    /**
     * Empty dispatch; clicks are handled by the listeners set in onViewCreated, initUserInfo and
     * the fill methods.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Binds every view field from the inflated layout; the fill methods assume all of these exist
     * in fragment_profile.
     */
    public void initUserInfo(View view) {
        this.imgCar = (ImageView) view.findViewById(R.id.imgCar);

        this.txtUserAndCity = (TextView) view.findViewById(R.id.userandcity);
        this.txtMemberSince = (TextView)view.findViewById(R.id.txtmembersince);
        this.txtResponseTimeAndRate = (TextView)view.findViewById(R.id.txtresponsetimeandrate);
        this.txtProfilDescription = (TextView)view.findViewById(R.id.txtProfilDescription);
        this.txtRatingCount = (TextView) view.findViewById(R.id.txtRatingCount);
        this.userCarsLinearLayout = (LinearLayout) view.findViewById(R.id.usercarslinearlayout);
        this.txtCars = (TextView) view.findViewById(R.id.txt_cars);
        this.box_description = (ViewGroup) view.findViewById(R.id.box_description);
        this.box_cars = (ViewGroup) view.findViewById(R.id.box_cars);
        this.txtCarsTitle = (TextView) view.findViewById(R.id.txt_cars_title);

        this.box_location = (ViewGroup) view.findViewById(R.id.mapsWidget);

        this.box_opening_hours = (ViewGroup) view.findViewById(R.id.box_opening_hours);
        this.openingHoursTable = (TableLayout) view.findViewById(R.id.opening_hours_table);
        this.txtMondayOpeningHours = (TextView)view.findViewById(R.id.textViewOpeningHoursMonday);
        this.txtTuesdayOpeningHours = (TextView)view.findViewById(R.id.textViewOpeningHoursTuesday);
        this.txtWednesdayOpeningHours = (TextView)view.findViewById(R.id.textViewOpeningHoursWednesday);
        this.txtThursdayOpeningHours = (TextView)view.findViewById(R.id.textViewOpeningHoursThursday);
        this.txtFridayOpeningHours = (TextView)view.findViewById(R.id.textViewOpeningHoursFriday);
        this.txtSaturdayOpeningHours = (TextView)view.findViewById(R.id.textViewOpeningHoursSaturday);
        this.txtSundayOpeningHours = (TextView)view.findViewById(R.id.textViewOpeningHoursSunday);

        // Tapping the opening hours header flips the table between GONE and VISIBLE, so each tap
        // reverses the previous one.
        this.box_opening_hours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openingHoursTable.getVisibility() == View.GONE) {
                    openingHoursTable.setVisibility(View.VISIBLE);
                } else {
                    openingHoursTable.setVisibility(View.GONE);
                }
            }
        });

        this.box_terms_and_conditions = (ViewGroup) view.findViewById(R.id.box_terms_and_conditions);
        this.box_about = (ViewGroup) view.findViewById(R.id.box_about);

        this.gradient_bottom = (ViewGroup) view.findViewById(R.id.gradient_bottom);
    }

    /**
     * Replaces the shared toolbar menu with the profile menu; clearing first keeps items from
     * piling up when success runs more than once.
     */
    private void initTabBarButtonActions() {
        //Listener
        ((MainActivity) getActivity()).getToolbar().getMenu().clear();

        ((MainActivity) getActivity()).getToolbar().inflateMenu(R.menu.profile);

        ((MainActivity)getActivity()).getToolbar().setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Returns true only for the two handled items, so other menu items reach
                        // the toolbar's default handling.
                        boolean result = false;
                        switch (menuItem.getItemId()) {
                            case R.id.send_message:
                                // Opens a chat with the shown user, keyed by token and titled with
                                // the user's name.
                                ChatFragment chatFragment = ChatFragment.newInstance(passedUser.token, passedUser.name);
                                ((FragmentActivity_Interface)getActivity()).switchTo(chatFragment, true);
                                result = true;
                                break;
                            case R.id.add_friend:
                                // Sends a friendship request for the shown user; the outcome is
                                // left to PlatformFriendshipCallback.
                                Api.getInstance().createPlatformFriendship(getActivity(), passedUser.token, new PlatformFriendshipCallback(getContext()));
                                result = true;
                                break;
                            default:
                                break;
                        }
                        return result;
                    }
                }
        );
    }

    /**
     * Builds a fresh callback on each call; its success fills the whole screen from a User,
     * whether that user came from the arguments or from the Api.
     */
    private CUCallback<User> fillProfile() {
        return new CUCallback<User>(getContext()) {
            @Override
            public void success(User user) {
                // The callback can run after the fragment is detached, when getActivity() would be
                // null and getString would throw, so it returns early.
                if(!isAdded()) return;
                // For the logged-in user the car list is fetched from the account so it is
                // current; other users' cars come with the User object.
                if (Api.getInstance().getCurrentUser() != null && Api.getInstance().getCurrentUser().token.equals(user.token)) {
                    Api.getInstance().getAccountsCars(getActivity().getApplicationContext(),
                            new CUCallback<List<Car>>(getContext()) {
                                @Override
                                public void success(List<Car> cars) {
                                    if(!isAdded()) return;
                                    // A null list leaves the car box as it was; an empty list
                                    // still shows the no-cars text.
                                    if (cars != null) {
                                        fillCarInfo(cars);
                                    }
                                }
                            }
                    );
                } else {
                    if (user.cars != null) {
                        fillCarInfo(user.cars);
                        // The car container is shown only when the user carries a car list and
                        // hidden otherwise.
                        userCarsLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        userCarsLinearLayout.setVisibility(View.GONE);
                    }
                }
                // Assumes ratingWidget was created in onViewCreated, which happens whenever
                // passedUser is not null.
                ratingWidget.fillFields(user.ratings, user.ratingsCount, user.itemizedRatingsCount, user.averageDetailedRatings);


                // A non-null company switches the whole screen to the business layout; otherwise
                // the private profile fields are filled.
                if (user.company != null) {
                    fillCompanyInfo(user);

                    if (locationWidget != null) {
                        // Only street and town are passed on; the third argument is null for this
                        // call.
                        locationWidget.fillFields(user.company.street, user.company.town, null, true);
                    }

                    if(!isUsingOwnToolbar()) {
                        initTabBarButtonActions();
                    }

                } else {
                    fillUserInfo(user);

                    if(!isUsingOwnToolbar()) {
                        initTabBarButtonActions();
                    }
                }
            }
        };
    }

    /**
     * Compares by token and returns false whenever nobody is logged in, the token is null or the
     * given user is null.
     */
    private boolean userIsCurrentUser(User user) {
        User me = Api.getInstance().getCurrentUser();
        return me != null
                && me.token != null
                && user != null
                && me.token.equals(user.token);
    }

    /**
     * Fills the private-user layout; for another user's profile it also titles the toolbar and the
     * cars box with that user's name.
     */
    private void fillUserInfo(final User user) {

        if (!userIsCurrentUser(user)) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).getToolbar().setTitle("Profil von " + user.name);
            }
            // Example: a name "A" becomes the possessive form from DataUtils followed by the
            // profile_cars string.
            String carsTitle = DataUtils.toPossessive(user.name) + " " +  getString(R.string.profile_cars);
            txtCarsTitle.setText(carsTitle);
        }

        gradient_bottom.setVisibility(View.VISIBLE);

        // Loads the picture at original size; the gallery listener below is added only when the
        // user has a picture object.
        ImageUtils.loadUserImageInto(getContext(), this.imgCar, user, ImageUtils.ImageSize.IMAGE_ORIGINAL);

        if (user.picture != null) {
            this.imgCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<String> userImageAsList = new ArrayList<String>(){{
                        add(user.picture.url);
                    }};
                    // Opens the gallery at index 0 of a single-item list holding the picture URL.
                    Intent intent = GalleryActivity.intentTo(getActivity(), 0, userImageAsList);
                    getActivity().startActivity(intent);
                }
            });
        }

        // "-" stands for a missing value; a town still equal to "-" later drops the "from town"
        // part of the heading.
        String name = "-";
        String town = "-";

        // The first name is preferred and the full name is the fallback.
        if (user.firstName != null){
            name = user.firstName;
        } else if (user.name != null){
            name = user.name;
        }

        if (user.town != null){
            town = user.town;
            // town is expected as "<postcode> <town>"
            String[] townArray = town.split(" ", 2);
            // Splits at the first space only: "10115 Berlin" becomes "Berlin", "12345 Bad Ems"
            // becomes "Bad Ems", and a value with no space is kept whole.
            if(townArray.length > 1){
                town = townArray[1];
            }
        }

        if (town.equals("-")){
            this.txtUserAndCity.setText(name);
        } else {
            this.txtUserAndCity.setText(name + " " + getString(R.string.profile_nick_from) + " " + town);
        }

        // Shows the count in parentheses, e.g. 12 becomes "(12)"; a null count leaves the text
        // unchanged.
        if (user.ratingsCount != null) {
            this.txtRatingCount.setText("(" + user.ratingsCount + ")");
        }

        if (user.createdAt != null) {
            this.txtMemberSince.setText(getString(R.string.profile_member_since) + " " + DataUtils.dateTimeNumbersFormat(getActivity(), user.createdAt));
        }


        String responseRate = "-";
        if (user.responseRate != null) {
            // The rate is a fraction: 0.873 times 100 is 87.3, which "%.0f" rounds to "87", giving
            // "87%".
            responseRate = String.format(Locale.getDefault(), "%.0f", (user.responseRate.floatValue() * 100.0F)) + "%";
        }

        String responseTime = "-";
        if (user.responseTime != null) {
            responseTime = DataUtils.responseTimeFormat(getResources(), user.responseTime);
        }

        // Rate and time share one line, separated by three spaces; each shows "-" when its value
        // is missing.
        this.txtResponseTimeAndRate.setText(getString(R.string.profile_response_rate) + " " + responseRate + "   " + getString(R.string.profile_response_time) + " " + responseTime);

        // The description box is shown only for non-null, non-empty text and is hidden otherwise.
        if (user.description != null && !user.description.equals("")){
            this.txtProfilDescription.setText(user.description);
            this.box_description.setVisibility(View.VISIBLE);
        } else {
            this.box_description.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the business layout; it shows the location, opening hours, terms and about boxes and
     * hides the private description.
     */
    public void fillCompanyInfo(final User user) {
        // The cast to MainActivity runs only when the profile belongs to the logged-in user.
        if (userIsCurrentUser(user)) {
            ((MainActivity)getActivity()).getToolbar().setTitle(user.name);
        }

        this.box_description.setVisibility(View.GONE);
        this.box_location.setVisibility(View.VISIBLE);
        this.box_opening_hours.setVisibility(View.VISIBLE);
        this.box_terms_and_conditions.setVisibility(View.VISIBLE);
        this.box_about.setVisibility(View.VISIBLE);
        this.gradient_bottom.setVisibility(View.VISIBLE);

        if (user.picture != null) {
            // Company pictures are loaded straight from the URL with Picasso rather than through
            // ImageUtils.
            Picasso.with(getActivity())
                    .load(user.picture.url)
                    .into(this.imgCar);
        }

        String name = "-";
        String town = "-";

        if (user.company.name != null){
            name = user.company.name;
        }

        // Same postcode stripping as for private users: "10115 Berlin" shows as "Berlin".
        if (user.company.town != null){
            town = user.company.town;
            // town is expected as "<postcode> <town>"
            String[] townArray = town.split(" ", 2);
            if(townArray.length > 1){
                town = townArray[1];
            }
        }

        // Unlike the private layout, the "from" part is always added, so a missing town shows as
        // "from -".
        this.txtUserAndCity.setText(name + " " + getString(R.string.profile_nick_from) + " " + town);

        String responseRate = "-";
        if (user.responseRate != null) {
            responseRate = String.format(Locale.getDefault(), "%.0f", (user.responseRate.floatValue() * 100.0F)) + "%";
        }

        String responseTime = "-";
        if (user.responseTime != null) {
            responseTime = DataUtils.responseTimeFormat(getResources(), user.responseTime);
        }

        // In the company layout the member-since line carries the response rate and time, and the
        // separate rate line is emptied.
        this.txtMemberSince.setText(getString(R.string.profile_response_rate) + " " + responseRate + "   " + getString(R.string.profile_response_time) + " " + responseTime);
        this.txtResponseTimeAndRate.setText("");

        // Days map to list indices by day number modulo the list size: with 7 entries Monday to
        // Saturday read indices 1 to 6 and Sunday reads index 0; with 1 entry every day reads
        // index 0; an empty list makes the modulo throw ArithmeticException.
        this.txtMondayOpeningHours.setText(user.company.officeHours.get(1 % user.company.officeHours.size()));
        this.txtTuesdayOpeningHours.setText(user.company.officeHours.get(2 % user.company.officeHours.size()));
        this.txtWednesdayOpeningHours.setText(user.company.officeHours.get(3 % user.company.officeHours.size()));
        this.txtThursdayOpeningHours.setText(user.company.officeHours.get(4 % user.company.officeHours.size()));
        this.txtFridayOpeningHours.setText(user.company.officeHours.get(5 % user.company.officeHours.size()));
        this.txtSaturdayOpeningHours.setText(user.company.officeHours.get(6 % user.company.officeHours.size()));
        this.txtSundayOpeningHours.setText(user.company.officeHours.get(7 % user.company.officeHours.size()));

        this.box_terms_and_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms URL in WebviewActivity and tells it whether the target looks
                // like a PDF.
                Intent intent = WebviewActivity.intentTo(getActivity(), user.company.urlAgb, isPDFUrl(user.company.urlAgb));
                getActivity().startActivity(intent);
            }
        });

        this.box_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The about box opens the imprint page that the Api builds from the shown user's
                // token.
                Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForUserImprint(passedUser.token), false);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Takes the text after the last dot of the guessed file name and compares it
     * case-insensitively, so "terms.PDF" counts as a PDF; a name without a dot is compared whole.
     */
    private boolean isPDFUrl(String uri) {
        String guessedFileName = URLUtil.guessFileName(uri, null, null);
        String extension = guessedFileName.substring(guessedFileName.lastIndexOf(".") + 1);
        return extension.toLowerCase().equals("pdf");
    }


    /**
     * Shows the car box with a summary and sets where a tap leads, based on the list size and
     * whose profile this is.
     */
    public void fillCarInfo(final List<Car> cars) {
        this.box_cars.setVisibility(View.VISIBLE);
        // visible, tap: CarsListFragment, CarsEditFragment or CarsProfileFragment
        switch(cars.size()) {
            case 0:
                this.txtCars.setText(getString(R.string.profile_no_cars));
                break;
            default:
                String carsString = "";

                for(Car car : cars) {
                    // Each car adds "nick (model), ", so two cars give "A (X), B (Y), " before the
                    // last two characters are cut.
                    carsString += car.nick + " (" + car.carModel.name + "), ";
                }
                // Removes the trailing ", "; safe here because this branch only runs with at least
                // one car.
                carsString = carsString.substring(0, carsString.length() - 2);
                this.txtCars.setText(carsString);

                break;
        }

        box_cars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Several cars open the list: the own list without a token, another user's list
                // with their token.
                if(cars.size() > 1) {
                    // -> CarsListFragment
                    CarsListFragment gotoFragment;

                    if (userIsCurrentUser(passedUser)) {
                        gotoFragment = CarsListFragment.newInstance();
                    } else {
                        gotoFragment = CarsListFragment.newInstance(passedUser.token);
                    }

                    if(currentActivity instanceof FragmentActivity_Interface) {
                        ((FragmentActivity_Interface)currentActivity).switchTo(gotoFragment, true);
                    }
                } else if((cars.size() == 0)) {
                    // With no cars, only the logged-in user gets a tap action, opening their own
                    // list, where cars can be added; for other users the tap does nothing.
                    if (userIsCurrentUser(passedUser)) {
                        CarsListFragment gotoFragment = CarsListFragment.newInstance();
                        if (currentActivity instanceof FragmentActivity_Interface) {
                            ((FragmentActivity_Interface) currentActivity).switchTo(gotoFragment, true);
                        }
                    }

                } else {
                    // Exactly one car opens it directly, for editing when it is the user's own,
                    // otherwise as a read-only car profile, both found by nickUrl.
                    Car car = cars.get(0);
                    if (userIsCurrentUser(passedUser)) {
                        CarsEditFragment gotoFragment = CarsEditFragment.newInstance(car.nickUrl);
                        if (getActivity() instanceof FragmentActivity_Interface)
                            ((FragmentActivity_Interface) getActivity()).switchTo(gotoFragment, true);
                    } else {
                        CarsProfileFragment gotoFragment = CarsProfileFragment.newInstance(car.nickUrl);
                        if (getActivity() instanceof FragmentActivity_Interface) {
                            ((FragmentActivity_Interface) getActivity()).switchTo(gotoFragment, true);
                        }
                    }
                }
            }
        });
    }


    //Factory method
    public static ProfileFragment newInstance(User user) {

        // The user travels in the arguments so it survives the fragment being recreated by the
        // system.
        ProfileFragment fragment = new ProfileFragment();

        // pass info as parameters via the arguments bundle
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onDestroy() {
        // The lifecycle methods below forward each callback to the location widget when it was
        // created.
        super.onDestroy();
        if(locationWidget != null) {
            locationWidget.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without this forward the location widget would miss resume events; the null check covers
        // screens opened without a user.
        if(locationWidget != null) {
            locationWidget.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(locationWidget != null) {
            locationWidget.onPause();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(locationWidget != null) {
            locationWidget.onLowMemory();
        }
    }
}
