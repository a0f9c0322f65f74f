/*
 * Holds a single Bitmap in a static field shared process-wide.
 */
package com.selrovel.android.occ.util;

import android.graphics.Bitmap;

public class StaticImageHolder {
    public static Bitmap bitmap;
}
