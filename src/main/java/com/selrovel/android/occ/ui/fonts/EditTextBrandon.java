/*
 * Makes an editable text field use a bundled font file chosen from its XML textStyle: the bold
 * file for bold and the regular file otherwise. The choice is applied only in the constructor.
 */
package com.selrovel.android.occ.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selrovel.android.occ.util.FontUtils;

public class EditTextBrandon extends EditText {

    public EditTextBrandon(Context context) {
        this(context, null);
    }

    public EditTextBrandon(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // Without attributes, as from the one-argument constructor, the style is 0 and the
            // regular file is used.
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
