/*
 * Puts a text view in a single bundled italic font file at construction. The textStyle attribute
 * is read and switched on, but both branches load that same file.
 */
package com.selrovel.android.occ.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrovel.android.occ.util.FontUtils;

public class TextViewBrandonGrotesque extends TextView {

    public TextViewBrandonGrotesque(Context context) {
        this(context, null);
    }

    public TextViewBrandonGrotesque(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview no file is loaded and the default typeface remains.
        if (!isInEditMode()) {
            int style = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0) : 0;
            switch (style){
                case Typeface.ITALIC:
                    setTypeface(FontUtils.getFont(context, "Brandon_reg_it.otf"));
                    break;
                default:
                    setTypeface(FontUtils.getFont(context, "Brandon_reg_it.otf"));
                    break;
            }
        }
    }
}
