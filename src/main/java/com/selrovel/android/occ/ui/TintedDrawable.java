/*
 * Loads a drawable resource, recolours it with a colour resource, and hands out that one tinted
 * instance.
 */
package com.selrovel.android.occ.ui;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

public class TintedDrawable {

    private Drawable drawable;

    public TintedDrawable(Resources resources, @DrawableRes int drawableRes, @ColorRes int tintColorRes) {
        // mutate gives this instance its own state, so the filter does not spread to other
        // drawables from the same resource; SRC_IN keeps the icon's shape but paints it in the
        // tint.
        drawable = resources.getDrawable(drawableRes).mutate();
        drawable.setColorFilter(resources.getColor(tintColorRes), PorterDuff.Mode.SRC_IN);
    }

    public Drawable get() {
        return drawable;
    }
}
