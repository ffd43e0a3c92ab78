/*
 * At process start, reads the app's own manifest meta-data and initializes TuyaSmartSdk and then
 * TuyaSmartNetWork from it. The static context is set before either runs. Lifecycle callbacks then
 * keep Constant's foreground activity current.
 */
package com.tuyasmart.stencil.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tuya.push.pushmanager.R;
import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.network.TuyaSmartNetWork;

/**
 * The application: hands the settings in the manifest's meta-data to the SDK and keeps track of
 * the activity in front.
 */
public class StencilApp extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Bundle settings;
        try {
            // Without GET_META_DATA, metaData comes back null; the catch is there only because the
            // exception is checked, since the app's own package is always installed.
            settings = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        TuyaSmartSdk.init(this);
        // The keys app_id, app_secret, mqtt_host and api_url must all be present; mqtt_host is a
        // comma-separated list, so "h1,h2" gives two broker hosts.
        TuyaSmartNetWork.init(this, settings.getString("app_id"), settings.getString("app_secret"),
                settings.getString("mqtt_host").split(","), settings.getString("api_url"));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                Constant.setForeActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pausing clears the slot, so between one activity pausing and the next resuming,
                // getForeActivity returns null.
                Constant.setForeActivity(null);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Returns the resource id of the push_icon drawable.
     */
    public int getPushIconResId() {
        return R.drawable.push_icon;
    }
}
