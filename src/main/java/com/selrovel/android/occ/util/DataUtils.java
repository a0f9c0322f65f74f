package com.selrovel.android.occ.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.adapter.NoSelectionAdapter;

import de.torralix.occ.models.Car;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Utils for working with user data, like dates, currencies, etc. Android specific.
 */
public class DataUtils {

    /**
     * Builds the German possessive form. Words ending in s, ß, z or x get an apostrophe, all
     * others get an "s". For example "Anna" becomes "Annas" and "Max" becomes "Max'". A null word
     * gives an empty string.
     */
    public static String toPossessive(String word) {
        if (word == null) {
            return "";
        }

        if (!word.endsWith("s") && !word.endsWith("ß") && !word.endsWith("z") && !word.endsWith("x")) {
            return word + "s";
        }

        return word + "'";
    }

    /**
     * Formats a float to a String, without all the zeros when the decimals are 0.
     *
     * @param in Number to format
     * @return String with number
     */
    public static String formatFloatNoZeros(float in) {
        // This holds only when the float has no fractional part. So 3.0f prints "3" and 2.5f
        // prints "2.5".
        if (in == (long) in) {
            return String.format("%d", (long) in);
        } else {
            return String.format("%s", in);
        }
    }

    /**
     * The non-breaking space keeps the amount and the euro sign on one line. For example 12.5
     * becomes "12.50 €". The decimal separator follows the default locale of String.format.
     */
    public static Spanned formatPrice(float price) {
        return Html.fromHtml(String.format("%.2f&nbsp;\u20AC", price));
    }

    /**
     * Formats an integer with German grouping separators, so 1000 becomes 1.000,
     * independent of the device locale.
     *
     * @param integer Number to format
     * @return String with number
     */
    public static String formatInteger(int integer) {
        // The cast relies on NumberFormat returning a DecimalFormat for this locale. With the
        // pattern, 1234567 becomes "1.234.567".
        DecimalFormat formatter = (DecimalFormat) NumberFormat
                .getInstance(Locale.GERMAN);
        formatter.applyPattern("#,###");
        return formatter.format(integer);
    }

    /**
     * Formats the user birthday with the device's date format.
     *
     * @param ctx  Application context
     * @param date The date of the birthday
     * @return A string for the birthday
     */
    public static String dateFormatBirthday(Context ctx, Date date) {
        return DateFormat.getDateFormat(ctx).format(date);
    }

    /**
     * Formats the same instant three times, as weekday, date and time, and joins them with the
     * German word "um".
     */
    public static String dateTimeFormatLong(Context ctx, Calendar cal) {
        return new StringBuffer()
                .append(DateUtils.formatDateTime(ctx, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY))
                .append(", ")
                .append(DateUtils.formatDateTime(ctx, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE))
                .append(" um ")
                .append(DateUtils.formatDateTime(ctx, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME)).toString();

    }

    /**
     * The registration year comes first when known, then the model name. The nick is added in
     * quotes only when it differs from the model name. For example year 2012, model "Golf" and
     * nick "Blitz" give 2012 Golf "Blitz". carModel must not be null.
     */
    public static String formatCarName(Car car) {
        StringBuilder sb = new StringBuilder();
        if (car.registrationDate != null) {
            sb.append(car.registrationDate.get(Calendar.YEAR)).append(" ");
        }
        sb.append(car.carModel.name);
        if (!car.carModel.name.equals(car.nick)) {
            sb.append(" \"").append(car.nick).append("\"");
        }
        return sb.toString();
    }

    /**
     * Buckets are up to 20, 21 to 40, 41 to 60, 61 to 80 and 81 to 95. Anything above 95 is
     * "Voll". Negative values land in the first bucket.
     */
    public static String formatFuel(int percent) {
        String fuelLevel = "";
        if (percent <= 20) {
            fuelLevel = "Fast leer";
        } else if (percent > 20 && percent <= 40) {
            fuelLevel = "Viertel voll";
        } else if (percent > 40 && percent <= 60) {
            fuelLevel = "Halb voll";
        } else if (percent > 60 && percent <= 80) {
            fuelLevel = "Dreiviertel voll";
        } else if (percent > 80 && percent <= 95) {
            fuelLevel = "Fast voll";
        } else {
            fuelLevel = "Voll";
        }
        return fuelLevel;
    }

    /**
     * Expects a fraction from 0 to 1, which is truncated to a whole percent. For example 0.455
     * becomes 45 and gives "Halb voll".
     */
    public static String formatFuel(float percent) {
        return formatFuel((int) (percent * 100));
    }

