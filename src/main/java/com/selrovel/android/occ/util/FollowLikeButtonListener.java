/*
 * Reacts to a car's toolbar menu. The favorite item passes the car and the refresh layout to
 * CarFollowUtil.requestFollowCar. The share item opens a three-choice dialog that dispatches to
 * the AndroidApiUtils share helpers. The fragment supplies both the dialog's context and the
 * activity passed to those helpers.
 */
package com.selrovel.android.occ.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.selrovel.android.occ.R;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;

/**
 * Handles clicks of the 'like/follow' and 'share' toolbar items of a car.
 */
public class FollowLikeButtonListener implements Toolbar.OnMenuItemClickListener {
    private Car mCar;
    private SwipeRefreshLayout pullToRefreshLayout;
    private Fragment fragment;

    /**
     * car may be null, in which case both menu actions do nothing.
     */
    public FollowLikeButtonListener(final Fragment fragment, final Car car, SwipeRefreshLayout listener) {
        this.fragment = fragment;
        this.mCar = car;
        pullToRefreshLayout = listener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Both handled items return true even when no car is set, so the click counts as consumed.
        // Any other item returns false and is left to other handlers.
        switch(item.getItemId()) {
            case R.id.favorite_car:
                if (mCar != null) {
                    CarFollowUtil.requestFollowCar(fragment, mCar, pullToRefreshLayout);
                }
                return true;
            case R.id.share_car:
                if (mCar != null) {
                    // The array positions are the which values tested in the click handler below,
                    // so reordering these labels requires reordering those cases.
                    CharSequence[] items = new CharSequence[3];
                    items[0] = "Email";
                    items[1] = "Facebook";
                    items[2] = "mehr";
                    AlertDialog.Builder builderItem = new AlertDialog.Builder(fragment.getContext());
                    builderItem.setTitle("Teilen")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // When no user is logged in, the mail is composed with
                                            // a null sender name.
                                            if (Api.getInstance().getCurrentUser() != null) {
                                                AndroidApiUtils.composeCarShareMail(fragment.getActivity(), Api.getInstance().getCurrentUser().name, mCar);
                                            } else {
                                                AndroidApiUtils.composeCarShareMail(fragment.getActivity(), null, mCar);
                                            }
                                        break;
                                        case 1:
                                            AndroidApiUtils.composeCarShareFB(fragment.getActivity(), mCar);
                                            break;
                                        case 2:
                                            AndroidApiUtils.composeCarShareOverIntent(fragment.getActivity(), mCar);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                    AlertDialog alert = builderItem.create();
                    alert.show();
                }
                return true;
        }
        return false;
    }
}
