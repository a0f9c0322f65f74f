package com.selrovel.android.occ.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.util.callbacks.CUCallback;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import de.torralix.occ.Api;
import de.torralix.occ.models.BlockDateRange;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Wraps a CaldroidFragment for choosing a date for one car. Days the API reports as blocked for
 * the displayed month are colored and disabled, and taps are forwarded to the listener.
 */
public class CaldroidDateSelector {

    /**
     * Callbacks to the screen hosting the calendar. onDateSelected can also receive null, when a
     * selected day turns out to be blocked.
     */
    public interface CaldroidDateSelectorListener {
        void onDateSelected(Date date);

        void onViewCreated();
    }


    //the api call needs a car id
    private String carId;

    //reference to calling context
    private WeakReference<Context> mContext = new WeakReference<>(null);

    //calendar fragment
    private CaldroidFragment caldroidFragment;
    private CaldroidDateSelectorListener listener;

    //remember the month from which the current block dates were loaded, to determine, when to request async a new list
    private Calendar currentMonth;

    //listens to calendar events
    private CaldroidListener mCaldroidListener = new CaldroidListener() {

        /**
         * what happens when the user selects a single date
         *
         * @param date clicked date
         * @param view clicked view, in this case date cell
         */
        @Override
        public void onSelectDate(Date date, View view) {

            if(listener != null) {
                listener.onDateSelected(date);
            }
        }

        /**
         * this callback is called when the displayed month of the caldroid view changes,
         * it updates the left arrow and reloads the block dates for the new month
         *
         * @param month
         * @param year
         */
        @Override
        public void onChangeMonth(int month, int year) {
            // Caldroid reports months as 1-12 while Calendar uses 0-11, so 5 arrives here and is
            // stored as 4. The time of day kept in currentMonth is not reset.
            currentMonth.set(Calendar.DAY_OF_MONTH, 1);
            currentMonth.set(Calendar.YEAR, year);
            currentMonth.set(Calendar.MONTH, month - 1);

            updateLeftButtonVisibility();

            // This has to run after currentMonth is updated, because the request range is built
            // from it.
            requestCarsAvailability();
        }

        @Override
        public void onCaldroidViewCreated() {
            if(listener != null) {
                listener.onViewCreated();
            }
        }
    };

    /**
     * ctor
     *
     * @param context       application context
     * @param listener      the listener to alert the outer world about changes
     * @param minDate       Calendar object representing the lowest date possible to select
     */
    public CaldroidDateSelector(Context context, String carId, CaldroidDateSelectorListener listener, Calendar minDate) {

        this.carId = carId;
        this.listener = listener;

        // Only a weak reference is held. Once the context is gone, API requests and cell coloring
        // are skipped.
        mContext = new WeakReference<>(context);

        //get the current exact date (time is also saved)
        currentMonth = Calendar.getInstance();

        /*
         * prepare the calendar, month and year are always calculated from the current date
         */
        Bundle args = new Bundle();
        //the theme
        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultCustom);
        //Month + 1, because java uses numbering here from 0-11, but caldroid expects 1-12
        args.putInt(CaldroidFragment.MONTH, currentMonth.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, currentMonth.get(Calendar.YEAR));
        //the start of calendar is always monday
        args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
        //clicking disabled dates is not allowed
        args.putBoolean(CaldroidFragment.ENABLE_CLICK_ON_DISABLED_DATES, false);

        // MIN_DATE is passed as a yyyy-MM-dd string in the default time zone. Without a minDate no
        // lower bound is handed to Caldroid.
        if(minDate != null) {
            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            args.putString(CaldroidFragment.MIN_DATE, serverDateFormat.format(minDate.getTime()));
        }

