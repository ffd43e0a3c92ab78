/*
 * Thin static wrappers over android.util.Log, one per level, plus an info-level MQTT channel whose
 * tag is built at each call.
 */
package com.tuya.smart.android.common.utils;

import android.util.Log;

public class L {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * The MQTT channel's own log, under its tag prefixed with "MQTT_".
     */
    public static void mqtt(String tag, String msg) {
        Log.i("MQTT_" + tag, msg);
    }
}
