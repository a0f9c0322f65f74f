/*
 * Builds a dialog window that spans the full display width and height and is anchored to the top
 * edge. The theme passed in is used both as the dialog style and as the window animation style.
 */
package com.selrovel.android.occ.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.StyleRes;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.selrovel.android.occ.R;

public class FullscreenDialog extends Dialog {

    public FullscreenDialog(Context context) {
        this(context, R.style.FullscreenDialogTheme);
    }

    public FullscreenDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point dim = new Point();
        display.getSize(dim);

        WindowManager.LayoutParams wlp = getWindow().getAttributes();

        wlp.y = 0;
        // Because y is 0, the height equals the display height. For example, a 1920 px tall
        // display gives 1920.
        wlp.height = dim.y - wlp.y;
        // The style resource id doubles as the window animation resource.
        wlp.windowAnimations = themeResId;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.TOP;

        getWindow().setAttributes(wlp);
    }
}
