/* Stand-in for Google Play services (not served; needs Play services on a device): only the members this app calls, backed by Android's own classes. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * A result already known, handed to the callback on the main thread.
 */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
