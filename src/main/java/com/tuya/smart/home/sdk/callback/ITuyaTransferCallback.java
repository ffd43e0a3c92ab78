/*
 * Tells the caller whether a connect succeeded, or why it failed, with a code and a message.
 */
package com.tuya.smart.home.sdk.callback;

public interface ITuyaTransferCallback {

    void onConnectSuccess();

    void onConnectError(int code, String error);
}
