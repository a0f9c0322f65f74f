package com.selrovel.android.occ.util.callbacks;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.util.ErrorHelper;
import com.selrovel.android.occ.util.NotificationHelper;

import de.torralix.occ.Callback;

import java.io.File;

import org.json.JSONObject;

/**
 * A generic callback to be used with occ's endpoints.
 *
 * @param <T> The type on which the callback shall deal
 */
public class CUCallback<T> extends Callback<T>{
    /**
     * Compared against a System.nanoTime difference divided by 1e6, so this value is in
     * milliseconds.
     */
    public static final boolean DEFAULT_BACKGROUND = true;
    public static final String DEFAULT_ERROR_MSG = "Da ist leider etwas schief gelaufen.";
    public static final long TIME_BETWEEN_ERROR_TOASTS = 1000;

    /**
     * Static, so it is shared by every callback: at most one error toast is tracked app-wide, and
     * a new one cancels the old.
     */
    private static Toast toast = null;
    /**
     * Holds a System.nanoTime value. It is set only when a toast is actually shown.
     */
    private static long lastToast = 0;

    private final Context context;
    /**
     * Indicates whether the class should run in background. If true, no progress dialog, or anything similar
     * will be displayed.
     */
    private final boolean background;

    /**
     * A fallback message for the case that the platform sends errors that we do not know.
     */
    private final String fallbackErrorMsg;

    private ProgressDialog progressDialog;
    /**
     * Starts at -10 so the first progress report passes the 5-point threshold. At 0%, -10 + 5 = -5
     * < 0.
     */
    private float lastPercentage = -10;

    private final SwipeRefreshLayout pullToRefreshLayout;

    /**
     * Use this constructor to also include a swipe layout.
     * @param pullToRefreshLayout This will show a circle to show a pull to refresh task.
     */
    public CUCallback(Context ctx, SwipeRefreshLayout pullToRefreshLayout, String fallbackErrorMsg, boolean background) {
        context = ctx;
        this.background = background;
        this.pullToRefreshLayout = pullToRefreshLayout;
        this.fallbackErrorMsg = fallbackErrorMsg;
    }

    /**
     * The default value for background is true, so no progress dialog will be shown
     * on default.
     * Has defaults for
     *      * pullToRefreshLayout  -> none
     *      * fallbackErrorMsg     -> DEFAULT_ERROR_MSG
     * @param ctx The context is used to display the errors as a toast.
     */
    public CUCallback(Context ctx) {
        this(ctx, null, DEFAULT_ERROR_MSG, DEFAULT_BACKGROUND);
    }

    /**
     * Use this constructor to also include a swipe layout.
     * Has defaults for
     *      * fallbackErrorMsg     -> DEFAULT_ERROR_MSG
     * @param pullToRefreshLayout This will show a circle to show a pull to refresh task.
     * @param ctx The context is used to display the errors as a toast and to setup a waiting dialog (if !background).
     */
    public CUCallback(Context ctx, SwipeRefreshLayout pullToRefreshLayout) {
        this(ctx, pullToRefreshLayout, DEFAULT_ERROR_MSG);
    }

    /**
     * Sets pullToRefreshLayout to null as default.
     * Has defaults for
     *      * background           -> DEFAULT_BACKGROUND
     *      * pullToRefreshLayout  -> none
     * @param ctx The context is used to display the errors as a toast.
     * @param fallbackErrorMsg A fallback message for the case that the platform sends errors that we do not know.
     */
    public CUCallback(Context ctx, String fallbackErrorMsg) {
        this(ctx, null, fallbackErrorMsg);
    }

    /**
     * Has defaults for
     *      * background -> DEFAULT_BACKGROUND (that is true by default)
     * @param ctx The context is used to display the errors as a toast.
     * @param pullToRefreshLayout This will show a circle to show a pull to refresh task.
     * @param fallbackErrorMsg A fallback message for the case that the platform sends errors that we do not know.
     */
    public CUCallback(Context ctx, SwipeRefreshLayout pullToRefreshLayout, String fallbackErrorMsg) {
        this(ctx, pullToRefreshLayout, fallbackErrorMsg, DEFAULT_BACKGROUND);
    }

    /**
     * A progress dialog will be shown if !background.
     * Has defaults for
     *      * pullToRefreshLayout  -> none
     *      * fallbackErrorMsg     -> DEFAULT_ERROR_MSG
     * @param ctx The context is used to display the errors as a toast.
     */
    public CUCallback(Context ctx, boolean background) {
        this(ctx, null, DEFAULT_ERROR_MSG, background);
    }

    public void beforeStart() {
        if(!background) {
            // Shown only for foreground callbacks. The pull-to-refresh circle is independent of
            // this flag.
            progressDialog = NotificationHelper.progressDialog(context);
        }
        if(pullToRefreshLayout != null)
            pullToRefreshLayout.setRefreshing(true);
    }

    @Override
    public void failure(Error error, JSONObject json) {
        // Without a context no toast can be built, so the failure is not even logged.
        if(context == null) {
            return;
        }
        Log.e("API error", error.name());

        // Make sure that not multiple toasts are shown at the same time.
        if((System.nanoTime() - lastToast) / 1e6 < TIME_BETWEEN_ERROR_TOASTS)
            return;

        if(toast != null) {
            toast.cancel();
            toast = null;
        }
        switch (error) {
            // This returns after the previous toast was cancelled but before lastToast is updated,
            // so it silences the current toast without starting a new throttle window.
            case NOT_AUTHENTICATED:
                // Do not display anything.
                return;
            case NO_CONNECTION:
                toast = Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                break;
            default:
                // This is the "else" statement: show the errors sent by the platform.
                String errorList = ErrorHelper.listErrors(json);
                // If the platform sent no listable errors, the fallback message is shown with the
                // raw JSON appended.
                if(errorList.length() != 0) {
                    ErrorHelper.printError("API error", json);
                    toast = Toast.makeText(context, errorList, Toast.LENGTH_LONG);
                    break;
                } else {
                    // Otherwise display standard fallback
                    toast = Toast.makeText(context, fallbackErrorMsg + "\n" + json.toString(), Toast.LENGTH_LONG);
                    break;
                }
        }
        // In the end, set the current time to lastToast and show the toast.
        lastToast = System.nanoTime();
        toast.show();
    }

    @Override
    public void finished() {
        // Clears the dialog created in beforeStart or uploadFileProgress, so a later request starts a new one.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if(pullToRefreshLayout != null)
            pullToRefreshLayout.setRefreshing(false);
    }

    @Override
    public void uploadFileProgress(File file, float percentUploaded) {
        Log.d("progress", "" + percentUploaded);
        // Update progress dialog every 5 percent
        if(!background && lastPercentage + 5 < percentUploaded * 100) {
            // Truncates the value for display: 0.379 gives 37.
            int percentage = (int) (percentUploaded * 100);
            if (progressDialog == null) {
                // The first qualifying report only creates the dialog. It is shown on the next
                // qualifying report.
                progressDialog = new ProgressDialog(context);
            } else {
                progressDialog.setMessage("Bild wird hochgeladen: " + percentage + "%");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            // Stores the unrounded value, so the threshold is measured from the exact last update.
            lastPercentage = percentUploaded * 100;
        }
    }
}
