/*
 * Bottom bar holding up to three action buttons separated by dividers. A caller picks how many to
 * show with showOneButton, showTwoButtons or showThreeButtons, passing ActionButton descriptions
 * that applyStyle turns into text, colours and optional side icons, plus one shared click
 * listener; the bar then slides up to a fixed height. hide collapses the bar and all buttons,
 * while enable and disable toggle all three buttons together. The ActionButton last applied to
 * each slot is kept so callers can read it back.
 */
package com.selrovel.android.occ.ui;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.util.AnimationUtils;

public class ThreeActionButtonsBar extends RelativeLayout {

    protected Button btnAction1, btnAction2, btnAction3;
    protected View divider1, divider2;
    /**
     * Last style applied to each slot; set only by the show methods and not cleared by hide.
     */
    protected ActionButton styleButton1, styleButton2, styleButton3;

    public ThreeActionButtonsBar(Context context) {
        this(context, null);
    }

    public ThreeActionButtonsBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        // Inflates the buttons straight into this layout, so the findViewById calls below find
        // them as children.
        li.inflate(R.layout.three_action_buttons, this, true);

        btnAction1 = (Button) findViewById(R.id.btnAction1);
        btnAction2 = (Button) findViewById(R.id.btnAction2);
        btnAction3 = (Button) findViewById(R.id.btnAction3);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);

        // Starts collapsed with every button hidden until a show method is called.
        hide(false);
    }

    /**
     * Returns the style last shown in slot one, or null if no show method has run yet.
     */
    public ActionButton getButton1() {
        return styleButton1;
    }

    public ActionButton getButton2() {
        return styleButton2;
    }

    public ActionButton getButton3() {
        return styleButton3;
    }

    public void hide(boolean animated) {
        if (animated) {
            // Passes the current height and GONE to AnimationUtils.slideDownView; the buttons
            // below are hidden straight away in either branch.
            AnimationUtils.slideDownView(this, this.getHeight(), View.GONE);
        } else {
            this.setVisibility(View.GONE);
        }

        btnAction1.setVisibility(View.GONE);
        btnAction2.setVisibility(View.GONE);
        btnAction3.setVisibility(View.GONE);

        divider1.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
    }

    /**
     * Affects all three buttons whether visible or not.
     */
    public void disable() {
        btnAction1.setEnabled(false);
        btnAction2.setEnabled(false);
        btnAction3.setEnabled(false);
    }

    public void enable() {
        btnAction1.setEnabled(true);
        btnAction2.setEnabled(true);
        btnAction3.setEnabled(true);
    }

    public void showOneButton(ActionButton button1, final View.OnClickListener onClickListener) {

        applyStyle(btnAction1, button1);
        styleButton1 = button1;
        // The bar's single click listener; with several buttons it tells them apart by the View
        // passed to onClick.
        btnAction1.setOnClickListener(onClickListener);

        btnAction1.setVisibility(View.VISIBLE);
        btnAction2.setVisibility(View.GONE);
        btnAction3.setVisibility(View.GONE);

        // Only one button, so neither divider shows.
        divider1.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);

        // Bar height comes from a dimension resource rather than measured content, and is handed
        // to the slide-up animation.
        int height = getResources().getDimensionPixelSize(R.dimen.threeActionButtonsHeight);
        AnimationUtils.slideUpView(this, height).start();
    }

    public void showTwoButtons(ActionButton button1, ActionButton button2, final View.OnClickListener onClickListener) {

        applyStyle(btnAction1, button1);
        styleButton1 = button1;
        btnAction1.setOnClickListener(onClickListener);

        applyStyle(btnAction2, button2);
        styleButton2 = button2;
        btnAction2.setOnClickListener(onClickListener);

        btnAction1.setVisibility(View.VISIBLE);
        btnAction2.setVisibility(View.VISIBLE);
        btnAction3.setVisibility(View.GONE);

        // divider1 separates buttons one and two; divider2 stays hidden until a third button is
        // shown.
        divider1.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.GONE);

        int height = getResources().getDimensionPixelSize(R.dimen.threeActionButtonsHeight);
        AnimationUtils.slideUpView(this, height).start();
    }

    public void showThreeButtons(ActionButton button1, ActionButton button2, ActionButton button3,
            final View.OnClickListener onClickListener) {

        applyStyle(btnAction1, button1);
        styleButton1 = button1;
        btnAction1.setOnClickListener(onClickListener);

        applyStyle(btnAction2, button2);
        styleButton2 = button2;
        btnAction2.setOnClickListener(onClickListener);

        applyStyle(btnAction3, button3);
        styleButton3 = button3;
        btnAction3.setOnClickListener(onClickListener);

        btnAction1.setVisibility(View.VISIBLE);
        btnAction2.setVisibility(View.VISIBLE);
        btnAction3.setVisibility(View.VISIBLE);

        divider1.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);

        int height = getResources().getDimensionPixelSize(R.dimen.threeActionButtonsHeight);
        AnimationUtils.slideUpView(this, height).start();
    }

    /**
     * Resolves the colour resource ids each time it is applied. The drawable branches cover both
     * sides, left only, right only and none; the last clears icons left on this reused Button by
     * an earlier style.
     */
    private void applyStyle(Button button, ActionButton styleInfo) {
        button.setText(styleInfo.text);
        button.setTextColor(getResources().getColor(styleInfo.textColorRes));
        button.setBackgroundColor(getResources().getColor(styleInfo.backgroundColorRes));
        if (styleInfo.drawableLeft != null && styleInfo.drawableRight != null) {
            button.setCompoundDrawablesWithIntrinsicBounds(styleInfo.drawableLeft.get(), null, styleInfo.drawableRight.get(), null);
        } else if (styleInfo.drawableLeft != null) {
            button.setCompoundDrawablesWithIntrinsicBounds(styleInfo.drawableLeft.get(), null, null, null);
        } else if (styleInfo.drawableRight != null) {
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, styleInfo.drawableRight.get(), null);
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Data class representing the style of an action button. Implements #equals to compare properties instead of pointers.
     */
    public static class ActionButton {

        private final CharSequence text;
        private final int textColorRes;
        private final int backgroundColorRes;
        /**
         * Either drawable may be null, meaning no icon on that side.
         */
        private final TintedDrawable drawableLeft;
        private final TintedDrawable drawableRight;

        public ActionButton(CharSequence text, @ColorRes int textColorRes, @ColorRes int backgroundColorRes, TintedDrawable drawableLeft, TintedDrawable drawableRight) {
            this.text = text;
            this.textColorRes = textColorRes;
            this.backgroundColorRes = backgroundColorRes;
            this.drawableLeft = drawableLeft;
            this.drawableRight = drawableRight;
        }

        @Override
        public boolean equals(Object other) {
            // Compares text and both colour ids only; the drawables take no part, so two buttons
            // differing only in icons count as equal.
            if (other instanceof ActionButton) {
                ActionButton otherButton = (ActionButton) other;
                return otherButton.text.equals(text) && otherButton.textColorRes == textColorRes
                    && otherButton.backgroundColorRes == backgroundColorRes;
            }
            return false;
        }
    }
}
