// Stand-in for Google Places' com.google.android.gms.location.places.Place: a named point. Its id is
// a "geo:" text that holds everything needed to find the place again (see Places).
package com.google.android.gms.location.places;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private static final String ID_PREFIX = "geo:";

    private final LatLng latLng;
    private final String name;
    private final String address;

    public Place(LatLng latLng, String name, String address) {
        this.latLng = latLng;
        this.name = name != null ? name : "";
        this.address = address != null ? address : "";
    }

    /** Reads back a place from its id, or returns null if the text is not a place id. */
    static Place fromId(String id) {
        if (id == null || !id.startsWith(ID_PREFIX)) {
            return null;
        }
        int query = id.indexOf('?');
        String[] coordinates = id.substring(ID_PREFIX.length(), query < 0 ? id.length() : query).split(",");
        if (coordinates.length != 2) {
            return null;
        }
        String name = null;
        String address = null;
        if (query >= 0) {
            for (String parameter : id.substring(query + 1).split("&")) {
                if (parameter.startsWith("name=")) {
                    name = Uri.decode(parameter.substring("name=".length()));
                } else if (parameter.startsWith("address=")) {
                    address = Uri.decode(parameter.substring("address=".length()));
                }
            }
        }
        try {
            return new Place(new LatLng(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1])),
                    name, address);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "geo:<lat>,<lng>?name=<name>&address=<address>", name and address URI-encoded. */
    public String getId() {
        return ID_PREFIX + latLng.latitude + "," + latLng.longitude
                + "?name=" + Uri.encode(name) + "&address=" + Uri.encode(address);
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String toString() {
        return "Place{" + name + ", " + address + ", " + latLng + "}";
    }
}
