/*
 * A static holder for the app id, secret, broker hosts and API URL that are handed in at start.
 * Every field stays null until init has run.
 */
package com.tuya.smart.android.network;

import android.content.Context;

/**
 * The network settings that the application hands in at start.
 */
public class TuyaSmartNetWork {

    /**
     * Set for an app built on the SDK; MqttModel then logs in with the app's own credentials.
     */
    public static boolean mSdk;
    /**
     * Used as the MQTT login user name by SdkMqttManager.
     */
    public static String mAppId;
    /**
     * Used as the MQTT password by both SdkMqttManager and TuyaMqttManager.
     */
    public static String mAppSecret;

    private static Context appContext;
    /**
     * Cloned on every read, so no caller can change the stored array.
     */
    private static String[] mqttHosts;
    private static String apiUrl;

    public static void init(Context context, String appId, String appSecret, String[] mqttUrl, String apiAddress) {
        appContext = context;
        mAppId = appId;
        mAppSecret = appSecret;
        mqttHosts = mqttUrl;
        apiUrl = apiAddress;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * A fresh array of the broker hosts on each call, since the caller may write into it.
     */
    public static String[] getMediaMqttUrl() {
        return mqttHosts.clone();
    }

    public static String getApiUrl() {
        return apiUrl;
    }
}