    public static String dateTimeHeaderFormat(Context ctx, Calendar date) {
        // LLL is the standalone month name. " Uhr" is appended whatever the configured locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("EE d. LLL, HH:mm",
                ctx.getResources().getConfiguration().locale);
        return sdf.format(date.getTime()) + " Uhr";
    }

    public static String dateDayYearHourFormat(Context ctx, Calendar date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy, HH:mm",
                ctx.getResources().getConfiguration().locale);
        return sdf.format(date.getTime()) + " Uhr";
    }

    public static String dateTimeNumbersFormat(Context ctx, Calendar date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy",
                ctx.getResources().getConfiguration().locale);
        return sdf.format(date.getTime());
    }

    public static String dateDayFormat(Context ctx, Calendar date) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d. LLLL yyyy",
                ctx.getResources().getConfiguration().locale);
        return sdf.format(date.getTime());
    }

    /**
     * Any date after today's midnight, future ones included, shows as today. A date after
     * yesterday's midnight shows as yesterday. Older dates get the full day format.
     */
    public static String dateDayFormatExtended(Context ctx, Calendar date) {
        Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);

        Calendar yesterday = Calendar.getInstance();
        yesterday.set(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH),
                yesterday.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        // Adding -1 day rolls over month and year boundaries, so the first of a month gives the
        // last day of the month before.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        if (date.after(today)) {
            return ctx.getString(R.string.chat_stamp_today);
        } else if (date.after(yesterday)) {
            return ctx.getString(R.string.chat_stamp_yesterday);
        }

        return dateDayFormat(ctx, date);
    }

    public static String dateTimeFormat(Context ctx, Calendar date) {
        return dateTimeFormat(ctx, date, true);
    }

    public static String dateTimeFormat(Context ctx, Calendar date, boolean includePostfix) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
                ctx.getResources().getConfiguration().locale);
        return sdf.format(date.getTime()) + (includePostfix ? " Uhr" : "");
    }

    public static String formatWeekdayAndDate(Context ctx, Calendar date) {
        // Abbreviated weekday followed by day and month
        return new StringBuffer()
                .append(DateUtils.formatDateTime(ctx, date.getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY))
                .append(" ")
                .append(new SimpleDateFormat("d.M.").format((Long)date.getTimeInMillis()))
                .toString();

    }

    /**
     * Under 60 minutes shows minutes. Under 1440 shows whole hours, truncated, so 90 gives 1 hour.
     * Otherwise it shows whole days, so 3000 gives 2 days.
     */
    public static String responseTimeFormat(Resources ctx, int minutes) {
        if (minutes < 60) {
            return ctx.getQuantityString(R.plurals.number_minutes, minutes, minutes);
        } else if (minutes < 1440) {
            int hours = minutes / 60;
            return ctx.getQuantityString(R.plurals.number_hours, hours, hours);
        } else {
            int days = minutes / 60 / 24;
            return ctx.getQuantityString(R.plurals.number_days, days, days);
        }
    }

    /**
     * Counts minutes from the date until now. A date in the future gives a negative count and
     * falls into the minutes branch. For example 150 minutes gives "vor 2 Stunden".
     */
    public static String timeStringFormat(Calendar date) {
        String lastActive = "";

        Calendar now = Calendar.getInstance();
        int minDiff = DataUtils.getMinutesBetweenDates(now, date);

        if (minDiff < 60) {
            lastActive = "vor " + minDiff + " Minuten";
        } else if (minDiff < 120) {
            lastActive = "vor einer Stunde";
        } else if (minDiff < 1440) {
            lastActive = "vor " + (minDiff / 60) + " Stunden";
        } else if (minDiff < 2880) {
            lastActive = "vor einem Tag";
        } else {
            lastActive = "vor " + ((minDiff / 60) / 24) + " Tagen";
        }

        return lastActive;
    }

    public static int getMinutesBetweenDates(Calendar t1, Calendar t2) {
        // Positive when t1 is later than t2. Division truncates toward zero to whole minutes.
        long minutes = (t1.getTimeInMillis() - t2.getTimeInMillis()) / 1000 / 60;
        return (int) minutes;
    }

    /**
     * Generates a list of integers between a and b inclusive.
     * @param a first element
     * @param b last element
     * @return closed interval from a to b
     */
    public static List<Integer> closedIntervalInteger(int a, int b) {
        // b must be at least a - 1. A smaller b gives a negative capacity, and ArrayList then
        // throws IllegalArgumentException.
        List<Integer> retList = new ArrayList<Integer>(b - a + 1);
        for (int i = a; i <= b; i++) {
            retList.add(i);
        }
        return retList;
    }

    /**
     * Generates a list of floats between a and b inclusive.
     * @param a first element
     * @param b last element
     * @return closed interval from a to b
     */
    public static List<Float> closedIntervalFloat(int a, int b) {
        // Same precondition as above: b must be at least a - 1.
        List<Float> retList = new ArrayList<Float>(b - a + 1);
        for (int i = a; i <= b; i++) {
            retList.add((float) i);
        }
        return retList;
    }

    /**
     * Joins an iterable of Strings, skipping empty ones.
     * @param strings The Strings to join
     * @param delimiter The delimiter to use
     * @return The joined String
     */
    public static String join(Iterable<String> strings, String delimiter) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String s : strings) {
            // Empty strings are skipped before the delimiter is chosen, so no delimiters are
            // doubled. For example "a", "" and "b" joined with "," give "a,b". A null element
            // throws at isEmpty.
            if (!s.isEmpty()) {
                if (first) {
                    sb.append(s);
                    first = false;
                } else {
                    sb.append(delimiter).append(s);
                }
            }
        }
        return sb.toString();
    }


    /**
     * Checks if the spinners selected value onItemSelected with a NoSelectionAdapter
     * has >=1 position as a unselected item is at 0
     *
     * @return true for valid choosing
     */
    public static boolean isValidSelection(Spinner spinner) {
        SpinnerAdapter adapter = spinner.getAdapter();
        // Without an adapter the result is false. Adapters other than NoSelectionAdapter accept
        // any position.
        return adapter != null && (!(adapter instanceof NoSelectionAdapter) || spinner.getSelectedItemPosition() != 0);
    }

}
