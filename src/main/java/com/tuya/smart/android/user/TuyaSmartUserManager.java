/*
 * A single process-wide instance holds the current user. Being logged in means a user is set and
 * its session id is not empty.
 */
package com.tuya.smart.android.user;

import android.text.TextUtils;

/**
 * The logged-in user, if any, whose session id the MQTT channel and the cloud requests use.
 */
public class TuyaSmartUserManager {

    private static final TuyaSmartUserManager instance = new TuyaSmartUserManager();

    /**
     * Volatile, so a user set on one thread is seen by request threads and by the MQTT side
     * without locking.
     */
    private volatile User user;

    public static TuyaSmartUserManager getInstance() {
        return instance;
    }

    public boolean isLogin() {
        return user != null && !TextUtils.isEmpty(user.getSid());
    }

    public User getUser() {
        return user;
    }

    /**
     * Called by the login side with the user who logged in, or null on logout.
     */
    public void setUser(User user) {
        this.user = user;
    }
}