        //make the item cell square
        args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);

        //initialize calendar
        caldroidFragment = new CaldroidFragment();

        //give the arguments to the fragement
        caldroidFragment.setArguments(args);

        //hand over the listener for events
        caldroidFragment.setCaldroidListener(mCaldroidListener);
    }

    /**
     * @param enabled true to allow interaction with the calendar
     */
    public void setEnabled(boolean enabled) {
        // Disabling works by detaching the listener. Taps, month changes and the view-created
        // callback are then no longer forwarded, so block dates are not reloaded while disabled.
        caldroidFragment.setCaldroidListener(enabled ? mCaldroidListener : null);
    }

    /**
     * @param from first selected date
     * @param until last selected date
     */
    public void setSelectedDates(Calendar from, Calendar until) {
        // Before the fragment is attached the call does nothing, and the selection is not
        // remembered for later.
        if (caldroidFragment.isAdded()) {
            caldroidFragment.setSelectedDates(from.getTime(), until.getTime());
            caldroidFragment.refreshView();
        }
    }

    public Fragment getFragment() {
        return caldroidFragment;
    }

    /**
     * loads the cars availabilities into the calendar view
     */
    public void requestCarsAvailability() {

        // First instant of the displayed month at 00:00:00. The day is set to 1 before the month
        // so that a 31st taken from today cannot roll over into the following month. Milliseconds
        // are left as they are now.
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        firstOfMonth.set(Calendar.MONTH, currentMonth.get(Calendar.MONTH));
        firstOfMonth.set(Calendar.YEAR, currentMonth.get(Calendar.YEAR));
        firstOfMonth.set(Calendar.HOUR_OF_DAY, 0);
        firstOfMonth.set(Calendar.MINUTE, 0);
        firstOfMonth.set(Calendar.SECOND, 0);

        // Last second of the displayed month. Again the day is set to 1 before year and month are
        // set, to avoid rollover.
        Calendar lastOfMonth = Calendar.getInstance();
        lastOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastOfMonth.set(Calendar.YEAR, currentMonth.get(Calendar.YEAR));
        lastOfMonth.set(Calendar.MONTH, currentMonth.get(Calendar.MONTH));
        // getActualMaximum is read only after year and month are set, so it gives 28 or 29 for
        // February and 30 or 31 for other months.
        lastOfMonth.set(Calendar.DAY_OF_MONTH, lastOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        lastOfMonth.set(Calendar.HOUR_OF_DAY, 23);
        lastOfMonth.set(Calendar.MINUTE, 59);
        lastOfMonth.set(Calendar.SECOND, 59);

        loadBlockDates(firstOfMonth, lastOfMonth);
    }

    /**
     * loads the blocked dates from the api
     *
     * @param from  start of the range to load
     * @param until end of the range to load
     */
    private void loadBlockDates(Calendar from, Calendar until) {

        // Without a context no request is sent and the calendar keeps its previous block dates.
        final Context context = mContext.get();
        if (context != null) {

            //build up the api request
            Api.ParamsForGetPublicBlockDatesForCarBuilder namedParams = new Api.ParamsForGetPublicBlockDatesForCarBuilder()
                    .setFrom(from)
                    .setUntil(until);

            Api.getInstance().getPublicBlockDatesForCar(context, carId, namedParams, new CUCallback<List<BlockDateRange>>(context) {

                @Override
                public void success(List<BlockDateRange> blockDateRange) {
                    applyBlockDates(blockDateRange);
                }
            });
        }
    }

    /**
     * colors dates that are blocked (not available) as described
     *
     * @param blockDateRange the list of BlockDates in the visible range of the screen
     */
    private void applyBlockDates(List<BlockDateRange> blockDateRange) {

        // A response that arrives after the fragment is detached is dropped.
        if (caldroidFragment.isAdded()) {
            final CalendarUtils.TimeIgnoringComparator comparator = new CalendarUtils.TimeIgnoringComparator();
            final ArrayList<Date> disabledDates = new ArrayList<>();


            // Each range is walked day by day, with both ends inclusive. Every day is colored,
            // disabled and checked against the current selection.
            for (BlockDateRange blockDateRangeIterator : blockDateRange) {

                //start with the first date of the blockDate
                Calendar tmpCalendar = blockDateRangeIterator.from;
                //now color all fields between the two dates inclusive
                while (!tmpCalendar.after(blockDateRangeIterator.until)) {
                    //color the temp date
                    colorDate(tmpCalendar.getTime(), R.drawable.caldroid_background_blocked, R.color.white);

                    //collect disabled dates
                    disabledDates.add(tmpCalendar.getTime());

                    //if one of the blocked dates is selected, remove all selected days and call date selected listener with null
                    if (caldroidFragment.isSelectedDate(tmpCalendar.getTime())) {
                        // A blocked day must not stay selected, so the whole selection is cleared
                        // and the listener is told with null.
                        caldroidFragment.clearSelectedDates();
                        listener.onDateSelected(null);
                    }

                    //increment on day
                    tmpCalendar.add(Calendar.DATE, 1);

                    if(comparator.compare(tmpCalendar, blockDateRangeIterator.until) > 0) {
                        break;
                    }
                }
            }

            //apply disabled dates
            this.caldroidFragment.setDisableDates(disabledDates);

            //refresh view
            this.caldroidFragment.refreshView();
        }
    }

    /**
     * sets the background drawable and text color of a date cell
     *
     * @param date     the date cell to color.
     * @param bg_color the drawable resource id for the background, 0 to skip
     * @param txt_color the color resource id for the text, 0 to skip
     */
    private void colorDate(final Date date, final int bg_color, final int txt_color) {

        Context context = mContext.get();
        if (context != null) {
            if (bg_color != 0) {
                final Drawable backgroundDrawable = ContextCompat.getDrawable(context, bg_color);
                caldroidFragment.setBackgroundDrawableForDate(backgroundDrawable, date);
            }
            if (txt_color != 0) {
                // Caldroid takes the color resource id here, not a resolved color value.
                caldroidFragment.setTextColorForDate(txt_color, date);
            }
        }
    }

    private void updateLeftButtonVisibility() {
        // currentMonth keeps the time of day from construction. While the current month is shown
        // it therefore compares as before now, and the arrow is hidden. Any later month shows the
        // arrow.
        final boolean showLeftButton = !currentMonth.before(Calendar.getInstance());
        caldroidFragment.getLeftArrowButton().setVisibility(showLeftButton ? View.VISIBLE : View.INVISIBLE);
    }

}
