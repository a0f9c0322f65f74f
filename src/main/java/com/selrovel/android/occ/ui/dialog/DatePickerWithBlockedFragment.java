package com.selrovel.android.occ.ui.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.util.CaldroidDateSelector;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.MessageUtils;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.AvailabilityStatusList;
import de.torralix.occ.models.Car;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Contains date picker (based on {@link CaldroidDateSelector})
 * and some editable fields.
 */
public class DatePickerWithBlockedFragment extends DialogFragment {

    /**
     * Argument key which contains {@link Car} instance.
     */
    public static final String ARG_CAR = "DatePickerWithBlockedFragment.car";

    /**
     * Argument key contains picked start date.
     */
    public static final String ARG_PICKUP = "DatePickerWithBlockedFragment.pickup";

    /**
     * Argument key contains picked end date.
     */
    public static final String ARG_RETURN = "DatePickerWithBlockedFragment.return";

    /**
     * Defines which date the next calendar selection sets.
     */
    private enum ModeSelect {
        PICKUP,
        RETURN
    }

    /**
     * Listener to handle selected dates.
     */
    public interface DatesSelectedListener {

        /**
         * Handle picked dates.
         *
         * @param pickup picked start date
         * @param ret picked return date
         */
        void onDialogPositiveClick(Calendar pickup, Calendar ret);
    }

    /**
     * TextView with selected pickup time.
     */
    private TextView txtPickupTime;

    /**
     * TextView with selected pickup date.
     */
    private TextView txtPickupDate;

    /**
     * TextView with selected return time.
     */
    private TextView txtReturnTime;

    /**
     * TextView with selected return date.
     */
    private TextView txtReturnDate;

    /**
     * TextView contains car availability status (based on {@link Api#getCarsAvailability}).
     */
    private TextView txtAvailable;

    /**
     * Button with possibility to save selected dates.
     */
    private TextView buttonSave;

    /**
     * Calendar with possibility to select dates.
     */
    private CaldroidDateSelector mDateSelector;

    /**
     * Defines selected mode (which date the next calendar selection sets).
     */
    private ModeSelect mSelect = ModeSelect.PICKUP;

    /**
     * Nick url of car, which shows up.
     */
    private String mCarId;

    /**
     * Defines if pick date was selected.
     */
    private boolean mFromIsSet;

    /**
     * Defines if return date was selected.
     */
    private boolean mUntilIsSet;

    /**
     * Selected start date.
     */
    private Calendar mFrom;

    /**
     * Selected return (end) date.
     */
    private Calendar mUntil;

    /**
     * Listener, which handles save of selected dates.
     */
    private DatesSelectedListener mListener;

    /**
     * Counts the availability checks, so that only the answer to the latest one is shown.
     */
    private int mStatusCheck;

    /**
     * ClickListener for calendar control.
     */
    private CaldroidDateSelector.CaldroidDateSelectorListener caldroidDateSelectorListener = new CaldroidDateSelector.CaldroidDateSelectorListener() {
        @Override
        public void onDateSelected(Date ndate) {
            if (ndate != null) {
                // A date before the current pickup always restarts the range, whatever the mode.
                // It is compared with the full pickup instant, time of day included.
                boolean selectReturn = ndate.before(mFrom.getTime());

                if (mSelect == ModeSelect.PICKUP || selectReturn) {
                    setOnlyDateOnCalender(mFrom, ndate);
                    mFromIsSet = true;

                    // Moving the pickup past the return drags the return onto the same date, so
                    // the range is not left reversed by date.
                    if (mFrom.after(mUntil))
                        selectReturn = true;
                    // After a pickup the next tap sets the return, and after a return the next tap
                    // sets the pickup again.
                    mSelect = ModeSelect.RETURN;
                } else {
                    mUntilIsSet = true;
                    setOnlyDateOnCalender(mUntil, ndate);
                    mSelect = ModeSelect.PICKUP;
                }

                // The return takes the pickup's date here but each keeps its own time, e.g. pickup
                // 12:00 and return 18:00 on one day.
                if (selectReturn) {
                    mUntilIsSet = true;
                    setOnlyDateOnCalender(mUntil, ndate);
                }

                updateUI();
            }
        }

        @Override
        public void onViewCreated() {
            // The calendar view now exists, so the stored range can be applied to it.
            updateUI();
        }
    };

