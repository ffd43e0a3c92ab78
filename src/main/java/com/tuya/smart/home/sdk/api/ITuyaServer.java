/*
 * Reports whether the server connection is currently up.
 */
package com.tuya.smart.home.sdk.api;

public interface ITuyaServer {

    boolean isServerConnect();
}
