package com.selrovel.android.occ.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells a listener when the soft keyboard opens or closes. The window resizes
 * the layout when the keyboard appears (adjustResize), so a clear drop of the height means shown
 * and a clear rise means hidden.
 */
public class ResizeRelativeLayout extends RelativeLayout {

    /**
     * Height changes smaller than this share of the old height are not taken for the keyboard.
     */
    private static final float KEYBOARD_MIN_SHARE = 0.15f;

    public interface OnSoftKeyboardListener {
        void onShown();

        void onHidden();
    }

    private OnSoftKeyboardListener onSoftKeyboardListener;

    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        this.onSoftKeyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) and width changes (rotation) are no keyboard events.
        if (onSoftKeyboardListener == null || oldh == 0 || w != oldw) {
            return;
        }
        int threshold = (int) (oldh * KEYBOARD_MIN_SHARE);
        if (oldh - h > threshold) {
            onSoftKeyboardListener.onShown();
        } else if (h - oldh > threshold) {
            onSoftKeyboardListener.onHidden();
        }
    }
}
