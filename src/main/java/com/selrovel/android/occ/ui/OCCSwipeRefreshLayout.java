package com.selrovel.android.occ.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh layout, used in layouts by this name.
 */
public class OCCSwipeRefreshLayout extends SwipeRefreshLayout {

    public OCCSwipeRefreshLayout(Context context) {
        super(context);
    }

    public OCCSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
