package com.selrovel.android.occ.util;

import com.selrovel.android.occ.CarHandler;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.fragment.ToolbarFragment;

import de.torralix.occ.Api;

public class CarProfileUtil {

    /**
     * sets up the toolbar for the car profile
     *
     * @param fragment   the car profile fragment
     * @param carHandler car handler holding all necessary information
     */
    public static void addToolbar(final ToolbarFragment fragment, CarHandler carHandler) {
        // A fragment with its own toolbar only gets its title set. The two branches report
        // different screen names to the tag manager.
        if (fragment.isUsingOwnToolbar()) {
            GoogleTagManagerUtil.pushOpenScreenEvent(
                    fragment.getActivity(),
                    "Dein Auto Profil",
                    Api.getInstance().getCurrentUser()
            );
            fragment.setToolbarTitle(carHandler.generateTitle());
        } else {
            // The shared MainActivity toolbar is reset first: menu cleared, button hidden, back
            // icon shown. The car profile menu is then inflated and its follow item is set from
            // the car's current state.
            GoogleTagManagerUtil.pushOpenScreenEvent(
                    fragment.getActivity(),
                    "Auto Profil",
                    Api.getInstance().getCurrentUser()
            );

            //reset the toolbar
            ((MainActivity) fragment.getActivity()).getToolbar().setTitle(carHandler.generateTitle());
            ((MainActivity) fragment.getActivity()).getToolbar().setSubtitle("");
            ((MainActivity) fragment.getActivity()).getToolbar().displayBackIcon(fragment.getActivity());
            ((MainActivity) fragment.getActivity()).getToolbar().getMenu().clear();
            ((MainActivity) fragment.getActivity()).getToolbar().hideButton();

            //hand over menu to toolbar. we don't need to show the button here
            ((MainActivity) fragment.getActivity()).getToolbar().inflateMenu(R.menu.profile_car);
            ((MainActivity) fragment.getActivity()).getToolbar().setOnMenuItemClickListener(new FollowLikeButtonListener(fragment, carHandler.getCar(), null));

            //show the current follow state in the menu item
            CarFollowUtil.updateFavCarMenuItem(fragment.getActivity(), carHandler.getCar().followedByCurrentUser);
        }
    }
}
