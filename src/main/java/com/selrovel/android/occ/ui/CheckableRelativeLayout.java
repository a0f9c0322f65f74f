/*
 * Adds a checked flag to a RelativeLayout and reports it as the state_checked drawable state, so a
 * state-list background follows it. setChecked and toggle change the flag and call
 * refreshDrawableState, and the framework then calls onCreateDrawableState to build the state set.
 */
package com.selrovel.android.occ.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * RelativeLayout with a checked state, so a list or grid can mark it and a state-list background
 * can show it (state_checked).
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * Single-entry set that is merged in while checked; its one element is why
     * onCreateDrawableState asks for one extra slot.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked = false;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One slot beyond the caller's extra space is reserved for state_checked; without it
        // mergeDrawableStates would have no free slot to write into.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
