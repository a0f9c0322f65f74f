/*
 * Draws a text view in a bundled font file selected from the XML textStyle when the view is
 * inflated. Bold maps to the bold file, and all other values map to the regular file.
 */
package com.selrovel.android.occ.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrovel.android.occ.util.FontUtils;

public class TextViewBrandon extends TextView {

    public TextViewBrandon(Context context) {
        this(context, null);
    }

    public TextViewBrandon(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // The value is the style flag set, so bold italic arrives as 3 and takes the default
            // branch.
            int style = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0) : 0;
            switch (style){
                case Typeface.NORMAL:
                    setTypeface(FontUtils.getFont(context, "BrandonText_regular.otf"));
                    break;
                case Typeface.BOLD:
                    setTypeface(FontUtils.getFont(context, "BrandonText_bold.otf"));
                    break;
                default:
                    setTypeface(FontUtils.getFont(context, "BrandonText_regular.otf"));
                    break;
            }
        }
    }
}
