/*
 * Styles a radio button with a bundled font file picked from its XML textStyle and stores that
 * style. It also listens to its own check changes so that the same file is set again on each
 * change.
 */
package com.selrovel.android.occ.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.selrovel.android.occ.util.FontUtils;

public class RadioButtonBrandon extends RadioButton implements CompoundButton.OnCheckedChangeListener {

    /**
     * Copy of the textStyle read in the constructor. It stays 0 in the layout editor preview,
     * where the block that sets it is skipped.
     */
    private int textStyle;

    public RadioButtonBrandon(Context context) {
        this(context, null);
    }

    public RadioButtonBrandon(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            int style = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0) : 0;
            textStyle = style;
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
            // A CompoundButton holds only one such listener. A later setOnCheckedChangeListener
            // call from outside replaces this one, and the typeface is then no longer set again on
            // check changes.
            setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every check change sets the file again that was chosen from textStyle.
        setTypeface(FontUtils.getFont(getContext(), textStyle == Typeface.BOLD ? "BrandonText_bold.otf" : "BrandonText_regular.otf"));
    }
}
