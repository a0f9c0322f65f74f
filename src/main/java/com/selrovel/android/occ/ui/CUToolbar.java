/*
 * Toolbar that shows its title, subtitle and one action button in child views it looks up by id
 * and caches on first use, instead of the built-in title views. Callers switch the navigation icon
 * between a back arrow and a menu icon, and show or hide the toolbar button with its text and
 * click handler.
 */
package com.selrovel.android.occ.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.util.KeyboardUtils;

public class CUToolbar extends Toolbar {

    protected TextView mTitle;
    protected TextView mSubTitle;
    protected Button mToolbarButton;

    /**
     * Adds no methods to OnClickListener; it only types the listeners passed to displayBackIcon
     * and displayHamburgerIcon.
     */
    public interface OnNavigationIconClickedListener extends OnClickListener {
    }

    public interface CUToolbarHolder {
        CUToolbar getToolbar();
    }

    public CUToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CUToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls the superclass directly so the built-in title text is cleared; the overridden
        // setTitle would write into the custom title view instead.
        super.setTitle("");
    }

    public CUToolbar(Context context) {
        super(context);
    }

    /**
     * Looks the view up among this toolbar's children once and reuses the cached reference
     * afterwards; the subtitle and button getters follow the same pattern.
     */
    protected TextView getTitleView() {
        if (mTitle == null) {
            mTitle = (TextView) findViewById(R.id.toolbarTitle);
        }
        return mTitle;
    }

    protected TextView getSubTitleView() {
        if (mSubTitle == null) {
            mSubTitle = (TextView) findViewById(R.id.toolbarSubTitle);
        }
        return mSubTitle;
    }

    public Button getToolbarButton() {
        if (mToolbarButton == null) {
            mToolbarButton = (Button) findViewById(R.id.toolbarButton);
        }
        return mToolbarButton;
    }

    @Override
    public void setTitle(int resId) {
        getTitleView().setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        getTitleView().setText(title);
    }

    @Override
    public void setSubtitle(int resId) {
        // Resolves the string and routes through the CharSequence overload so the empty-text
        // hiding rule applies here too.
        setSubtitle(getResources().getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        TextView subTitleView = getSubTitleView();
        // An empty subtitle hides the view so it takes no space; any non-empty text makes it
        // visible again.
        if (subtitle.toString().isEmpty()) {
            subTitleView.setVisibility(View.GONE);
        } else {
            subTitleView.setVisibility(View.VISIBLE);
        }
        subTitleView.setText(subtitle);
    }

    public void displayBackIcon(OnNavigationIconClickedListener onBackClickedListener) {
        setNavigationIcon(R.drawable.toolbar_back_dark);
        setNavigationOnClickListener(onBackClickedListener);
    }

    public void displayBackIcon(final FragmentActivity activity) {
        setNavigationIcon(R.drawable.toolbar_back_dark);
        setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first, then pops one fragment if the back stack has entries,
                // otherwise leaves it to the activity's own back handling.
                KeyboardUtils.hideKeyboard(activity);
                if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    activity.getSupportFragmentManager().popBackStack();
                } else {
                    activity.onBackPressed();
                }
            }
        });
    }

    public void displayHamburgerIcon(OnNavigationIconClickedListener onHamburgerClickedListener) {
        setNavigationIcon(R.drawable.ic_action_menu);
        setNavigationOnClickListener(onHamburgerClickedListener);
    }

    /**
     * Keeps whatever click listener was set earlier; the two-argument form replaces it.
     */
    public void showButton(String text) {
        getToolbarButton().setVisibility(View.VISIBLE);
        getToolbarButton().setText(text);
    }

    public void showButton(String text, OnClickListener l) {
        showButton(text);
        getToolbarButton().setOnClickListener(l);
    }

    public void hideButton() {
        getToolbarButton().setVisibility(View.GONE);
        // Clears the text and listener too, so a later showButton(text) without a listener does
        // not revive the old handler.
        getToolbarButton().setText("");
        getToolbarButton().setOnClickListener(null);
    }
}
