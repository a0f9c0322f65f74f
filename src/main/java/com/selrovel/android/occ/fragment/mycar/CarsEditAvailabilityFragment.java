package com.selrovel.android.occ.fragment.mycar;

import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.ui.dialog.SavedDialog;
import com.selrovel.android.occ.util.CalendarUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import de.torralix.occ.Api;
import de.torralix.occ.Callback;
import de.torralix.occ.models.BlockDate;
import de.torralix.occ.models.DeletionStatus;
import de.torralix.occ.models.EnumRepetitionMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Shows a month calendar of a car's block dates and collects pending additions and deletions until
 * the user saves them.
 */
public class CarsEditAvailabilityFragment extends ToolbarFragment implements SwipeRefreshLayout.OnRefreshListener
{
    private CaldroidFragment caldroidFragment;
    private Calendar currentMonth;
    /**
     * Maps each blocked day, at the block's time of day, to the block covering it. Days loaded
     * from the server and days saved from this screen are held here.
     */
    private HashMap<Date, BlockDate> extraData;
    private FrameLayout llCalendar;
    private String carId;
    private int activeRequests = 0;
    /**
     * Days the user marked for blocking that are not yet saved.
     */
    private Set<Date> toAdd;
    private Map<BlockDate, Date> toDelete;

    private View.OnClickListener saveAvailabilitiesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveAvailability();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cars_edit_availability, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle(getString(R.string.car_availability_title));
        setToolbarButton(getResources().getString(R.string.save), saveAvailabilitiesListener, view);

        llCalendar = (FrameLayout) view.findViewById(R.id.llCalendar);

        initCalendar();

        // The key must match the one written in newInstance. A null id means no car, so date
        // clicks are ignored and saving does nothing.
        carId = getArguments().getString("CarsEditFragment.car_id", null);

