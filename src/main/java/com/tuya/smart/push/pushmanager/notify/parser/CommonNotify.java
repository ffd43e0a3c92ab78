/*
 * An immutable INotify that returns the vibrate and ring flags and the NotifyBean it was built
 * with, unchanged.
 */
package com.tuya.smart.push.pushmanager.notify.parser;

/**
 * A push as the push side builds it from the values it received.
 */
public class CommonNotify implements INotify {

    private final boolean vibrate;
    private final boolean ring;
    /**
     * Held by reference, so the renderer reads the same NotifyBean object the push side built.
     */
    private final NotifyBean data;

    public CommonNotify(boolean vibrate, boolean ring, NotifyBean data) {
        this.vibrate = vibrate;
        this.ring = ring;
        this.data = data;
    }

    @Override
    public boolean isVibrate() {
        return vibrate;
    }

    @Override
    public boolean isRing() {
        return ring;
    }

    @Override
    public NotifyBean getNotifyBean() {
        return data;
    }
}
