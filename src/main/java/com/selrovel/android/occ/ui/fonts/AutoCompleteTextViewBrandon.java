/*
 * Gives an auto-complete text field one of two bundled font files, chosen once at construction
 * from the XML textStyle attribute: bold gets the bold file, and anything else gets the regular
 * one.
 */
package com.selrovel.android.occ.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.selrovel.android.occ.util.FontUtils;

public class AutoCompleteTextViewBrandon extends AutoCompleteTextView {

    public AutoCompleteTextViewBrandon(Context context) {
        this(context, null);
    }

    public AutoCompleteTextViewBrandon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, where the default typeface stays.
        if (!isInEditMode()) {
            int style = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0) : 0;
            switch (style){
                case Typeface.NORMAL:
                    setTypeface(FontUtils.getFont(context, "BrandonText_regular.otf"));
                    break;
                case Typeface.BOLD:
                    setTypeface(FontUtils.getFont(context, "BrandonText_bold.otf"));
                    break;
                // Italic (2) and bold|italic (3) are handled here and also get the regular file.
                default:
                    setTypeface(FontUtils.getFont(context, "BrandonText_regular.otf"));
                    break;
            }
        }
    }
}
