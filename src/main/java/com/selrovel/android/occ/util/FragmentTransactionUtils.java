/*
 * Replaces whatever fragment sits in the given container with a new one in a single transaction,
 * optionally recording the change on the back stack.
 */
package com.selrovel.android.occ.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Utils for Fragment transactions to remove boilerplate code.
 */
public class FragmentTransactionUtils {

    public static void switchTo(Fragment gotoFragment, FragmentActivity fragmentActivity,
                                int containerID, boolean addToBackstack) {
        FragmentTransaction t = fragmentActivity.getSupportFragmentManager().beginTransaction();
        t.replace(containerID, gotoFragment);
        if (addToBackstack) {
            // The entry is unnamed, so pressing back restores the replaced fragment.
            t.addToBackStack(null);
        }
        t.commit();
    }
}
