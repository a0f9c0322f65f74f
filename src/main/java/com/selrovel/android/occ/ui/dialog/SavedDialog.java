package com.selrovel.android.occ.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.selrovel.android.occ.R;

/**
 * Confirmation overlay that cannot be cancelled and closes itself after a fixed delay.
 */
public class SavedDialog extends DialogFragment {

    private static final int AUTO_DISMISS_DELAY = 2000;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        FullscreenDialog dialog = new FullscreenDialog(getActivity(), R.style.SavedDialogTheme);
        dialog.setContentView(R.layout.dialog_saved);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Not cancelable, so only the timer closes it.
        dialog.setCancelable(false);

        Handler handler = new Handler();
        // The Handler is bound to the creating thread's looper and fires 2000 ms after the dialog
        // is built. By then the screen may have stopped, or this fragment may have left it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    dismissAllowingStateLoss();
            }
        }, AUTO_DISMISS_DELAY);

        return dialog;
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "SAVED");
    }
}
