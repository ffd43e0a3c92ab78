package com.tuya.smart.push.pushmanager.notify.parser;

/**
 * A push to show.
 */
public interface INotify {

    /**
     * Whether showing it vibrates.
     */
    boolean b();

    /**
     * Whether showing it rings.
     */
    boolean c();

    /**
     * The push's data.
     */
    NotifyBean d();
}
