/*
 * Reads the app id and the secret from TuyaSmartNetWork on each call, so it uses whatever init
 * stored, and both values are null before init runs.
 */
package com.tuya.smart.security.device.model;

import com.tuya.smart.android.device.model.IMqttManager;
import com.tuya.smart.android.network.TuyaSmartNetWork;

/**
 * The login of an app built on the SDK: the app id and the app secret.
 */
public class SdkMqttManager implements IMqttManager {

    @Override
    public String getUsername() {
        return TuyaSmartNetWork.mAppId;
    }

    @Override
    public String getPassword() {
        return TuyaSmartNetWork.mAppSecret;
    }
}
