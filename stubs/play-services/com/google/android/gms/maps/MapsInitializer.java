// Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer. The stand-in map needs no
// setup (BitmapDescriptorFactory and CameraUpdateFactory work at once), so this only reports success.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return ConnectionResult.SUCCESS;
    }
}
