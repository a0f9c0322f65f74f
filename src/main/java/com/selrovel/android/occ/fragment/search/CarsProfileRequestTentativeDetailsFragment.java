/*
 * Shows the details of a pending rental request for one car and sends that request once the user
 * has given a valid period and a message. The car, period, distance and instant flag arrive as
 * fragment arguments. They feed a kept RentalDetails widget, whose listener updates pricing and
 * the button state. The message watcher updates the button state as well. A click first loads the
 * account: missing account data opens DataCompletionFragment, otherwise the request is created. On
 * success the instant flow opens the offer page, and the other flow shows a dialog with two ways
 * on.
 */
package com.selrovel.android.occ.fragment.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.OnBoardingActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.fragment.DataCompletionFragment;
import com.selrovel.android.occ.fragment.TabHostFragment;
import com.selrovel.android.occ.util.AccountAbilities;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;
import com.selrovel.android.occ.util.widgets.ConditionsDetails;
import com.selrovel.android.occ.util.widgets.InsuranceWidget;
import com.selrovel.android.occ.util.widgets.PricingDetails;
import com.selrovel.android.occ.util.widgets.RentalDetails;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.Account;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.Pricing;
import de.torralix.occ.models.Request;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * The book button is enabled only while both timePeriodValid and messageGiven are true, and
 * setButtonState is the single place that applies this rule.
 */
public class CarsProfileRequestTentativeDetailsFragment extends Fragment {

    //--Arguments--

    public static final String ARG_CAR = "TentativeDetails.car";

    /**
     * Start of the rental period in epoch milliseconds; it is turned back into the from Calendar
     * in onViewCreated.
     */
    public static final String ARG_FROM = "TentativeDetails.from";

    /**
     * End of the rental period in epoch milliseconds; it is turned back into the until Calendar in
     * onViewCreated.
     */
    public static final String ARG_UNTIL = "TentativeDetails.until";

    /**
     * Distance value handed both to RentalDetails and, unchanged, to setKmMax of the request.
     */
    public static final String ARG_DISTANCE = "TentativeDetails.distance";

    /**
     * Chooses the success path: true opens the offer page directly, false shows the confirmation
     * dialog.
     */
    public static final String ARG_IS_INSTANT = "TentativeDetails.is_instant";

    //--Api--

    private Car mCar;

    //--Parameters--

    private Calendar from, until;

    /**
     * Sent as the km maximum of the request.
     */
    private int distance;

    /**
     * Sent with the request and read again in its success callback to choose navigation.
     */
    private boolean isInstantBook;

    //--Views--

    private Button btnBook;

    //--Widgets--

    private RentalDetails rentalDetails;

    /**
     * Rebuilt on every onViewCreated; the rentalDetails listener reads this field when it fires,
     * so it always fills the newest instance.
     */
    private PricingDetails pricingDetails;

    //--UI Fields--

    private EditText editMessage;

    //--States--

    private boolean timePeriodValid;

    /**
     * Updated by the message TextWatcher on every edit, so a message that is typed and then
     * deleted sets it back to false.
     */
    private boolean messageGiven;

    /* newInstance constructor for creating fragment with arguments */

    public static CarsProfileRequestTentativeDetailsFragment newInstance(Car car, long from, long until, int distance,
                                                                         boolean isInstant) {
        /* Set the arguments */
        Bundle args = new Bundle();
        // Storing everything in the arguments Bundle lets the system rebuild the fragment with the
        // same values.
        args.putParcelable(ARG_CAR, car);
        args.putLong(ARG_FROM, from);
        args.putLong(ARG_UNTIL, until);
        args.putInt(ARG_DISTANCE, distance);
        args.putBoolean(ARG_IS_INSTANT, isInstant);

        /* Create the fragment */
        CarsProfileRequestTentativeDetailsFragment newFragment = new CarsProfileRequestTentativeDetailsFragment();
        // Arguments must be set before the fragment is attached; onViewCreated reads them with
        // getArguments().
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Inflate the layout */
        return inflater.inflate(R.layout.fragment_car_request_tentative_details, container, false);
    }

    /**
     * Can run more than once per instance (for example after returning from the back stack), so
     * state kept in fields is not rebuilt here.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Initialize layout*/
        initLayout(view);

        /* Get arguments */
        mCar = getArguments().getParcelable(ARG_CAR);

        // Built from the arguments once per fragment instance, because the kept RentalDetails
        // edits these same objects when the user changes the period.
        if (rentalDetails == null) {
            // GregorianCalendar.getInstance returns a Calendar in the default time zone; only the
            // millisecond instant from the arguments is copied in.
            from = GregorianCalendar.getInstance();
            from.setTimeInMillis(getArguments().getLong(ARG_FROM));

            until = GregorianCalendar.getInstance();
            until.setTimeInMillis(getArguments().getLong(ARG_UNTIL));
        }

