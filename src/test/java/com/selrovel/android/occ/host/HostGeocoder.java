/*
 * Robolectric shadow that stands in for Android's Geocoder, answering from a static list of
 * addresses added with know() and emptied by forget(). A name lookup returns every known address
 * whose first address line contains all the words of the name, in the order they were added and
 * capped at maxResults. A position lookup returns at most the single nearest address within
 * REACH_METRES. The listener variants call the list-returning ones and answer on the calling
 * thread before they return. The list is static, so it persists across Geocoder instances until
 * forget() clears it.
 */
package com.selrovel.android.occ.host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The host's part: the device's geocoding service behind Android's Geocoder. It knows the addresses the host
 * taught it ({@link Host#address}); a name finds the addresses whose line holds all its words, a position finds
 * the nearest address within {@link #REACH_METRES}. Forgotten when the host starts the app anew.
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    /**
     * Search radius in metres: an address farther away than this is never returned by a position
     * lookup, even if it is the only one known.
     */
    static final double REACH_METRES = 300;

    /**
     * Static, so every Geocoder instance sees the same list; the order of know() calls is the
     * order name lookups return their matches.
     */
    private static final List<Address> KNOWN = new ArrayList<>();

    static void forget() {
        KNOWN.clear();
    }

    static void know(String street, String number, String postcode, String town, double lat, double lng) {
        Address address = new Address(Locale.GERMANY);
        address.setThoroughfare(street);
        address.setSubThoroughfare(number);
        address.setPostalCode(postcode);
        address.setLocality(town);
        address.setCountryName("Deutschland");
        address.setAddressLine(0, street + " " + number + ", " + postcode + " " + town);
        address.setLatitude(lat);
        address.setLongitude(lng);
        KNOWN.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address nearest = null;
        // Starting from the reach rather than from infinity makes it the cutoff; "<=" lets an
        // address exactly 300 m away count, and a later address at the same distance replaces an
        // earlier one.
        double best = REACH_METRES;
        for (Address address : KNOWN) {
            float[] metres = new float[1];
            Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), metres);
            if (metres[0] <= best) {
                best = metres[0];
                nearest = address;
            }
        }
        List<Address> found = new ArrayList<>();
        // One result at most, however large maxResults is; zero or negative maxResults gives an
        // empty list.
        if (nearest != null && maxResults > 0) {
            found.add(nearest);
        }
        return found;
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        Set<String> wanted = words(name);
        List<Address> found = new ArrayList<>();
        for (Address address : KNOWN) {
            // An empty or punctuation-only name matches nothing; word order and case don't matter,
            // so "10115 hauptstraße" matches "Hauptstraße 1, 10115 Berlin"; the loop goes on after
            // the cap but adds no more.
            if (!wanted.isEmpty() && words(address.getAddressLine(0)).containsAll(wanted) && found.size() < maxResults) {
                found.add(address);
            }
        }
        return found;
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocationName(name, maxResults));
    }

    private static Set<String> words(String text) {
        // A leading separator yields an empty first token, hence the removal below; repeated words
        // collapse in the set.
        Set<String> words = new HashSet<>(Arrays.asList(text.toLowerCase(Locale.GERMANY).split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }
}
