// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult. The stand-in APIs
// do their work when the call is made, so a PendingResult here always holds its finished result:
// await() returns it at once, and setResultCallback() hands it to the callback on the main thread
// (posted, as the real client does), so the timeout of the two-argument form is never reached.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit units) {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit units) {
        setResultCallback(callback);
    }
}
