// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.TagManager (one per application).
// There is no network container to fetch, so loadContainerPreferNonDefault loads the default
// container the caller names, a raw resource holding the container as JSON: the result's status is
// success when that resource reads and parses as a JSON object, and an error otherwise. Pushes go to
// the one DataLayer, which keeps and logs them.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TagManager {
    static final String TAG = "GoogleTagManager";

    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();
    private boolean verboseLoggingEnabled;

    private TagManager(Context context) {
        this.context = context;
    }

    /** The TagManager of the application the context belongs to (a new one when the application changed). */
    public static synchronized TagManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enable) {
        verboseLoggingEnabled = enable;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId,
                                                                       int defaultContainerResourceId) {
        Status status;
        try {
            new JSONObject(readRawResource(defaultContainerResourceId));
            status = new Status(CommonStatusCodes.SUCCESS);
        } catch (Resources.NotFoundException | IOException | JSONException e) {
            Log.w(TAG, "default container of " + containerId + " not loaded", e);
            status = new Status(CommonStatusCodes.ERROR, e.toString());
        }
        if (verboseLoggingEnabled) {
            Log.v(TAG, "loadContainerPreferNonDefault(" + containerId + "): " + status);
        }
        return new PendingResult<ContainerHolder>(new ContainerHolder(status));
    }

    private String readRawResource(int resId) throws IOException {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
