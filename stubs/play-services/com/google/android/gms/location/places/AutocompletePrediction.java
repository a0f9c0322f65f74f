// Stand-in for Google Places' com.google.android.gms.location.places.AutocompletePrediction: one place
// suggested for a query. Its texts come with the given style applied to each part that matches the
// query (case-insensitive); a null style gives the plain text.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
    private final Place place;
    private final String query;

    AutocompletePrediction(Place place, String query) {
        this.place = place;
        this.query = query;
    }

    public String getPlaceId() {
        return place.getId();
    }

    /** The full text: the place's address, or its name when it has no address. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        CharSequence text = place.getAddress().length() > 0 ? place.getAddress() : place.getName();
        return styled(text.toString(), matchStyle);
    }

    private CharSequence styled(String text, CharacterStyle style) {
        if (style == null || query.isEmpty()) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String haystack = text.toLowerCase(Locale.GERMANY);
        String needle = query.toLowerCase(Locale.GERMANY);
        for (int at = haystack.indexOf(needle); at >= 0; at = haystack.indexOf(needle, at + needle.length())) {
            spannable.setSpan(CharacterStyle.wrap(style), at, at + needle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
