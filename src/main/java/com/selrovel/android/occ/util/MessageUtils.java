/*
 * Static helpers that show Android alert dialogs, a save snackbar, and share or map intents, plus
 * two DialogFragments that let the user pick a date, or a date and time, and write the result into
 * a TextView. The picker fragments keep their state in argument Bundle keys ("target", "year",
 * "month", "day", "hour", "minute") filled by newInstance and read in onCreateDialog. On confirm
 * they store a Calendar in the target view's tag and formatted text in its text. A later
 * newInstance on the same view reads that tag back to preselect the picker. Two deprecated methods
 * turn a JSON "errors" object into message text or an enum value.
 */
package com.selrovel.android.occ.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.SettingsActivity;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {



    /**
     * Callback run once the user closes a message dialog, whether by tapping OK or by cancelling
     * it.
     */
    public interface OnAcknowledgedListener {
        void onAcknowledge();
    }

    /**
     * Passes a listener that does nothing, because the four-argument overload shows no dialog at
     * all when its listener is null.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        OnAcknowledgedListener listener = new OnAcknowledgedListener() {
            @Override
            public void onAcknowledge() {
            }
        };
        showAlertDialog(context, title, message, listener);
    }

    /**
     * When listener is null nothing is shown. Tapping OK and cancelling with the back key or an
     * outside touch both call onAcknowledge, so callers get one signal for either way of closing.
     */
    public static void showAlertDialog(Context context, String title, String message,
                                       final OnAcknowledgedListener listener) {
        if (listener != null) {
            showCustomAlertDialog(context, title, message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onAcknowledge();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            listener.onAcknowledge();
                        }
                    }).create().show();
        }
    }

    /**
     * Despite the name it shows nothing; it returns a builder with only title and message set, and
     * callers add buttons and call create().show() themselves.
     */
    public static AlertDialog.Builder showCustomAlertDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message);
    }

    /**
     * Same as the full overload with vertical false, so the buttons keep the platform's default
     * layout.
     */
    public static void showYesNoDialog(Context context, String title, String message,
                                       String positiveButtonTitle, String negativeButtonTitle,
                                       final DialogInterface.OnClickListener listener) {
        showYesNoDialog(context, title, message, positiveButtonTitle, negativeButtonTitle, listener, false);
    }

    /**
     * One listener serves both buttons and tells them apart by its which argument (BUTTON_POSITIVE
     * or BUTTON_NEGATIVE).
     */
    public static void showYesNoDialog(Context context, String title, String message,
                                       String positiveButtonTitle, String negativeButtonTitle,
                                       final DialogInterface.OnClickListener listener, boolean vertical) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonTitle, listener)
                .setNegativeButton(negativeButtonTitle, listener)
                .create();

        // The button bar only exists once the dialog is shown, so the layout is changed in the
        // show listener and not right after create().
        if (vertical) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    try {
                        // Assumes the positive button's parent is a LinearLayout. If it is another
                        // type or the lookup throws, the exception is swallowed and the buttons
                        // stay side by side.
                        LinearLayout linearLayout = (LinearLayout) alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).getParent();
                        if (linearLayout != null) {
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            linearLayout.setGravity(Gravity.RIGHT);
                        }
                    } catch (Exception ex) {

                    }
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Shows the dialog at once and returns only its input field. The click listener reads the
     * typed text from this returned EditText, because the dialog itself is not handed back.
     */
    public static EditText passInputDialog(Context context, String title, String message,
                                           String btn_pos_label, String btn_neg_label,
                                           DialogInterface.OnClickListener listener) {
        final EditText input = new EditText(context);
        // The password variation on the text class masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(btn_pos_label, listener)
                .setNegativeButton(btn_neg_label, listener).show();

        return input;
    }

    /**
     * Uses the tip string as title and an OK button with no callback.
     */
    public static void showErrorMessage(Context ctx, String message) {
        showAlertDialog(ctx, ctx.getString(R.string.tip), message);
    }

    /**
     * Not cancelable, so the back key and outside touches cannot close it and the user has to pick
     * one of the two buttons.
     */
    public static void showGPSDisabledAlertToUser(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(context.getString(R.string.tip_gps_is_disabled))
                .setCancelable(false)
                .setPositiveButton(
                        context.getString(R.string.tip_gps_is_disabled_gps_settings),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system screen for location source settings.
                                context.startActivity(callGPSSettingIntent);
                            }
                        }
                );
        alertDialogBuilder.setNegativeButton(context.getString(R.string.tip_gps_is_disabled_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Sends the text as a plain-text ACTION_SEND intent, started directly and not wrapped in a
     * chooser.
     */
    public static void shareText(Context context, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(shareIntent);
    }

    /**
     * Takes the values under "errors" in the key order given by names() and appends the first
     * element of each value plus a newline. For example, {"errors":{"email":["taken"],"name":["too
     * short"]}} gives "taken\ntoo short\n", in that key order. A value that is not an array throws
     * inside the loop and is skipped. A missing "errors" key throws JSONException to the caller.
     */
    @Deprecated
    public static String validationErrorsToString(JSONObject json) throws JSONException {
        String message = "";
        StringBuilder errorMessage = new StringBuilder(message);
        JSONArray fieldErrors = json.getJSONObject("errors").toJSONArray(json.getJSONObject("errors").names());
        for (int i = 0; i < fieldErrors.length(); i++) {
            try {
                errorMessage.append(fieldErrors.getJSONArray(i).get(0));
                errorMessage.append("\n");
            } catch (JSONException e) {
                continue;
            }
        }
        return errorMessage.toString();
    }

    /**
     * Shows the long save-success snackbar in the green save colours, with centred bold text,
     * anchored to the layout that getCoordinatorLayout picks for the activity.
     */
    public static void savedSnackBar(Activity activity) {
        CoordinatorLayout coordinatorLayout = getCoordinatorLayout(activity);
        Snackbar snack = Snackbar.make(coordinatorLayout, activity.getString(R.string.save_data_success_long), Snackbar.LENGTH_LONG);
        View view = snack.getView();
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.saveGreen));
        view.setPadding(activity.getResources().getDimensionPixelOffset(R.dimen.snackbar_margin), 0, 0, 0);
        // snackbar_text is the design library's id for the message TextView inside the snackbar
        // view.
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv.setTypeface(FontUtils.getFont(activity, "BrandonText_bold.otf"));
        // getDimension already returns pixels, hence COMPLEX_UNIT_PX, so the size is not scaled a
        // second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.font_size_flow_text));
        tv.setTextColor(ContextCompat.getColor(activity, R.color.saveGreenText));
        tv.setCompoundDrawablePadding(activity.getResources().getDimensionPixelOffset(R.dimen.snackbar_margin_icon));
        snack.show();
    }

    /**
     * Only SettingsActivity and MainActivity expose a coordinator layout; every other activity
     * gets null.
     */
    private static CoordinatorLayout getCoordinatorLayout(Activity activity) {
        if (activity instanceof SettingsActivity) {
            return ((SettingsActivity) activity).getCoordinatorLayout();
        } else if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getCoordinatorLayout();
        } else {
            return null;
        }
    }

    /**
     * Locale.ENGLISH keeps '.' as the decimal separator, so a latitude of 52.5 becomes "52.500000"
     * (%f gives six decimals) and never "52,500000" under a comma locale.
     */
    public static void showMaps(Context context, float lat, float lng) {
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?q=loc:%f,%f", lat, lng);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(uri));
        // The first attempt names the Google Maps activity explicitly.
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");
        // With a null context nothing is started and no message is shown.
        if (context != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                try {
                    // Try with the unrestricted version
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(uri));
                    context.startActivity(intent);
                } catch (android.content.ActivityNotFoundException ex) {
                    // Reached only when neither the explicit Maps intent nor the plain view intent
                    // finds an activity.
                    Toast.makeText(context, "Please install a maps application",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Result of getValidationError. NO_ERROR also covers unrecognised messages and malformed JSON.
     */
    public enum ValidationError {
        NO_ERROR, USER_ALREADY_EXISTS, USER_NOT_FOUND
    }

    /**
     * Each value under "errors" may be an array, whose first string is used, or a plain string.
     * The first of the two fixed messages found decides the result; for example,
     * {"errors":{"email":["User already exists"]}} gives USER_ALREADY_EXISTS. For an empty
     * "errors" object, names() is null and toJSONArray returns null, which the loop's null check
     * handles. A missing key or any JSONException gives NO_ERROR.
     */
    @Deprecated
    public static ValidationError getValidationError(JSONObject json) {
        try {
            JSONArray errors = json.getJSONObject("errors").toJSONArray(json.getJSONObject("errors").names());
            for (int i = 0; errors != null && i < errors.length(); i++) {
                // optString(0) returns "" when the array has no first element, and "" matches
                // neither message.
                String error = errors.optJSONArray(i) != null ? errors.getJSONArray(i).optString(0) : errors.getString(i);
                if (error.equals("User not found")) {
                    return ValidationError.USER_NOT_FOUND;
                }
                if (error.equals("User already exists")) {
                    return ValidationError.USER_ALREADY_EXISTS;
                }
            }
        } catch (JSONException e) {
            return ValidationError.NO_ERROR;
        }
        return ValidationError.NO_ERROR;
    }

    /**
     * Dialog with both a date picker and a time picker. Its minute spinner holds an index, and the
     * real minute is that index times timePickerInterval.
     */
    public static class DateTimePickerFragment extends DialogFragment implements DialogInterface.OnClickListener,
            TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener {

        /**
         * When true, the date picker disallows days before today.
         */
        public static final String ARG_FUTURE_ONLY = "date_time.future_only";
        /**
         * Minute step. Values above 1 make the minute spinner offer only multiples of the step.
         */
        public static final String ARG_TIME_MINUTE_INTERVAL = "date_time.minute_interval";

        /**
         * Set by newInstance. It is null after the system recreates the fragment, and onClick then
         * finds the view again by the "target" id.
         */
        private TextView targetView;

        private DatePicker datePicker;
        private TimePicker timePicker;
        /**
         * Read from the arguments, with 1 as default. Spinner index 3 with step 15 stands for
         * minute 45.
         */
        private int timePickerInterval;

        /**
         * The date in the view's tag wins over defaultValue. If the tag holds something other than
         * a GregorianCalendar, the cast fails, no date or time keys are stored, and defaultValue
         * is not used either.
         */
        public static DateTimePickerFragment newInstance(View targetView, boolean isFutureOnly, int minuteStepping, Calendar defaultValue) {
            Bundle args = new Bundle();
            args.putInt("target", targetView.getId());
            args.putBoolean(ARG_FUTURE_ONLY, isFutureOnly);
            args.putInt(ARG_TIME_MINUTE_INTERVAL, minuteStepping);

            if (targetView.getTag() != null) {
                try {
                    GregorianCalendar oldDate = (GregorianCalendar) targetView.getTag();
                    args.putInt("year", oldDate.get(Calendar.YEAR));
                    args.putInt("month", oldDate.get(Calendar.MONTH));
                    args.putInt("day", oldDate.get(Calendar.DAY_OF_MONTH));
                    args.putInt("hour", oldDate.get(Calendar.HOUR_OF_DAY));
                    args.putInt("minute", oldDate.get(Calendar.MINUTE));
                } catch (ClassCastException e) {

                }
            } else if (defaultValue != null) {
                args.putInt("year", defaultValue.get(Calendar.YEAR));
                args.putInt("month", defaultValue.get(Calendar.MONTH));
                args.putInt("day", defaultValue.get(Calendar.DAY_OF_MONTH));
                args.putInt("hour", defaultValue.get(Calendar.HOUR_OF_DAY));
                args.putInt("minute", defaultValue.get(Calendar.MINUTE));
            }
            DateTimePickerFragment dialog = new DateTimePickerFragment();
            dialog.setArguments(args);
            // targetView must be a TextView or this cast throws. It is held in this field; the
            // "target" id put into args finds it again after the fragment is recreated.
            dialog.setTargetView((TextView) targetView);
            return dialog;
        }


        /**
         * With no default value, an untagged view leaves the date picker at its own default date
         * and the time based on the current clock.
         */
        public static DateTimePickerFragment newInstance(View targetView, boolean isFutureOnly, int minuteStepping) {
            return newInstance(targetView, isFutureOnly, minuteStepping, null);
        }

        /**
         * Allows any date and uses a minute step of 1.
         */
        public static DateTimePickerFragment newInstance(View targetView) {
            return newInstance(targetView, false, 1);
        }

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them; all
         * state comes back from the arguments.
         */
        public DateTimePickerFragment() {
            super();
        }

        public void setTargetView(TextView targetView) {
            this.targetView = targetView;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_datetime, null);

            datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
            timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker);
            if (getArguments().getBoolean(ARG_FUTURE_ONLY)) {
                // The minimum is one second before the current instant, so today can still be
                // picked but earlier days cannot.
                datePicker.setMinDate(new Date().getTime() - 1000);
            }

            // The picker is initialised, and this fragment registered as its date listener, only
            // when all three date keys exist. Otherwise it shows its default date, and changing
            // the date does not retitle the dialog.
            if (getArguments().getInt("year", -1) != -1 && getArguments().getInt("month", -1) != -1 && getArguments().getInt("day", -1) != -1) {
                datePicker.init(getArguments().getInt("year"), getArguments().getInt("month"), getArguments().getInt("day"), this);
            }
            timePicker.setIs24HourView(true);
            // Starts the hour two hours ahead of now, so at 22:15 it shows 0. The date is not
            // moved forward, and a stored hour replaces this value further down.
            Calendar min = Calendar.getInstance();
            min.add(Calendar.HOUR_OF_DAY, 2);
            timePicker.setCurrentHour(min.get(Calendar.HOUR_OF_DAY));

            timePickerInterval = getArguments().getInt(ARG_TIME_MINUTE_INTERVAL, 1);
            // With a step of 1 the stock 0–59 spinner is kept.
            if (timePickerInterval > 1) {
                // Restrict the internal minute spinner to steps of the configured interval
                try {
                    // Finds the TimePicker's internal minute NumberPicker by reading its id
                    // through reflection. Any failure is printed and the spinner is left as it
                    // was.
                    Class<?> classForid = Class.forName("com.android.internal.R$id");
                    Field field = classForid.getField("minute");

                    NumberPicker mMinuteSpinner = (NumberPicker) timePicker
                            .findViewById(field.getInt(null));
                    mMinuteSpinner.setMinValue(0);
                    // With step 15 the maximum index is 3 and the labels are "00", "15", "30" and
                    // "45", so index 2 means minute 30.
                    mMinuteSpinner.setMaxValue((60 / timePickerInterval) - 1);
                    List<String> displayedValues = new ArrayList<String>();
                    for (int i = 0; i < 60; i += timePickerInterval) {
                        displayedValues.add(String.format(Locale.getDefault(), "%02d", i));
                    }
                    mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

           // A stored minute becomes an index by integer division, rounding down: minute 40 with
           // step 15 gives index 2, shown as 30. The current minute is rounded down the same way.
           if (getArguments().getInt("hour", -1) != -1 && getArguments().getInt("minute", -1) != -1) {
                timePicker.setCurrentHour(getArguments().getInt("hour"));
                timePicker.setCurrentMinute(getArguments().getInt("minute") / timePickerInterval);
            } else {
                timePicker.setCurrentMinute(Calendar.getInstance().get(Calendar.MINUTE) / timePickerInterval);
            }
            // Attached only after the starting hour and minute are set, so those setters do not
            // run updateTitle while the dialog is still being built.
            timePicker.setOnTimeChangedListener(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(dialogView);


            builder.setTitle(R.string.please_select);
            // Both buttons go to onClick below.
            builder.setPositiveButton(R.string.finish, this);
            builder.setNegativeButton(R.string.cancel, this);
            return builder.create();
        }

        /**
         * OK builds the calendar from the pickers, stores it in the target view's tag and shows it
         * formatted. If the fragment was recreated, the view is first found in the activity by its
         * id. Cancel dismisses the dialog.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int whichButton) {
            switch (whichButton) {
                case DialogInterface.BUTTON_POSITIVE: {
                    Calendar resultCal = makeCalendarFromFields();
                    if (targetView == null) {
                        targetView = (TextView) getActivity().findViewById(getArguments().getInt("target"));
                    }
                    targetView.setTag(resultCal);
                    String resultString = DataUtils.dateDayYearHourFormat(getActivity(), resultCal);
                    targetView.setText(resultString);
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE:
                    dismiss();
                    break;

            }
        }

        @Override
        public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
            updateTitle();
        }

        @Override
        public void onDateChanged(DatePicker datePicker, int y, int m, int d) {
            updateTitle();
        }

        /**
         * Sets the dialog title to the picked date and time. It is skipped until both picker
         * fields have been assigned.
         */
        private void updateTitle() {
            if (datePicker != null && timePicker != null) {
                Calendar current = makeCalendarFromFields();
                getDialog().setTitle(DataUtils.dateTimeHeaderFormat(getActivity(), current));
            }
        }

        /**
         * Seconds are set to 0, while milliseconds keep the value from getInstance. The minute
         * comes from the spinner index times the step, and DatePicker's month is 0-based like
         * Calendar's.
         */
        private Calendar makeCalendarFromFields() {
            Calendar resultCal = Calendar.getInstance();
            resultCal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute() * timePickerInterval, 0);
            return resultCal;
        }

    }

    /**
     * Date-only dialog. It keeps no view reference and finds the target in the hosting activity by
     * the "target" id when a date is set.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * If the view's tag is not a GregorianCalendar, no date keys are stored and the picker
         * opens on today.
         */
        public static DatePickerFragment newInstance(View targetView) {
            Bundle args = new Bundle();
            args.putInt("target", targetView.getId());

            if (targetView.getTag() != null) {
                try {
                    GregorianCalendar oldDate = (GregorianCalendar) targetView.getTag();
                    args.putInt("year", oldDate.get(Calendar.YEAR));
                    args.putInt("month", oldDate.get(Calendar.MONTH));
                    args.putInt("day", oldDate.get(Calendar.DAY_OF_MONTH));
                } catch (ClassCastException e) {

                }
            }
            DatePickerFragment dialog = new DatePickerFragment();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            Calendar c = Calendar.getInstance();

            // Each missing key falls back to today's value for that field separately.
            int year = getArguments().getInt("year", c.get(Calendar.YEAR));
            int month = getArguments().getInt("month", c.get(Calendar.MONTH));
            int day = getArguments().getInt("day", c.get(Calendar.DAY_OF_MONTH));
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Writes the date in the default locale's default date style and stores a
         * GregorianCalendar at midnight as the view's tag. The newInstance methods of both
         * fragments read that tag back to preselect the date.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            int targetView = getArguments().getInt("target");
            GregorianCalendar resultDate = new GregorianCalendar(year, month, day);
            String resultString = DateFormat.getDateInstance().format(resultDate.getTime());
            ((TextView) getActivity().findViewById(targetView)).setText(resultString);
            getActivity().findViewById(targetView).setTag(resultDate);
        }
    }
}
