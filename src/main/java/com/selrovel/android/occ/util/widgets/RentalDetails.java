/*
 * Manages the rental period and maximum distance for one car, asks the Api for a price whenever
 * they change, and reports the outcome to a RentalDetailsListener. Expected order: constructor,
 * then initUI (views and seek bar), then fillFields (hint text, defaults from MainActivity search
 * parameters, first price request). The seek bar counts 50 km steps starting at 50 km. Five flags
 * (dateFromSet, dateUntilSet, distanceSet, timePeriodValid, distanceValid) are changed by the date
 * picker, the seek bar and each pricing response. checkForTimeSet combines them to call either
 * onTimePeriodSet or onInvalid.
 */
package com.selrovel.android.occ.util.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.ui.dialog.DatePickerWithBlockedFragment;
import com.selrovel.android.occ.util.AndroidApiUtils;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.Pricing;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class RentalDetails {

    public interface RentalDetailsListener {
        void onTimePeriodSet();
        void onInvalid();
        void onPriceChanged(Pricing pricing);
    }

    /**
     * Used when no distance is passed in. It does not count as a user choice, so distanceSet stays
     * false.
     */
    private final static int DEFAULT_KM = 300;
    /**
     * Assumed insurable kilometres per insured day when a pricing response gives no limit.
     */
    private static final int COMMERCIAL_AX_KM = 500;
    /**
     * With STEP_SIZE_KM this defines the mapping km = progress * 50 + 50, so progress 0 means 50
     * km.
     */
    private static final int MINIMUM_KM = 50;
    private static final int STEP_SIZE_KM = 50;
    /**
     * The seek bar always reaches at least 500 km, which is progress 9.
     */
    private static final int MINIMUM_MAX = 500;

    private RentalDetailsListener listener;
    private Fragment fragment;
    private Activity activity;
    private Context context;

    private SeekBar sbMaxDistance;
    private TextView txtHint;
    private TextView txtFrom;
    private TextView txtUntil;

    private View layoutFrom;
    private View layoutUntil;

    private Car mCar;

    private boolean dateFromSet = false;
    private boolean dateUntilSet = false;
    private boolean distanceSet = false;

    /**
     * These start true and are set false by pricing errors. maxDistErrorAlreadyShown keeps guarded
     * error messages from repeating until checkForTimeSet sees a fully valid state.
     */
    private boolean timePeriodValid = true;
    private boolean distanceValid = true;
    private boolean maxDistErrorAlreadyShown = false;

    private Calendar from;
    private Calendar until;
    private Integer distance;

    /**
     * No preset values: distance becomes 300 km and none of the set flags are raised.
     */
    public RentalDetails(Fragment mF, RentalDetailsListener listener) {
        this(mF, listener, null, null, null);
    }

    /**
     * Each non-null argument counts as already chosen and raises its flag. A null maxDistance
     * falls back to 300 km without marking it set, so search parameters can still replace it in
     * fillFields.
     */
    public RentalDetails(Fragment mF, RentalDetailsListener listener, Calendar from, Calendar until, Integer maxDistance) {
        fragment = mF;
        activity = mF.getActivity();
        context = activity.getBaseContext();

        this.listener = listener;

        this.from = from;
        this.until = until;
        this.distance = maxDistance;

        if (from != null) {
            dateFromSet = true;
        }

        if (until != null) {
            dateUntilSet = true;
        }

        if (distance != null) {
            distanceSet = true;
        } else {
            distance = DEFAULT_KM;
        }
    }

    public void initUI(View v, Car car) {
        mCar = car;

        sbMaxDistance = (SeekBar) v.findViewById(R.id.sbMaxDistance);
        txtHint = (TextView) v.findViewById(R.id.txtMaxDistanceHint);
        txtFrom = (TextView) v.findViewById(R.id.txtFrom);
        txtUntil = (TextView) v.findViewById(R.id.txtUntil);
        layoutFrom = v.findViewById(R.id.layoutFrom);
        layoutUntil = v.findViewById(R.id.layoutUntil);

        sbMaxDistance.setMax(0);  // Otherwise the max won't be set
        // Max is only ever raised. With the default 300 km, max(300, 500) = 500 gives max progress
        // (500 - 50) / 50 = 9.
        changeMaxOfSeekbar(Math.max(distance, MINIMUM_MAX));

        AndroidApiUtils.setNoSplitTrack(sbMaxDistance);

        // 300 km gives progress (300 - 50) / 50 = 5. Integer division truncates, so 320 km also
        // lands on progress 5 and reads back as 300 km.
        sbMaxDistance.setProgress((distance - MINIMUM_KM) / STEP_SIZE_KM);

        final TextView textViewMaxDistanceCurrent = (TextView) v.findViewById(R.id.txtMaxDistanceCurrent);
        updateDistanceText(textViewMaxDistanceCurrent, distance);

        sbMaxDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the progress mapping: progress 5 gives 300 km.
                distance = (progress * STEP_SIZE_KM) + MINIMUM_KM;
                updateDistanceText(textViewMaxDistanceCurrent, distance);
                // setProgress calls from code also reach this listener, with fromUser false.
                // Passing the flag on means only a user drag can mark the distance as set after a
                // successful price.
                calculatePricing(fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void updateDistanceText(TextView textView, int distance) {
        // Builds a bold "Distanz:" label and the kilometre value through Html.fromHtml.
        Spanned s = Html.fromHtml(String.format(Locale.getDefault(), "<b>Distanz:</b> %d km", distance));

        textView.setText(s);
    }

    /**
     * Needs car.pricing.details to be filled. An exactPrice of -1 selects the per-day hint text;
     * any other value selects the plain hint.
     */
    public void fillFields(int exactPrice, Car car) {
        mCar = car;

        if (exactPrice != -1) {
            txtHint.setText(context.getResources().getString(R.string.tentative_request_txt_max_distance_hint,
                    car.pricing.details.kmInclusive,
                    String.format("%.2f", car.pricing.details.extraKmCharge)));
        } else {
            txtHint.setText(context.getResources().getString(R.string.tentative_request_txt_max_distance_hint_per_day,
                    car.pricing.details.kmInclusive,
                    String.format("%.2f", car.pricing.details.extraKmCharge)));
        }

        if (activity instanceof MainActivity) {
            Api.ParamsForGetCarsBuilder params = ((MainActivity)activity).getSearchParams();

            if (params != null) {
                // Search dates are adopted only when neither date was given, so a half-given
                // period is never completed from the search.
                if (from == null && until == null) {
                    from = params.getFrom();
                    until = params.getUntil();

                    if (from != null) {
                        dateFromSet = true;
                    }

                    if (until != null) {
                        dateUntilSet = true;
                    }
                }

                if (params.getKmMax() != null && ! distanceSet) {
                    distance = params.getKmMax();
                    // The max is raised before setting progress, because a SeekBar clamps progress
                    // to its current max.
                    changeMaxOfSeekbar(distance);
                    sbMaxDistance.setProgress((distance - MINIMUM_KM) / STEP_SIZE_KM);
                    distanceSet = true;
                }
            }
        }

        // Unset dates keep whatever placeholder text the layout has.
        if (dateFromSet) {
            txtFrom.setText(DataUtils.dateDayYearHourFormat(context, from));
        }

        if (dateUntilSet) {
            txtUntil.setText(DataUtils.dateDayYearHourFormat(context, until));
        }

        // Both rows open the same picker, which edits the start and end together.
        layoutFrom.setOnClickListener(onDatesClickListener);
        layoutUntil.setOnClickListener(onDatesClickListener);

        calculatePricing();
    }

    /**
     * Opens the picker from code. The click listener does not use its view argument, so null is
     * accepted.
     */
    public void startTimeframeSelection() {
        onDatesClickListener.onClick(null);
    }

    private void checkForTimeSet() {
        // All five flags must hold. On success the error-shown guard is cleared, so a later error
        // is reported again.
        if (dateFromSet && dateUntilSet && distanceSet && timePeriodValid && distanceValid) {
            maxDistErrorAlreadyShown = false;
            listener.onTimePeriodSet();
        } else {
            listener.onInvalid();
        }
    }

    private Calendar defaultFrom() {
        // Rounds down to the full hour, then adds one: 14:37 becomes 15:00. Seconds and
        // milliseconds are not cleared.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, 0);
        c.add(Calendar.HOUR_OF_DAY, 1);
        return c;
    }

    private Calendar defaultUntil() {
        // Exactly one day after defaultFrom. Both defaults are only sent in the request and never
        // stored in from/until.
        Calendar c = defaultFrom();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    public void calculatePricing() {
        calculatePricing(false);
    }

    private void calculatePricing(final boolean fromUser) {
        // No request is made without a car identifier, so no listener callback happens either.
        if (mCar == null || mCar.nickUrl == null) {
            return;
        }

        Api.ParamsForGetPricingForCarBuilder params = new Api.ParamsForGetPricingForCarBuilder();

        params.setFrom(from != null ? from : defaultFrom());
        params.setUntil(until != null ? until : defaultUntil());
        // Falls back to 100 km only when distance is null.
        params.setKmMax(distance != null ? distance : 100);

        // The request is asynchronous; the callback updates the shared flags and the seek bar when
        // the response arrives.
        Api.getInstance().getPricingForCar(context, mCar.nickUrl, params, new CUCallback<Pricing>(context) {
            @Override
            public void success(Pricing pricing) {
                mCar.pricing = pricing;

                // A non-null totalToPay marks a computed price; otherwise errors may explain why.
                if (pricing.totalToPay != null) {
                    // The pricing was calculated 🎉
                    if (fromUser) {
                        distanceSet = true;
                    }
                    distanceValid = true;

                    changePrice(pricing);
                    if (pricing.details.limitKmMax == null) {
                        // There is no specified limit. Assume 500 km per insured day (at least one day).
                        // Careful with the brackets!
                        pricing.details.limitKmMax = Math.max(pricing.details.insuranceDays, 1) * COMMERCIAL_AX_KM;
                    }
                    changeMaxOfSeekbar(pricing.details.limitKmMax);

                } else {
                    // Handle errors
                    if (pricing.errors != null) {
                        // 'No pricing because of errors 😕'
                        switch (pricing.errors.reason) {
                            // Inside the guard, the message is shown once, the seek bar is
                            // extended to the insurable limit (never shrunk) and the distance is
                            // marked invalid.
                            case EXCEEDED_KM_MAX:
                                if (!maxDistErrorAlreadyShown) {
                                    maxDistErrorAlreadyShown = true;

                                    MessageUtils.showErrorMessage(activity, "Es sind nur maximal " + pricing.errors.conditions.kmMax + " km für diesen Zeitraum versicherbar.");
                                    changeMaxOfSeekbar(pricing.errors.conditions.kmMax);
                                    distanceValid = false;
                                }
                                break;
                            case INTERVAL_INVALID:
                                if (!maxDistErrorAlreadyShown) {
                                    maxDistErrorAlreadyShown = true;

                                    // Converts seconds to whole days with truncation: 172799
                                    // seconds gives 1 day.
                                    int daysLow = pricing.errors.conditions.intervalMin / 60 / 60 / 24;
                                    int daysHigh = pricing.errors.conditions.intervalMax / 60 / 60 / 24;
                                    timePeriodValid = false;

                                    MessageUtils.showErrorMessage(activity, "Der ausgewählte Zeitraum ist nicht versicherbar " +
                                            "(" + daysLow + "-" + daysHigh + " Tage).");
                                }
                                break;
                            // Any other reason marks the distance invalid and shows the support
                            // message on every response, without the guard.
                            default:
                                distanceValid = false;
                                MessageUtils.showErrorMessage(activity, "Du kannst dieses Auto leider nicht mieten. Bitte melde Dich bei unserem Support.");
                        }
                    }
                    // 'No price available yet 🕵'
                }

                // Runs after every successful response, including ones without price or errors, so
                // the listener always gets a verdict.
                checkForTimeSet();
            }

            // Failures are left to CUCallback, and checkForTimeSet is not called, so the listener
            // is not notified.
            @Override
            public void failure(Callback.Error error, JSONObject json) {
                super.failure(error, json);
            }
        });
    }

    /**
     * Only grows. For example, with max 9, a newMax of 300 km maps to 5 and changes nothing.
     */
    private void changeMaxOfSeekbar(int newMax) {
        if ((newMax - MINIMUM_KM) / STEP_SIZE_KM > sbMaxDistance.getMax()) {
            sbMaxDistance.setMax((newMax - MINIMUM_KM) / STEP_SIZE_KM);
        }
    }

    /**
     * reload refreshes the label, and only then may calculatePricing trigger a request.
     */
    private void setFrom(Calendar date, boolean reload, boolean calculatePricing) {
        from = date;

        if (reload) {
            txtFrom.setText(DataUtils.dateDayYearHourFormat(context, date));
            if (calculatePricing) {
                calculatePricing();
            }
        }
    }

    private void setUntil(Calendar date, boolean reload, boolean calculatePricing) {
        until = date;

        if (reload) {
            txtUntil.setText(DataUtils.dateDayYearHourFormat(context, date));
            if (calculatePricing) {
                calculatePricing();
            }
        }
    }

    /**
     * Prices computed from the default dates are not shown or reported until both dates have
     * really been chosen.
     */
    private void changePrice(Pricing pricing) {
        if (dateFromSet && dateUntilSet) {
            txtHint.setText(context.getResources().getString(R.string.tentative_request_txt_max_distance_hint,
                    pricing.details.kmInclusive,
                    String.format("%.2f", pricing.details.extraKmCharge)));

            listener.onPriceChanged(pricing);
        }
    }

    private View.OnClickListener onDatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker is seeded with the car and the current dates.
            DatePickerWithBlockedFragment date = DatePickerWithBlockedFragment.newInstance(mCar, from, until);
            date.setListener(new DatePickerWithBlockedFragment.DatesSelectedListener() {
                @Override
                public void onDialogPositiveClick(Calendar from, Calendar until) {
                    // Confirming new dates clears an earlier interval error, so the new period is
                    // judged by the next response.
                    timePeriodValid = true;
                    dateFromSet = true;
                    dateUntilSet = true;

                    // The start date is stored without a request; setting the end date then sends
                    // a single request with both new dates.
                    setFrom(from, true, false);
                    setUntil(until, true, true);

                    // calculatePricing() runs asynchronously and checks again once it is done
                    checkForTimeSet();
                }
            });
            date.show(fragment.getActivity().getSupportFragmentManager(), "Zeitraum");
        }
    };

    /**
     * Reports only that both dates were chosen, not whether the pricing accepted them.
     */
    public boolean isTimePeriodSet() {
        return dateFromSet && dateUntilSet;
    }

    public Calendar getFrom() {
        return from;
    }

    public Calendar getUntil() {
        return until;
    }

    public int getDistance() {
        return distance;
    }
}
