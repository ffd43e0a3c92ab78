/*
 * A Handler bound to a given looper, with an optional callback, that can empty its whole queue in
 * one call.
 */
package com.tuya.smart.android.common.utils;

import android.os.Handler;
import android.os.Looper;

public class SafeHandler extends Handler {

    public SafeHandler(Looper looper) {
        super(looper);
    }

    public SafeHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    /**
     * Drops every pending message and callback.
     */
    public void destroy() {
        // A null token matches every message and runnable, whatever token it was posted with.
        removeCallbacksAndMessages(null);
    }
}
