// Stand-in for Google Places' com.google.android.gms.location.places.AutocompleteFilter. Android's
// Geocoder, which the stand-in asks, cannot filter by place type, so a filter changes nothing.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
