/*
 * Passes tag and message unchanged to L.mqtt, so the tag "MqttAndroidClient" is logged as
 * "MQTT_MqttAndroidClient".
 */
package com.tuya.smart.android.device.mqtt;

import com.tuya.smart.android.common.utils.L;

/**
 * Receives the MQTT client's trace while tracing is enabled and writes it to the MQTT log.
 */
public class TuyaMqttTraceHandler {

    public void traceDebug(String tag, String message) {
        L.mqtt(tag, message);
    }
}
