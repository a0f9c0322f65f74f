package com.selrovel.android.occ.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.List;

/**
 * Form handling utilities.
 */
public class FormUtils {

    /**
     * Position 0 is the "no selection" entry, so the search starts at 1. A null member or no match
     * selects 0. The spinner must have an adapter.
     */
    public static void bindUISpinnerOptional(Object objectMember, Spinner spinner) {
        if (objectMember != null) {
            for (int i = 1; i < spinner.getAdapter().getCount(); i++) {
                Object itemClass = spinner.getAdapter().getItem(i);
                if (itemClass != null && itemClass.equals(objectMember)) {
                    spinner.setSelection(i);
                    return;
                }
            }
            spinner.setSelection(0);
        } else {
            spinner.setSelection(0);
        }
    }

    public static void bindUISwitch(@Nullable Boolean value, Switch uiSwitch) {
        // A null value leaves the switch as it is.
        if (value != null) {
            uiSwitch.setChecked(value);
        }
    }

    public static void bindRatingStars(@Nullable Float value, @NonNull RatingBar ratingBar) {
        // The stored value is shifted up by one before rounding, so 2.4 gives 3 stars. Null gives
        // 0.
        int rating = value == null ? 0 : Math.round(value + 1);
        ratingBar.setRating(rating);
    }

    /**
     * Checks whether a field is contained in the list of frozen fields.
     *
     * @param list Fields to be frozen
     * @param member Member candidate
     * @return Member is frozen or not
     */
    public static boolean isFieldFrozen(@Nullable List<String> list, @NonNull String member) {
        return list != null && list.contains(member);
    }
}
