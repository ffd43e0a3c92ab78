/*
 * The MQTT channel's contract: connect, subscribe to topics, report results to a callback, close,
 * and release.
 */
package com.tuya.smart.android.device.model;

import com.tuya.smart.android.device.mqtt.IMqttCallback;

public interface IMqttModel {

    void connect();

    boolean isRealConnect();

    IMqttModel setCallback(IMqttCallback mqttCallback);

    void subscribe(String topic);

    void close();

    void onDestroy();
}
