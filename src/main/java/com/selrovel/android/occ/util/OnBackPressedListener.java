/*
 * Declares one callback, doBack, with no arguments or result.
 */
package com.selrovel.android.occ.util;

public interface OnBackPressedListener {
    void doBack();
}