        // Distance and the instant flag are reread each time because they never change after
        // newInstance.
        distance = getArguments().getInt(ARG_DISTANCE);

        isInstantBook = getArguments().getBoolean(ARG_IS_INSTANT);

        /* Initialize states */
        timePeriodValid = true;

        /* Initialize rental details */
        if (rentalDetails == null) {
            // The listener turns period validation into the timePeriodValid state and forwards
            // recalculated prices to the pricing widget.
            rentalDetails = new RentalDetails(this, new RentalDetails.RentalDetailsListener() {
                @Override
                public void onTimePeriodSet() {
                    // A valid period re-enables the button only if a message is also present.
                    timePeriodValid = true;
                    setButtonState();
                }

                @Override
                public void onInvalid() {
                    // An invalid period disables the button whatever the message holds.
                    timePeriodValid = false;
                    setButtonState();
                }

                @Override
                public void onPriceChanged(Pricing pricing) {
                    // Uses the field, not a captured local, so a recreated PricingDetails still
                    // receives updates.
                    pricingDetails.fillFields(pricing);
                }

            }, from, until, distance);
        }
        // The view is new on each call, so the kept widget must bind to the fresh views even
        // though its period state is reused.
        rentalDetails.initUI(view, mCar);
        // The total is rounded to an int, for example 49.6 becomes 50 and 49.4 becomes 49.
        rentalDetails.fillFields(Math.round(mCar.pricing.totalToPay.floatValue()), mCar);

        /* Initialize pricing details*/
        pricingDetails = new PricingDetails(this);
        pricingDetails.initLayout(view.findViewById(R.id.pricingDetails), false);
        // Shows the car's stored pricing until calculatePricing below reports a new value through
        // onPriceChanged.
        pricingDetails.fillFields(mCar.pricing);

        /* Do calculation of rentalDetails */
        rentalDetails.calculatePricing();

