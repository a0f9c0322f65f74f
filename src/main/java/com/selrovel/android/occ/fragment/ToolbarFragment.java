package com.selrovel.android.occ.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.ui.CUToolbar;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.KeyboardUtils;

/**
 * Base of the screens with a toolbar: a title, an optional button and an exit button.
 *
 * In an activity that holds a CUToolbar (CUToolbar.CUToolbarHolder, i.e. MainActivity) the screen
 * uses that toolbar, and a toolbar in the screen's own layout (id toolbar) is hidden. In any
 * other activity (SettingsActivity, AuthActivity) the screen uses the toolbar in its own layout:
 * the views toolbarTitle, toolbarButton and toolbarExit inside it.
 */
public class ToolbarFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isUsingOwnToolbar()) {
            // The exit button ends up in onClick. Subclasses may set their own listener after
            // this.
            View toolbarExit = view.findViewById(R.id.toolbarExit);
            if (toolbarExit != null) {
                toolbarExit.setOnClickListener(this);
            }
        } else {
            View ownToolbar = view.findViewById(R.id.toolbar);
            if (ownToolbar != null) {
                ownToolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True unless the hosting activity offers its CUToolbar. Before the fragment is attached
     * there is no activity, and the own toolbar is assumed.
     */
    public boolean isUsingOwnToolbar() {
        return !(getActivity() instanceof CUToolbar.CUToolbarHolder);
    }

    /**
     * The toolbar this screen shows: the one in its own layout, or the activity's CUToolbar. Null
     * while the own layout has no toolbar or the view does not exist yet.
     */
    public View getToolbar() {
        if (!isUsingOwnToolbar()) {
            return ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar();
        }
        return getView() == null ? null : getView().findViewById(R.id.toolbar);
    }

    /**
     * Writes the title into the own toolbar's toolbarTitle or into the activity's CUToolbar. Does
     * nothing while neither exists, e.g. when an answer arrives after the view is gone.
     */
    public void setToolbarTitle(String title) {
        if (!isUsingOwnToolbar()) {
            CUToolbar toolbar = ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar();
            if (toolbar != null) {
                toolbar.setTitle(title);
            }
            return;
        }
        if (getView() != null) {
            TextView toolbarTitle = (TextView) getView().findViewById(R.id.toolbarTitle);
            if (toolbarTitle != null) {
                toolbarTitle.setText(title);
            }
        }
    }

    /**
     * Shows the toolbar button with this text and click listener; a null text hides the button.
     * With its own toolbar the button is looked up in the given view (the fragment's root view).
     */
    public void setToolbarButton(String text, View.OnClickListener listener, View view) {
        if (!isUsingOwnToolbar()) {
            CUToolbar toolbar = ((CUToolbar.CUToolbarHolder) getActivity()).getToolbar();
            if (text == null) {
                toolbar.hideButton();
            } else {
                toolbar.showButton(text, listener);
            }
            return;
        }
        if (view == null) {
            return;
        }
        Button toolbarButton = (Button) view.findViewById(R.id.toolbarButton);
        if (toolbarButton == null) {
            return;
        }
        if (text == null) {
            toolbarButton.setVisibility(View.GONE);
            toolbarButton.setOnClickListener(null);
        } else {
            toolbarButton.setVisibility(View.VISIBLE);
            toolbarButton.setText(text);
            toolbarButton.setOnClickListener(listener);
        }
    }

    /**
     * Leaves the screen: hides the keyboard, then goes back one step in the activity's fragment
     * back stack, or, with an empty back stack, hands over to the activity's back handling.
     * Subclasses that report a result do so first and then call this.
     */
    public void onToolbarExitClicked() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        KeyboardUtils.hideKeyboard(activity);
        // A back handler that a screen registered for itself ends with the screen; otherwise the
        // back key would keep going to a screen that is no longer shown.
        if (activity instanceof FragmentActivity_Interface) {
            ((FragmentActivity_Interface) activity).removeOnBackPressedListener();
        }
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * Handles the toolbar's own views. Subclasses handle their views and pass every click on to
     * this.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbarExit) {
            onToolbarExitClicked();
        }
    }
}
