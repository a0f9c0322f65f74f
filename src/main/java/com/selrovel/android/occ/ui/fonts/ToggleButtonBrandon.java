/*
 * Gives a toggle button a bundled font file at construction: the bold file when textStyle is bold,
 * and the regular file for any other or absent value.
 */
package com.selrovel.android.occ.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.selrovel.android.occ.util.FontUtils;

public class ToggleButtonBrandon extends ToggleButton {

    public ToggleButtonBrandon(Context context) {
        this(context, null);
    }

    public ToggleButtonBrandon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // isInEditMode is true in the layout editor preview, and there the typeface is left alone.
        if (!isInEditMode()) {
            int style = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0) : 0;
            switch (style){
                case Typeface.NORMAL:
                    setTypeface(FontUtils.getFont(context, "BrandonText_regular.otf"));
                    break;
                case Typeface.BOLD:
                    setTypeface(FontUtils.getFont(context, "BrandonText_bold.otf"));
                    break;
                // Italic (2) and bold|italic (3) end here.
                default:
                    setTypeface(FontUtils.getFont(context, "BrandonText_regular.otf"));
                    break;
            }
        }
    }
}
