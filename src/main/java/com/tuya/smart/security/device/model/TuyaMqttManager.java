/*
 * Reads the current user's session id on each call, so getUsername needs a user to be set in
 * TuyaSmartUserManager; getUser returns null when none is.
 */
package com.tuya.smart.security.device.model;

import com.tuya.smart.android.device.model.IMqttManager;
import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.android.user.TuyaSmartUserManager;

/**
 * The app's own login: the user's session id and the app secret.
 */
public class TuyaMqttManager implements IMqttManager {

    @Override
    public String getUsername() {
        return TuyaSmartUserManager.getInstance().getUser().getSid();
    }

    @Override
    public String getPassword() {
        // The same secret that SdkMqttManager uses as its password.
        return TuyaSmartNetWork.mAppSecret;
    }
}
