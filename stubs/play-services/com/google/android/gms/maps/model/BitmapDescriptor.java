// Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: a marker image, either
// a bitmap or the default pin in a given hue. The stand-in map draws it with toDrawable().
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class BitmapDescriptor {
    private static final int DEFAULT_MARKER_SIZE_DP = 24;

    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    public Drawable toDrawable(Context context) {
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        GradientDrawable pin = new GradientDrawable();
        pin.setShape(GradientDrawable.OVAL);
        pin.setColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
        int size = Math.round(DEFAULT_MARKER_SIZE_DP * context.getResources().getDisplayMetrics().density);
        pin.setSize(size, size);
        return pin;
    }
}
