// Stand-in for the Adjust SDK's com.adjust.sdk.Adjust. Nothing is sent to an attribution service:
// every tracked event is kept, in order, and logged with android.util.Log (tag "Adjust", level INFO,
// "trackEvent: <event token>"), so a run can read the events sent.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final List<AdjustEvent> trackedEvents = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    private Adjust() {
    }

    public static void trackEvent(AdjustEvent event) {
        if (event == null || event.getEventToken() == null || event.getEventToken().isEmpty()) {
            Log.e(TAG, "trackEvent: event without token ignored");
            return;
        }
        trackedEvents.add(event);
        Log.i(TAG, "trackEvent: " + event.getEventToken());
    }
}
