package com.selrovel.android.occ.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialogs shown while a request runs and for notices from the platform.
 */
public class NotificationHelper {

    private NotificationHelper() {
    }

    /**
     * Shows an indeterminate "please wait" dialog and returns it, so the caller can dismiss it.
     * Back cancels it.
     */
    public static ProgressDialog progressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Bitte warten…");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a notice with a title, a message and an OK button that closes it.
     */
    public static void showNoticeAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }
}
