/*
 * Sets a button's typeface to a bundled font file picked from the textStyle attribute in its XML.
 * This happens once, when the view is built, so later style changes are not followed.
 */
package com.selrovel.android.occ.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.selrovel.android.occ.util.FontUtils;

public class ButtonBrandon extends Button {

    public ButtonBrandon(Context context) {
        this(context, null);
    }

    public ButtonBrandon(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // Reads textStyle from the Android namespace. Buttons created in code have no
            // attributes and get 0, the normal style.
            int style = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0) : 0;
            switch (style){
                case Typeface.NORMAL:
                    setTypeface(FontUtils.getFont(context, "BrandonText_regular.otf"));
                    break;
                case Typeface.BOLD:
                    setTypeface(FontUtils.getFont(context, "BrandonText_bold.otf"));
                    break;
                // Italic values land here.
                default:
                    setTypeface(FontUtils.getFont(context, "BrandonText_regular.otf"));
                    break;
            }
        }
    }
}
