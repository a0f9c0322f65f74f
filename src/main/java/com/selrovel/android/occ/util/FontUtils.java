/*
 * Loads typefaces from the app's asset files by file name and caches them, so repeated requests
 * for the same font reuse one Typeface.
 */
package com.selrovel.android.occ.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Map;
import java.util.WeakHashMap;

public class FontUtils {

    public static final String BRANDONTEXT_REGULAR = "BrandonText_regular.otf";
    public static final String BRANDONTEXT_BOLD = "BrandonText_bold.otf";
    public static final String BRANDONGROTESQUE_ITALIC = "Brandon_reg_it.otf";

    /**
     * Weakly keyed: an entry can vanish once its key string is unreachable, and getFont then loads
     * the asset again.
     */
    private static Map<String, Typeface> fontCache = new WeakHashMap<>();

    public static Typeface getFont(Context ctx, String fontName) {
        Typeface tf = fontCache.get(fontName);
        if (tf == null) {
            tf = Typeface.createFromAsset(ctx.getAssets(), fontName);
            fontCache.put(fontName, tf);
        }
        return tf;
    }
}