        /* Initialize message */
        editMessage = (EditText) view.findViewById(R.id.edtMessage);
        // Only a hint is set; the field starts empty, so messageGiven stays false until the user
        // types.
        editMessage.setHint(getString(R.string.tentative_request_message_default));
        editMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text counts, so a single space already makes the message given.
                messageGiven = !editable.toString().isEmpty();
                setButtonState();
            }
        });

        /* Initialize car conditions */
        ConditionsDetails conditionsDetails = new ConditionsDetails(this);
        conditionsDetails.initLayout(view.findViewById(R.id.conditions));
        conditionsDetails.fillFields(mCar);

        /* Initialize insurance widget */
        InsuranceWidget insuranceWidget = new InsuranceWidget(this);
        insuranceWidget.initUI(view.findViewById(R.id.insuranceDetails));
        insuranceWidget.fillFields(mCar);


        /* Set up toolbar and book button */
        if (getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).getToolbar().getMenu().clear();
            ((MainActivity)getActivity()).getToolbar().setTitle("Deine Anfrage");
        }
        // The click does not check the button state itself; it relies on the button being disabled
        // when booking is not allowed.
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the car from the arguments, which supplies the id and owner data used
                // after the request succeeds.
                createRequestOrDataCompletion(mCar);
            }
        });
    }

    /**
     * Must run before any setButtonState call, because the listeners set up afterwards use
     * btnBook.
     */
    private void initLayout(View view) {
        btnBook = (Button) view.findViewById(R.id.btnBook);
    }

    /* UI Logic */

    private void activateBookButton() {
        btnBook.setEnabled(true);
        // Colour and background resource are both reset because deactivateBookButton replaces
        // them.
        btnBook.setTextColor(ContextCompat.getColor(getContext(), R.color.darkGray));
        btnBook.setBackgroundResource(R.drawable.selector_yellow_to_blue);
    }

    private void deactivateBookButton() {
        btnBook.setEnabled(false);
        btnBook.setTextColor(ContextCompat.getColor(getContext(), R.color.buttonYellowTextDisabled));
        // Clearing the background resource first removes the selector drawable, so the flat
        // disabled colour shows.
        btnBook.setBackgroundResource(0);
        btnBook.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.buttonYellowDisabled));
    }

    private void setButtonState() {
        // Both conditions must hold; either one false disables the button.
        if (timePeriodValid && messageGiven)
            activateBookButton();
        else
            deactivateBookButton();
    }

    /* API Communication */

    private void createRequestOrDataCompletion(final Car car) {
        // The account is loaded fresh on each click, so data filled in through
        // DataCompletionFragment counts on the next attempt.
        Api.getInstance().getAccount(getActivity(), new CUCallback<Account>(getContext(), false) {
            @Override
            public void success(Account data) {
                EnumSet<DataCompletionFragment.CompletionType> neededData = neededDataCompletion(data);
                // Null and an empty set both mean nothing is missing and the request can be
                // created.
                if (neededData != null && !neededData.isEmpty()) {
                    // If the activity does not implement the interface, nothing happens and the
                    // button stays as it is.
                    if (getActivity() instanceof FragmentActivity_Interface)
                        ((FragmentActivity_Interface)getActivity()).switchTo(DataCompletionFragment.newInstance(
                                neededData,
                                CarsProfileRequestTentativeDetailsFragment.this),
                                true);
                }
                else {
                    // Disabled while the request is in flight so repeated taps cannot send it
                    // twice; finished() restores the state afterwards.
                    deactivateBookButton();
                    Api.ParamsForCreateRequestBuilder params = new Api.ParamsForCreateRequestBuilder();
                    params.setKmMax(distance);
                    // These are the same Calendar objects the RentalDetails widget edits, so the
                    // user's latest period is sent.
                    params.setFrom(from);
                    params.setUntil(until);
                    params.setCarId(car.nickUrl);
                    params.setIsInstantBooking(isInstantBook);
                    // Message text is read at send time, not cached from the watcher.
                    params.setMessage(editMessage.getText().toString());
                    Api.getInstance().createRequest(getContext(), params, new CUCallback<Request>(getContext(), false) {
                        @Override
                        public void success(final Request request) {
                            // Instant bookings skip the dialog and go straight to the offer
                            // created for this request.
                            if (isInstantBook) {
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack
                                // entry.
                                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                FragmentTransaction ft = fm.beginTransaction();
                                // Added by tag only, with no container id, so the fragment is
                                // attached without a view slot.
                                ft.add(ResultsFragment.newInstance(), ResultsFragment.class.getName());
                                ft.commit();
                                // offerId is turned into a string by appending an empty string
                                // before the offer URL is built.
                                Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForOffer(request.offerId + ""));
                                getActivity().startActivity(intent);
                            } else {
                                GoogleTagManagerUtil.pushTentativeRequestEvent(getContext(), Api.getInstance().getCurrentUser(), car);
                                KeyboardUtils.hideKeyboard(getActivity());
                                // A gender of 0 picks the female wording, and any other value
                                // picks the male wording.
                                int res = car.user.gender == 0 ? R.string.tentative_request_success_dialog_female :
                                        R.string.tentative_request_success_dialog_male;
                                // The positive button returns to the car finder, and the negative
                                // button opens the request's overview page.
                                MessageUtils.showYesNoDialog(getContext(), "Anfrage gesendet", getString(res), "Weitere Autos finden", "Zur Buchungsübersicht", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Without MainActivity the positive choice only
                                                // closes the dialog.
                                                if (getActivity() instanceof MainActivity) {
                                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                    TabHostFragment fragmentTabHost = TabHostFragment.newInstance("tab_carfinder");
                                                    ((MainActivity) getActivity()).switchTo(fragmentTabHost, true);
                                                }
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // Same reset as the instant path, but the page
                                                // opened is the request page, built from request.id.
                                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                FragmentTransaction ft = fm.beginTransaction();
                                                ft.add(ResultsFragment.newInstance(), ResultsFragment.class.getName());
                                                ft.commit();
                                                Intent intent = WebviewActivity.intentTo(getActivity(), Api.getInstance().getUrlForRequest(request.id.toString()));
                                                getActivity().startActivity(intent);
                                                break;
                                        }
                                    }
                                },
                                true);
                            }
                        }

                        @Override
                        public void finished() {
                            // Re-evaluates from the current flags instead of simply re-enabling,
                            // so a period made invalid meanwhile keeps the button off.
                            setButtonState();
                        }
                    });
                }
            }

            @Override
            public void failure(Callback.Error error, JSONObject json) {
                // A missing login goes to onboarding; every other error goes to the default
                // CUCallback handling.
                if (error.equals(Callback.Error.NOT_AUTHENTICATED))
                    OnBoardingActivity.gotoOnBoardingActivity(getActivity());
                else
                    super.failure(error, json);
            }
        });
    }

    /**
     * Delegates the rules for which account data booking needs to AccountAbilities.
     */
    private EnumSet<DataCompletionFragment.CompletionType> neededDataCompletion(Account account) {
        return AccountAbilities.requiredForCreateBooking(account);
    }
}
