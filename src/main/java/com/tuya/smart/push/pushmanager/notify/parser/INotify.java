package com.tuya.smart.push.pushmanager.notify.parser;

/**
 * A push to show.
 */
public interface INotify {

    /**
     * Whether showing it vibrates.
     */
    boolean isVibrate();

    /**
     * Whether showing it rings.
     */
    boolean isRing();

    /**
     * The push's data.
     */
    NotifyBean getNotifyBean();
}