        onRefresh();
        toAdd = new HashSet<>();
        // toDelete maps each block to the clicked date it should lose.
        toDelete = new ConcurrentHashMap<>();
    }

    private void initCalendar()
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        int width = size.x;

        ViewGroup.LayoutParams params = llCalendar.getLayoutParams();
        // The 98% width plus a 1% offset leaves 1% on each side. On a 1080 pixel wide display that
        // is 1058 pixels wide and shifted by 11.
        params.height = (int) Math.round(height * 0.65);    // 65% of the display height
        params.width = (int) Math.round(width * 0.98);
        llCalendar.setX((int) Math.round(width * 0.01));    // offset by 1% of the width to center the calendar

        caldroidFragment = new CaldroidFragment();
        currentMonth = Calendar.getInstance();
        extraData = new HashMap<>();

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidDefaultCustom);
        // Calendar.MONTH is zero-based and Caldroid expects 1 to 12. March is 2 here and 3 for
        // Caldroid; onChangeMonth converts back.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
        args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);
        caldroidFragment.setArguments(args);

        caldroidFragment.setCaldroidListener(calendarEventListener());

        FragmentManager fragManager = getChildFragmentManager();
        FragmentTransaction t = fragManager.beginTransaction();
        t.replace(R.id.llCalendar, caldroidFragment);
        t.commit();
    }

    @NonNull
    private CaldroidListener calendarEventListener()
    {
        CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // Without a car id the calendar is display only.
                if (carId != null) {
                    processClickedDate(date);
                    updateCellBackgrounds();
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                currentMonth.set(Calendar.YEAR, year);
                currentMonth.set(Calendar.MONTH, month - 1);
                onRefresh();
            }
        };
        return listener;
    }

    /**
     * manages @{link #toDelete} and @{link #toAdd} processes
     * clicked dates.
     * @param date
     *          date which is selected / unselected by action of user
     *
     */
    private void processClickedDate(Date date)
    {
        CalendarUtils.TimeIgnoringDateComparator withoutTime = new CalendarUtils.TimeIgnoringDateComparator();

        List<BlockDate> blockDatesSelected = new ArrayList<>();                 // usually size will be 1
        for(Map.Entry<Date, BlockDate> entry : extraData.entrySet())
        {
            if( withoutTime.compare(entry.getKey(), date) == 0 )
            {
                blockDatesSelected.add(entry.getValue());
            }
        }

        // A new block may only start on a day with no stored block and no pending change.
        if( blockDatesSelected.size() == 0           // click outside existing block dates
                && !toAdd.contains(date)
                && !toDelete.values().contains(date) )          // and not to delete
        {
            if( withoutTime.compare(date, new Date()) > -1 )    // only today or future dates can be blocked
            {
                toAdd.add(date);
            }
        }
        else if( toAdd.contains(date) )                         // click on date which will be added, de-aktivate by remove
        {
            toAdd.remove(date);
        }
        else if( toDelete.values().contains(date) )   // click on date which will be deleted, de-aktivate by put to extraData
        {
            // Removing entries while iterating is allowed here because toDelete is a
            // ConcurrentHashMap, whose iterators do not throw ConcurrentModificationException.
            for(Map.Entry<BlockDate, Date> dateBlockDateEntry : toDelete.entrySet() )
            {
                if( dateBlockDateEntry.getValue().equals(date) )
                {
                    toDelete.remove(dateBlockDateEntry.getKey());
                    extraData.put(date, dateBlockDateEntry.getKey());
                }
            }
            requestCarsAvailability();
        }
        else if( blockDatesSelected.size() == 1)
        {
            BlockDate selectedBlock = blockDatesSelected.get(0);
            // Disabled blocks are drawn as rented and cannot be removed from this screen.
            if( !selectedBlock.disabled )       // user clicked on a date within a already stored block date
            {
                // Keyed by block, so a block holds at most one pending deletion date.
                toDelete.put(selectedBlock, date);
                // Removes every day of this block from extraData, so the whole range disappears
                // from the calendar, while toDelete records only the clicked date.
                removeValueFromMap(extraData, selectedBlock);
            }
        }
        else                    // List has more than one member
        {
            for(BlockDate block : blockDatesSelected)
            {
                if(!block.disabled)
                {
                    toDelete.put(block, date);
                    removeValueFromMap(extraData, block);
                }
            }
        }
    }

    private void updateCellBackgrounds()
    {
        // All earlier markings are cleared first so days no longer blocked lose their colours
        // before the current state is redrawn.
        caldroidFragment.clearSelectedDates();      // clear all previous markings
        caldroidFragment.clearDisableDates();
        caldroidFragment.getBackgroundForDateTimeMap().clear();
        caldroidFragment.getTextColorForDateTimeMap().clear();

        List<Date> blockedDates = new ArrayList<Date>();
        blockedDates.addAll(extraData.keySet());
        blockedDates.addAll(toAdd);

        Collections.sort(blockedDates, new CalendarUtils.TimeIgnoringDateComparator());

        boolean isStartOfRange = true;    // true while no range is open

        for (int i = 0; i < blockedDates.size(); i++)
        {
            Calendar c1 = Calendar.getInstance();
            Date d1 = blockedDates.get(i);
            c1.setTime(d1);

            Calendar c2 = null;             // c2 Calendar is the Successor and only for comparing
            if (i + 1 < blockedDates.size()) {
                c2 = Calendar.getInstance();
                c2.setTime(blockedDates.get(i + 1));
            }

            boolean isNextDay = false;
            // Contiguity is judged by year and day of year, so 31 December followed by 1 January
            // starts a new range.
            if (c2 != null
                    && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR) - 1)
            {
                // successor is the following day
                isNextDay = true;
            }

            if (isStartOfRange)
            {
                if (isNextDay) // contiguous
                {
                    markBlockedStart(d1);
                    isStartOfRange = false;

                }
                else    // one day range
                {
                    // A day with no blocked neighbour after it is drawn with the middle
                    // background, and no range is left open.
                    markBlockedMid(d1);
                    isStartOfRange = true;
                }
            }
            else                    // inside an open range
            {
                if (isNextDay)      // still Middle
                {
                    markBlockedMid(d1);
                }
                else        // end of range
                {
                    markBlockedEnd(d1);
                    isStartOfRange = true;
                }
            }
        }

        // Runs after the range pass so rented days overwrite any blocked marking on the same date.
        for(Map.Entry<Date, BlockDate> entry : extraData.entrySet()) {
            // rented dates are drawn over the blocked markings
            if(entry.getValue().disabled) {
                markRented(entry.getKey());
            }
        }

        caldroidFragment.refreshView();
    }

    private void markRented(Date date) {
        caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.yellow)), date);
        caldroidFragment.setTextColorForDate(R.color.white, date);
    }

    private void markBlockedStart(Date date) {
        caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.semi_circle_open), date);
        caldroidFragment.setTextColorForDate(R.color.white, date);
    }

    private void markBlockedMid(Date date) {
        caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.background)), date);
        caldroidFragment.setTextColorForDate(R.color.white, date);
    }

    private void markBlockedEnd(Date date) {
        caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.semi_circle_closed), date);
        caldroidFragment.setTextColorForDate(R.color.white, date);
    }


    /**
     * Any unsaved addition or deletion counts, whether or not its request is already running.
     */
    private boolean hasPendingChanges()
    {
        return !toAdd.isEmpty() || !toDelete.isEmpty();
    }

    @Override
    public void onRefresh() {
        requestCarsAvailability();
    }

    @Override
    public void onToolbarExitClicked()
    {
        if( hasPendingChanges() )
        {
            // The positive button saves without leaving. The negative button leaves and drops the
            // pending changes.
            MessageUtils.showYesNoDialog(getActivity(), "Hinweis", "\u00c4nderungen wurden noch nicht gespeichert", "Speichern", "Nicht speichern", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch(which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            saveAvailability();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            CarsEditAvailabilityFragment.super.onToolbarExitClicked();
                            break;
                    }
                }
            });
        } else
        {
            super.onToolbarExitClicked();
        }
    }


    /**
     * Requests the block dates of the car
     * for the current month
     */
    private void requestCarsAvailability() {
//        Set to first day of current month 00:00:00
        Calendar startOfMonth = Calendar.getInstance();
        startOfMonth.set(Calendar.DAY_OF_MONTH,1);
        startOfMonth.set(Calendar.MONTH, currentMonth.get(Calendar.MONTH));
        startOfMonth.set(Calendar.YEAR, currentMonth.get(Calendar.YEAR));
        startOfMonth.set(Calendar.HOUR_OF_DAY, 0);
        startOfMonth.set(Calendar.MINUTE, 0);
        startOfMonth.set(Calendar.SECOND, 0);

//        Set to current month last day of month 23:59:59
        Calendar endOfMonth = Calendar.getInstance();
        // The day is set to 1 before the month changes so getActualMaximum reads the intended
        // month. Example: on 31 January while April is shown, keeping day 31 would normalise to 1
        // May and give 31 days instead of 30.
        endOfMonth.set(Calendar.DAY_OF_MONTH,1);
        endOfMonth.set(Calendar.YEAR, currentMonth.get(Calendar.YEAR));
        endOfMonth.set(Calendar.MONTH, currentMonth.get(Calendar.MONTH));
        endOfMonth.set(Calendar.DAY_OF_MONTH, endOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        endOfMonth.set(Calendar.HOUR_OF_DAY, 23);
        endOfMonth.set(Calendar.MINUTE, 59);
        endOfMonth.set(Calendar.SECOND, 59);

        Api.ParamsForGetBlockDatesForCarBuilder params = new Api.ParamsForGetBlockDatesForCarBuilder()
                .setFrom(startOfMonth)
                .setUntil(endOfMonth);

        Api.getInstance().getBlockDatesForCar(getActivity(), carId, params, new CUCallback<List<BlockDate>>(getContext(), getString(R.string.car_not_exists)) {
            @Override
            public void success(List<BlockDate> blockDateRange) {
                Log.d(getClass().getSimpleName(), "success: " + blockDateRange);
                // Results arriving after the fragment has left its activity are dropped before any
                // resources or calendar calls.
                if (!isAdded()) {
                    return;
                }

                CalendarUtils.TimeIgnoringComparator onlyDate = new CalendarUtils.TimeIgnoringComparator();

                for (BlockDate block : blockDateRange) {
                    // A block marked for deletion stays off the calendar until it is saved.
                    if (toDelete.containsKey(block))
                        continue;
                    switch (block.repetitionMode) {
                        case NONE:
                            // Single date
                            Calendar current = (Calendar) block.from.clone();

                            // Iterate over all dates contained in the block date
                            while(!current.after(block.until)) {
                                // Check if no exception exists
                                boolean isException = CalendarUtils.containsCalendar(block.exceptions, current);
                                if(!isException) {
                                    // Keys keep the block's time of day rather than midnight, so
                                    // lookups elsewhere compare these dates with
                                    // TimeIgnoringDateComparator instead of equals.
                                    extraData.put(current.getTime(), block);
                                }

                                current.add(Calendar.DAY_OF_MONTH, 1);

                                if (onlyDate.compare(current, block.until) > 0) {
                                    break;
                                }
                            }
                            break;

                        case WEEKLY:
                            // All reoccurrences on weekly intervals
                            Calendar currentFrom = (Calendar) block.from.clone();
                            Calendar currentUntil = (Calendar) block.until.clone();

                            while (currentFrom.before(block.lastUntil)) {
                                boolean isException = CalendarUtils.containsCalendar(block.exceptions, currentFrom);
                                // An occurrence is expanded when it overlaps the month. Its days
                                // are then added up to currentUntil, even past the month's end.
                                if (!currentUntil.before(startOfMonth) && currentFrom.before(endOfMonth) && !isException) {
                                    // Iterate over all dates and add them to the appropriate map
                                    Calendar currentIterator = (Calendar) currentFrom.clone();

                                    while (onlyDate.compare(currentIterator, currentUntil) <= 0) {
                                        extraData.put(currentIterator.getTime(), block);
                                        currentIterator.add(Calendar.DAY_OF_MONTH, 1);
                                    }

                                }

                                // From and until move together by one week, so each weekly
                                // occurrence keeps the length of the first. A Monday to Wednesday
                                // block yields the next Monday to Wednesday.
                                currentFrom.add(Calendar.DAY_OF_MONTH, 7);
                                currentUntil.add(Calendar.DAY_OF_MONTH, 7);
                                if (currentFrom.after(endOfMonth)) {
                                    // We have reached the end of the queried time range
                                    break;
                                }
                            }
                            break;
                    }
                }


                updateCellBackgrounds();

                caldroidFragment.refreshView();
            }
        });
    }

    /**
     * Save changes to blockdates
     */
    private void saveAvailability() {
        // Save calendar dates if carID has been already set
        // (= car has been saved once, so availability makes sense to be changed)

        if( carId != null )
        {

            if( !hasPendingChanges() )
            {
                MessageUtils.showAlertDialog(getActivity(), "Hinweis", "Es gibt keine \u00c4nderungen, die gespeichert werden m\u00fcssen");
                return;
            }

            if( activeRequests > 0 )
            {
                return;
            }

            final SavedDialog savedDialog = new SavedDialog();

            // Iterates over a copy because the success callbacks remove dates from toAdd.
            Set<Date> toAddCopy = new HashSet<Date>(toAdd);
            for( final Date toAddDate : toAddCopy )
            {
                Calendar from = Calendar.getInstance();
                from.setTime(toAddDate);
                Calendar until = Calendar.getInstance();
                until.setTime(toAddDate);
                // Each pending date becomes its own non-repeating block, from the clicked time to
                // 23:59:59 that day. Adjacent days are sent as separate blocks.
                until.set(Calendar.HOUR_OF_DAY, 23);
                until.set(Calendar.MINUTE, 59);
                until.set(Calendar.SECOND, 59);
                Api.ParamsForCreateBlockDateForCarBuilder blockDateParams = new Api.ParamsForCreateBlockDateForCarBuilder();
                blockDateParams.setFrom(from);
                blockDateParams.setUntil(until);
                blockDateParams.setRepetitionMode(EnumRepetitionMode.NONE);

                activeRequests++;
                Api.getInstance().createBlockDateForCar(getActivity(), carId, blockDateParams, new Callback<BlockDate>() {
                    @Override
                    public void success(BlockDate blockDate) {
                        if( !isAdded() ) {
                            return;
                        }

                        Log.d(getClass().getSimpleName(), "createBlockDateForCar.success(): " + blockDate);
                        toAdd.remove(toAddDate);
                        extraData.put(toAddDate, blockDate);
                        // The saved dialog appears only after the last pending change succeeds. A
                        // failed request leaves its date pending, so the dialog is not shown and
                        // the exit prompt still sees changes.
                        if (toAdd.isEmpty() && toDelete.isEmpty())
                        {
                            savedDialog.show(getChildFragmentManager());
                        }

                        activeRequests--;
                    }

                    @Override
                    public void failure(Error error, JSONObject json) {
                        if( !isAdded() ) {
                            return;
                        }
                        Log.d(getClass().getSimpleName(), "createBlockDateForCar.failure(): " + error + ">" + json);
                        Toast.makeText(getActivity(), R.string.car_availability_update_error, Toast.LENGTH_SHORT).show();
                        activeRequests--;
                    }
                });
            }

            // Iterates over a copy because the success callbacks remove entries from toDelete.
            for( final Map.Entry<BlockDate, Date> toDeleteDateEntry : new HashMap<BlockDate, Date>(toDelete).entrySet()  )
            {
                Calendar toDeleteCal = Calendar.getInstance();
                Date date = new Date(toDeleteDateEntry.getValue().getTime());
                date.setHours(toDeleteDateEntry.getKey().from.get(Calendar.HOUR_OF_DAY));
                date.setMinutes(toDeleteDateEntry.getKey().from.get(Calendar.MINUTE));
                // The clicked date's fields are read in the block's time zone.
                toDeleteCal.setTimeZone(toDeleteDateEntry.getKey().from.getTimeZone());
                toDeleteCal.setTime(date);

                // The occurrence keeps the block's time of day but takes year, month and day from
                // the clicked date.
                Calendar fromCal = (Calendar)toDeleteDateEntry.getKey().from.clone();
                fromCal.set(Calendar.YEAR, toDeleteCal.get(Calendar.YEAR));
                fromCal.set(Calendar.MONTH, toDeleteCal.get(Calendar.MONTH));
                fromCal.set(Calendar.DAY_OF_MONTH, toDeleteCal.get(Calendar.DAY_OF_MONTH));
                fromCal.get(Calendar.MILLISECOND);

                Api.ParamsForDeleteBlockDateForCarBuilder params = new Api.ParamsForDeleteBlockDateForCarBuilder();

                // Repeating blocks lose only the clicked occurrence. A non-repeating block is
                // deleted as a whole.
                if(!toDeleteDateEntry.getKey().repetitionMode.equals(EnumRepetitionMode.NONE))
                    params.setOnly(fromCal);

                activeRequests++;
                Api.getInstance().deleteBlockDateForCar(getActivity(), toDeleteDateEntry.getKey().id, carId, params, new Callback<DeletionStatus>() {
                    @Override
                    public void success(DeletionStatus deletionStatus) {
                        Log.d(getClass().getSimpleName(), "success: " + deletionStatus);
                        if( isAdded() )
                        {
                            toDelete.remove(toDeleteDateEntry.getKey());
                            if (toAdd.isEmpty() && toDelete.isEmpty())
                            {
                                savedDialog.show(getChildFragmentManager());
                            }
                            activeRequests--;
                        }
                    }

                    @Override
                    public void failure(Error error, JSONObject json) {

                        Log.d(getClass().getSimpleName(), "failure: " + error + ">" + json);
                        if (isAdded())
                        {
                            Toast.makeText(getActivity(), R.string.car_availability_update_error, Toast.LENGTH_SHORT).show();
                            activeRequests--;
                        }
                    }
                });
            }
        }
    }

    private void removeValueFromMap(Map<Date, BlockDate> map, BlockDate value) {
        Iterator<Map.Entry<Date, BlockDate>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Date, BlockDate> e = it.next();
            // Identity comparison: only entries holding this very BlockDate instance are removed,
            // which matches how the loader stores one instance for all days of a block.
            if (value == e.getValue()) {
                it.remove();
            }
        }
    }

    /**
     * The car id travels in the arguments so it survives fragment recreation.
     */
    public static CarsEditAvailabilityFragment newInstance(String carId)
    {
        Bundle args = new Bundle();
        args.putString("CarsEditFragment.car_id", carId);

        CarsEditAvailabilityFragment newFragment = new CarsEditAvailabilityFragment();
        newFragment.setArguments(args);

        return newFragment;
    }

}
