package com.selrovel.android.occ.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages of TouchImageViews. While two fingers are down the pager leaves the gesture
 * to the image, so a pinch zooms instead of turning the page. A zoomed image that can still pan
 * sideways keeps the swipe, because ViewPager asks the page's canScrollHorizontally first.
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
