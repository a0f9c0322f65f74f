package com.selrovel.android.occ.util;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Calendar helpers that compare by day only.
 */
public class CalendarUtils {

    private CalendarUtils() {
    }

    /**
     * True when the list holds a calendar on the same day as the given one; the time of day is
     * ignored. A null list holds nothing.
     */
    public static boolean containsCalendar(List<Calendar> calendars, Calendar calendar) {
        if (calendars == null || calendar == null) {
            return false;
        }
        TimeIgnoringComparator comparator = new TimeIgnoringComparator();
        for (Calendar c : calendars) {
            if (c != null && comparator.compare(c, calendar) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders calendars by year, month and day only. Each calendar's fields are read in its own
     * time zone.
     */
    public static class TimeIgnoringComparator implements Comparator<Calendar> {
        @Override
        public int compare(Calendar c1, Calendar c2) {
            if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
                return c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
            }
            if (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)) {
                return c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);
            }
            return c1.get(Calendar.DAY_OF_MONTH) - c2.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Orders dates by their day in the default time zone, ignoring the time of day.
     */
    public static class TimeIgnoringDateComparator implements Comparator<Date> {
        private final TimeIgnoringComparator comparator = new TimeIgnoringComparator();

        @Override
        public int compare(Date d1, Date d2) {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d1);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(d2);
            return comparator.compare(c1, c2);
        }
    }
}
