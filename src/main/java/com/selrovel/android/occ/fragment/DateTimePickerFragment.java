/*
 * A date field and a time field show one Calendar value, and each opens a picker dialog when
 * tapped. setCalendar and setMinCalendar supply the current value and the lower bound. The date
 * picker blocks days before the bound and clamps an earlier result up to it. The time picker
 * rejects an earlier result and opens itself again. Each accepted change is written back to both
 * fields by setPeriodData and reported to the OnDateUpdated listener, if one is registered.
 */
package com.selrovel.android.occ.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selrovel.android.occ.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimePickerFragment extends Fragment {

    private Context mContext;
    private EditText text_date;
    private EditText text_time;

    /**
     * Stores the Calendar given to setCalendar by reference, so date picks change the caller's
     * object until a time pick replaces it with a clone.
     */
    private Calendar date_value;
    /**
     * Lower bound for date_value; it must be set through setMinCalendar before either picker
     * result arrives.
     */
    private Calendar min_date_value;

    OnDateUpdated listener;

    public interface OnDateUpdated {
        public void onDateUpdated(Calendar date);
    }

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Only year, month (0-based in both DatePicker and Calendar) and day change, so the
            // earlier hour and minute are kept.
            date_value.set(Calendar.YEAR, year);
            date_value.set(Calendar.MONTH, month);
            date_value.set(Calendar.DAY_OF_MONTH, day);
            // If the new day plus the kept time falls before the bound, the whole instant, time
            // included, is replaced by the bound.
            if (date_value.getTimeInMillis() < min_date_value.getTimeInMillis()) {
                date_value.setTimeInMillis(min_date_value.getTimeInMillis());
            }
            setPeriodData(date_value);
        }
    };

    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            // Works on a clone so a rejected time leaves date_value untouched.
            Calendar newDate = (Calendar) date_value.clone();
            newDate.set(Calendar.MINUTE, minute);
            newDate.set(Calendar.HOUR_OF_DAY, hour);
            if (newDate.getTimeInMillis() < min_date_value.getTimeInMillis()) {
                Toast.makeText(mContext,"Du musst einen sp\u00e4teren " +
                        "Zeitpunkt w\u00e4hlen.",Toast.LENGTH_SHORT).show();
                // Open the time picker again so the user can pick a later time
                TimePickerDialog mDate = new TimePickerDialog(mContext, onTimeSetListener,
                        date_value.get(Calendar.HOUR_OF_DAY),
                        date_value.get(Calendar.MINUTE), true);
                mDate.show();
            } else {
                // An accepted time swaps in the clone, so date_value no longer shares the object
                // passed to setCalendar.
                date_value = newDate;
                setPeriodData(date_value);
            }
        }
    };

    private View.OnClickListener onDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showDateDialog(text_date, false);
        }
    };

    private View.OnClickListener onTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showDateDialog(text_time, true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialises the fields, finds both EditTexts and sets click listeners on them and on
        // their surrounding layouts, so either area opens the matching picker.
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_date_time_picker, container, false);

        mContext = getActivity();

        text_date = (EditText) v.findViewById(R.id.text_date);
        text_time = (EditText) v.findViewById(R.id.text_time);

        // Set the OnClickListener for the buttons, lines etc. views
        v.findViewById(R.id.layout_search_date).setOnClickListener(onDateClickListener);
        v.findViewById(R.id.layout_search_time).setOnClickListener(onTimeClickListener);

        v.findViewById(R.id.text_date).setOnClickListener(onDateClickListener);
        v.findViewById(R.id.text_time).setOnClickListener(onTimeClickListener);

        return v;
    }

    public void setOnDateUpdateListener(OnDateUpdated listener) {
        this.listener = listener;
    }


    /**
     * Shows a date picker UI block / a time picker
     * @param text_field the text field the dialog is opened for
     * @param isTime true if timer picker should be used, otherwise used
     *               date picker
     */
    private void showDateDialog(EditText text_field, boolean isTime) {
        // Does nothing until setCalendar has supplied a value, so taps before that are ignored.
        if (text_field != null && date_value!=null) {
            Calendar curr_date;
            if (date_value != null) {
                curr_date = date_value;
            } else {
                curr_date = Calendar.getInstance();
            }
            if (!isTime) {
                DatePickerDialog mDate = new DatePickerDialog(mContext, onDateSetListener,
                        curr_date.get(Calendar.YEAR),
                        curr_date.get(Calendar.MONTH),
                        curr_date.get(Calendar.DAY_OF_MONTH));
                // Limits the selectable days to the bound; a time earlier on the bound's day is
                // still clamped in onDateSet.
                mDate.getDatePicker().setMinDate(min_date_value.getTimeInMillis());
                mDate.show();
            } else {
                TimePickerDialog mDate = new TimePickerDialog(mContext, onTimeSetListener,
                        curr_date.get(Calendar.HOUR_OF_DAY),
                        curr_date.get(Calendar.MINUTE), true);
                mDate.show();
            }
        }
    }

    public void setLabel(String labelText) {
        // Uses getView(), so it can only be called after onCreateView has returned.
        TextView text_item = (TextView) getView().findViewById(R.id.text_label);
        text_item.setText(labelText);
    }

    public void setCalendar(Calendar date_value) {
        this.date_value = date_value;
        setPeriodData(date_value);
    }

    public void setMinCalendar(Calendar date_value) {
        this.min_date_value = date_value;
    }

    /**
     * Sets the date/time period data on the text fields
     * @param calendar_from calendar instance for start date/time
     */
    private void setPeriodData(Calendar calendar_from) {
        String searchPeriodDateFrom = calendarToDateOnlyString(calendar_from);
        String searchPeriodTimeFrom = calendarToTimeOnlyString(calendar_from);
        // The weekday name comes from the "E" pattern and is cut to its first two characters, then
        // prefixed to the dd.MM.yyyy date.
        String weekdayNameFrom = DateFormat.format("E", calendar_from).toString();
        weekdayNameFrom = weekdayNameFrom.substring(0, 2);

        // Now update the UI fields
        text_date.setText(weekdayNameFrom+", "+searchPeriodDateFrom);
        text_time.setText(searchPeriodTimeFrom);
        // Every displayed change, including the initial setCalendar, is passed to the listener
        // with the Calendar that was shown.
        if (listener!=null) listener.onDateUpdated(calendar_from);
    }

    /**
     * Converts a Calendar object into a human readable date representation.
     * @param calendar Calendar instance for converting
     * @return the converted date String
     */
    private static String calendarToDateOnlyString(Calendar calendar) {
        if (calendar == null) return null;
        // A new formatter is created on each call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        return sdf.format(calendar.getTime());
    }

    /**
     * Converts a Calendar object into a human readable time representation.
     * @param calendar Calendar instance for converting
     * @return the converted time String
     */
    private static String calendarToTimeOnlyString(Calendar calendar) {
        if (calendar == null) return null;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm 'Uhr'");
        return sdf.format(calendar.getTime());
    }

}
