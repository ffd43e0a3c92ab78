/*
 * Declares starting and stopping the connection and subscribing or unsubscribing device ids. It
 * also registers one listener for transferred data and one callback for connection results.
 */
package com.tuya.smart.home.sdk.callback;

import com.tuya.smart.home.sdk.bean.TransferDataBean;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

/**
 * The transfer channel: a connection to the broker that carries data for subscribed devices.
 */
public interface ITuyaSingleTransfer {

    void startConnect();

    boolean isOnline();

    void subscribeDevice(String devId);

    void unSubscribeDevice(String devId);

    void registerTransferDataListener(ITuyaDataCallback<TransferDataBean> callback);

    void unRegisterTransferDataListener();

    void registerTransferCallback(ITuyaTransferCallback callback);

    void stopConnect();
}
