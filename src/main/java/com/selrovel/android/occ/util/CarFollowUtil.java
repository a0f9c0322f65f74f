/*
 * Toggles whether the current user follows a car: the direction comes from the toolbar favorite
 * item's current title, the API follow or unfollow call is sent, and on success the car model, the
 * menu item and a toast are updated. The title doubles as state, so requestFollowCar only picks
 * the right direction if updateFavCarMenuItem has already set the title to match the car.
 */
package com.selrovel.android.occ.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.util.callbacks.CUCallback;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;

public class CarFollowUtil {

    public static void requestFollowCar(final Fragment fragment, final Car mCar, final SwipeRefreshLayout pullToRefreshLayout) {
        final MenuItem favCarItem = ((MainActivity) fragment.getActivity()).getToolbar().getMenu().findItem(R.id.favorite_car);
        // A title equal to the "add" text means the car is not followed yet, so this request
        // follows it; any other title unfollows.
        final boolean follow = favCarItem.getTitle().equals(fragment.getString(R.string.car_profile_favcar_action_add));

        final boolean followNow = follow;
        CUCallback<Void> callback = new CUCallback<Void>(fragment.getContext(), pullToRefreshLayout) {
            @Override
            public void success(Void aVoid) {
                Log.d(getClass().getSimpleName(), "success: followCar(" + followNow + ")");
                // The model is updated before the isAdded check, so the new state is kept even
                // when the fragment is already detached and its UI is skipped.
                mCar.followedByCurrentUser = followNow;
                if (!fragment.isAdded()) {
                    return;
                }
                updateFavCarMenuItem(fragment.getActivity(), followNow);
                if (followNow) {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.car_profile_favcar_action_add_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(fragment.getActivity(), fragment.getString(R.string.car_profile_favcar_action_remove_success), Toast.LENGTH_SHORT).show();
                }
            }
        };
        callback.beforeStart();
        if (follow) {
            Api.getInstance().followCar(fragment.getActivity(), mCar.nickUrl, callback);
        } else {
            Api.getInstance().unfollowCar(fragment.getActivity(), mCar.nickUrl, callback);
        }
    }

    public static void updateFavCarMenuItem(Activity activity, Boolean nowFollowing) {
        // A null state leaves the menu item untouched.
        if (nowFollowing != null) {
            MenuItem favCarMenuItem = ((MainActivity) activity).getToolbar().getMenu().findItem(R.id.favorite_car);
            if (favCarMenuItem != null) {
                if (nowFollowing) {
                    favCarMenuItem.setIcon(R.drawable.ic_favorite);
                    favCarMenuItem.setTitle(R.string.car_profile_favcar_action_remove);
                } else {
                    favCarMenuItem.setIcon(R.drawable.ic_favorite_border);
                    favCarMenuItem.setTitle(R.string.car_profile_favcar_action_add);
                }
            }
        }
    }
}