    /**
     * ClickListener for save button.
     */
    private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checked against the current moment, not the start of today, so a pickup earlier
            // today is rejected.
            if (mFrom.before(Calendar.getInstance())) {
                MessageUtils.showErrorMessage(getActivity(), getContext().getString(R.string.date_picker_only_future));
            } else {
                if (mListener != null)
                    mListener.onDialogPositiveClick(mFrom, mUntil);
                getDialog().dismiss();
            }
        }
    };

    /**
     * ClickListener for cancel button.
     */
    private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().cancel();
        }
    };

    /**
     * Create date picker with preselected dates.
     *
     * @param car car whose availability is checked
     * @param pick picked start date
     * @param ret picked return date
     * @return prepared instance of {@link DatePickerWithBlockedFragment}
     */
    public static DatePickerWithBlockedFragment newInstance(Car car, Calendar pick, Calendar ret) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_CAR, car);
        // Absent dates are left out of the bundle. onCreateView reads them back as 0, which means
        // unset.
        if (pick != null)
            args.putLong(ARG_PICKUP, pick.getTimeInMillis());
        if (ret != null)
            args.putLong(ARG_RETURN, ret.getTimeInMillis());

        DatePickerWithBlockedFragment newFragment = new DatePickerWithBlockedFragment();
        newFragment.setArguments(args);

        return newFragment;
    }

    /**
     * Create views and show date picker dialog (removes title decoration).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this stays first.
        getDialog().getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        Car car = getArguments().getParcelable(ARG_CAR);

        // Without a car no view is built and the rest of the setup is skipped.
        if (car == null)
            return null;

        mCarId = car.nickUrl;
        mFrom = Calendar.getInstance();
        mFrom.setTimeInMillis(getArguments().getLong(ARG_PICKUP, 0L));
        // Only a positive timestamp counts as set, so 0 or earlier is treated as not picked.
        mFromIsSet = mFrom.getTimeInMillis() > 0L;

        mUntil = Calendar.getInstance();
        mUntil.setTimeInMillis(getArguments().getLong(ARG_RETURN, 0L));
        mUntilIsSet = mUntil.getTimeInMillis() > 0L;

        // An unset date keeps the epoch day from the 0 default and only gets a default hour: 12
        // for pickup, 18 for return. The status therefore reads in_past until a date is picked.
        if (!mFromIsSet)
            mFrom.set(Calendar.HOUR_OF_DAY, 12);

        if (!mUntilIsSet)
            mUntil.set(Calendar.HOUR_OF_DAY, 18);

        View v = inflater.inflate(R.layout.dialog_datepicker_blockeddates, container);
        txtPickupTime = (TextView) v.findViewById(R.id.txtPickupTime);
        txtPickupDate = (TextView) v.findViewById(R.id.txtPickupDate);
        txtReturnTime = (TextView) v.findViewById(R.id.txtReturnTime);
        txtReturnDate = (TextView) v.findViewById(R.id.txtReturnDate);
        txtAvailable = (TextView) v.findViewById(R.id.txtAvailable);
        buttonSave = (TextView) v.findViewById(R.id.buttonSave);

        // These listeners hold the exact Calendar objects, so mFrom and mUntil must be changed in
        // place and never reassigned.
        txtPickupTime.setOnClickListener(new TimeClickListener(mFrom));
        txtReturnTime.setOnClickListener(new TimeClickListener(mUntil));

        mDateSelector = new CaldroidDateSelector(getContext(), mCarId, caldroidDateSelectorListener, Calendar.getInstance());
        // The calendar is hosted as a nested fragment inside the llCalendar container.
        getChildFragmentManager().beginTransaction().replace(R.id.llCalendar, mDateSelector.getFragment()).commit();

        v.findViewById(R.id.buttonSave).setOnClickListener(onSaveClickListener);
        v.findViewById(R.id.buttonCancel).setOnClickListener(onCancelClickListener);

        updateUI();

        return v;
    }

    /**
     * Set listener for dates saved action.
     *
     * @param l {@link DatesSelectedListener}, which save data
     */
    public void setListener(DatesSelectedListener l) {
        mListener = l;
    }

    /**
     * Update displayed dates (labels).
     */
    private void updateUI() {
        // The range is highlighted only when both ends are picked.
        if (mFromIsSet && mUntilIsSet)
            mDateSelector.setSelectedDates(mFrom, mUntil);

        if (mFromIsSet)
            txtPickupDate.setText(DataUtils.formatWeekdayAndDate(getContext(), mFrom));
        else
            txtPickupDate.setText(R.string.datepicker_pickup_date);

        // Time labels are always shown, even while the date is still unset.
        txtPickupTime.setText(DataUtils.dateTimeFormat(getContext(), mFrom, false));

        if (mUntilIsSet)
            txtReturnDate.setText(DataUtils.formatWeekdayAndDate(getContext(), mUntil));
        else
            txtReturnDate.setText(R.string.datepicker_return_date);

        txtReturnTime.setText(DataUtils.dateTimeFormat(getContext(), mUntil, false));
        // Every UI update rechecks availability, which may issue a network request.
        checkCarStatus(mFrom, mUntil);
    }

    /**
     * Only set date into target calendar (exchange date, default time remains).
     *
     * @param target results calendar with new date and old time
     * @param ndate source date
     */
    private static void setOnlyDateOnCalender(Calendar target, Date ndate) {
        Calendar c = Calendar.getInstance();
        c.setTime(ndate);
        setOnlyDateOnCalender(target, c);
    }

    /**
     * Only set date into target calendar (exchange date, default time remains).
     *
     * @param target results calendar with new date and old time
     * @param c source date
     */
    private static void setOnlyDateOnCalender(Calendar target, Calendar c) {
        // Calendar.set defers recomputation until the next read, so setting the month before the
        // day does not roll over when the target sits on day 31. Hour, minute, second and
        // millisecond stay unchanged.
        target.set(Calendar.YEAR, c.get(Calendar.YEAR));
        target.set(Calendar.MONTH, c.get(Calendar.MONTH));
        target.set(Calendar.DATE, c.get(Calendar.DATE));
    }

    /**
     * Update displayed car availability status (if date is selected).
     *
     * @param from start date
     * @param until return date
     */
    private void checkCarStatus(Calendar from, Calendar until) {
        final Context ctx = getContext();
        final int check = ++mStatusCheck;

        // Order matters. The local checks run first, and only a future, non-empty range reaches
        // the backend.
        if(from.before(Calendar.getInstance())) {
            setCarAvailabilityStatus("in_past");
        }
        else if(from.after(until)) {
            setCarAvailabilityStatus("from_after_until");
        }
        else if (from.equals(until)) {
            setCarAvailabilityStatus("equal");
        }
        else
        {
            Api.ParamsForGetCarsAvailabilityBuilder params = new Api.ParamsForGetCarsAvailabilityBuilder();
            params.setFrom(from);
            params.setUntil(until);
            // Only one car is queried, so only the first result entry is used.
            params.setCars(Collections.singletonList(mCarId));

            Api.getInstance().getCarsAvailability(ctx, params, new Callback<List<AvailabilityStatusList>>() {
                @Override
                public void success(List<AvailabilityStatusList> availabilityStatusLists) {
                    // An answer after the dialog closed, or for a range changed since, is dropped.
                    // An empty answer leaves the previously shown status in place.
                    if (!isAdded() || check != mStatusCheck || availabilityStatusLists.isEmpty())
                        return;

                    setCarAvailabilityStatus(availabilityStatusLists.get(0).availability);
                }
            });
        }
    }

    /**
     * Display car availability status in localized format.
     *
     * @param availability availability status from backend
     */
    private void setCarAvailabilityStatus(String availability)
    {
        String availableMessage;
        boolean isAvailible = false;

        Log.d("STATUS", String.valueOf(availability));

        // A missing status is treated as available.
        if(availability == null)
            availability = "ok";

        switch (availability)
        {
            //backend services values
            case "unavailable":
                availableMessage = getString(R.string.car_profile_available_unavailable);
                break;
            case "too_short":
                availableMessage = getString(R.string.car_profile_available_too_short);
                break;
            case "not_insurable_timeframe":
                availableMessage = getString(R.string.car_profile_available_not_insurable_timeframe);
                break;

            //additional values
            case "in_past":
                availableMessage = getString(R.string.car_profile_available_in_past);
                break;
            case "equal":
                availableMessage = getString(R.string.car_profile_available_equal);
                break;
            case "from_after_until":
                availableMessage = getString(R.string.car_profile_available_from_after_until);
                break;
            // Any status not listed here, including unknown backend values, counts as available.
            // This is the only branch that enables saving.
            default:
                availableMessage = getString(R.string.car_profile_available_ok);
                isAvailible = true;
                break;
        }

        txtAvailable.setText(availableMessage);
        txtAvailable.setTextColor(ContextCompat.getColor(getContext(), isAvailible ? R.color.green : R.color.darkGray));
        buttonSave.setTextColor(ContextCompat.getColor(getContext(), isAvailible ? R.color.blue : R.color.text_gray));
        buttonSave.setEnabled(isAvailible);
    }

    /**
     * Simple {@link android.view.View.OnClickListener}, which lets the user change the time value of a {@link Calendar} on click.
     */
    private class TimeClickListener implements View.OnClickListener {

        private Calendar mDate;

        /**
         * Create click listener with target time Calendar.
         *
         * @param date target Calendar whose time value is changed
         */
        public TimeClickListener(Calendar date) {
            mDate = date;
        }

        /**
         * Show up time picker dialog on click to change watched time value.
         *
         * @param v clicked {@link View}
         */
        @Override
        public void onClick(View v) {
            // Opens in 24-hour mode with the current hour and minute preselected. Seconds and
            // milliseconds are left as they were.
            TimePickerDialog timePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Writes straight into the shared Calendar, so mFrom or mUntil changes at
                    // once.
                    mDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mDate.set(Calendar.MINUTE, minute);

                    updateUI();
                }
            }, mDate.get(Calendar.HOUR_OF_DAY), mDate.get(Calendar.MINUTE), true);

            timePicker.show();
        }
    }
}
