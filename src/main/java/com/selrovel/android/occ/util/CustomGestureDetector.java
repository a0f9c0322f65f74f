package com.selrovel.android.occ.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Closes the activity on a horizontal swipe from right to left, the way the menu slid in. The
 * activity's own back handling runs, so its exit animation plays too.
 */
public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private final Activity activity;

    public CustomGestureDetector(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling can arrive without a start event when the down was consumed elsewhere.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e1.getX() - e2.getX();
        // Mostly vertical movements are scrolls, not swipes.
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
            return false;
        }
        if (dx > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            activity.onBackPressed();
            return true;
        }
        return false;
    }
}
