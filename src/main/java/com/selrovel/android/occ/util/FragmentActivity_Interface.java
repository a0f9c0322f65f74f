/*
 * Contract for host activities that swap fragments, route back presses to a registered listener
 * and hold an insurance-confirmed flag.
 */
package com.selrovel.android.occ.util;

import android.support.v4.app.Fragment;

/**
 * Implemented by the <code>FragmentActivity</code> activities for fragment navigation.
 */
public interface FragmentActivity_Interface {

    void switchTo(Fragment view, boolean pushToBackStack);

    void removeOnBackPressedListener();

    void setOnBackPressedListener(OnBackPressedListener listener);

    boolean getInsuranceConfirmed();

    void setInsuranceConfirmed(boolean value);

}
