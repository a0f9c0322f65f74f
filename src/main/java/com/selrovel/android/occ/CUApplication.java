package com.selrovel.android.occ;

import android.app.Application;

import de.torralix.occ.Api;

/**
 * The app's Application: sets up the SDK with the application context before the first activity
 * starts, and holds state that lasts as long as the process.
 */
public class CUApplication extends Application {

    /**
     * Whether the "GPS is off" alert may still be shown. ResultsFragment shows it at most once and
     * then sets this to false, so it comes back only with a new process.
     */
    public static boolean showGPSAlert_oncePerSession = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // The SDK reads its base URL and the stored session through this context; every
        // Api.getInstance() call after this uses them.
        Api.getInstance().init(this);
    }
}
