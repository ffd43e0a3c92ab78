/*
 * Keeps the application handed in at start in a static field, and sets DEBUG from its manifest
 * flags.
 */
package com.tuya.smart.android.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class TuyaSmartSdk {

    /**
     * Set for a debuggable build; MqttModel then traces the MQTT client.
     */
    public static boolean DEBUG;

    private static Application application;

    public static void init(Application app) {
        application = app;
        // FLAG_DEBUGGABLE is a single bit of flags, so the mask test is true exactly when that bit
        // is set.
        DEBUG = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Application getApplication() {
        return application;
    }
}
