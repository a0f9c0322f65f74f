/*
 * Loads a bundled font file into a check box when it is built: the bold file for textStyle bold,
 * and the regular file for every other value, including a missing attribute.
 */
package com.selrovel.android.occ.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.selrovel.android.occ.util.FontUtils;

public class CheckBoxBrandon extends CheckBox {

    public CheckBoxBrandon(Context context) {
        this(context, null);
    }

    public CheckBoxBrandon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview nothing is set and the default typeface shows.
        if (!isInEditMode()) {
            int style = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0) : 0;
            switch (style){
                case Typeface.NORMAL:
                    setTypeface(FontUtils.getFont(context, "BrandonText_regular.otf"));
                    break;
                case Typeface.BOLD:
                    setTypeface(FontUtils.getFont(context, "BrandonText_bold.otf"));
                    break;
                // For example, textStyle "italic" reads as 2 and ends here with the regular file.
                default:
                    setTypeface(FontUtils.getFont(context, "BrandonText_regular.otf"));
                    break;
            }
        }
    }
}
