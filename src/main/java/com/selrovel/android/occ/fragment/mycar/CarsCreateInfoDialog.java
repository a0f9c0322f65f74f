/*
 * Builds a plain AlertDialog with a title, a text and one button; the button has no listener, so a
 * tap on it only dismisses the dialog.
 */
package com.selrovel.android.occ.fragment.mycar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.selrovel.android.occ.R;

/**
 * Shown once at the start of listing a car: explains the steps. The button closes it.
 */
public class CarsCreateInfoDialog extends DialogFragment {

    /**
     * Takes no arguments, so the system can recreate the fragment through its implicit no-argument
     * constructor.
     */
    public static CarsCreateInfoDialog newInstance() {
        return new CarsCreateInfoDialog();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs while the fragment is attached, so getActivity() supplies the builder's context.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cars_create_info_title)
                .setMessage(R.string.cars_create_info_text)
                .setPositiveButton(R.string.cars_create_info_ok, null)
                .create();
    }
}
