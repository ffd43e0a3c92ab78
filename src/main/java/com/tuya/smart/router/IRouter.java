package com.tuya.smart.router;

/**
 * A router of the app's screens.
 */
public interface IRouter {
}
