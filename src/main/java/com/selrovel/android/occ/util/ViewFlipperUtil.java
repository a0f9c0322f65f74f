package com.selrovel.android.occ.util;

import android.widget.ViewFlipper;

public class ViewFlipperUtil {
    /**
     * Indices out of range are wrapped by ViewFlipper rather than rejected.
     */
    public static void setDisplayedChildUnlessEqual(ViewFlipper vf, int displayedChild) {
        //Prevent setDisplayedChild to repeat animation when vf is already shown
        if (vf.getDisplayedChild() != displayedChild) {
            vf.setDisplayedChild(displayedChild);
        }
    }
}
