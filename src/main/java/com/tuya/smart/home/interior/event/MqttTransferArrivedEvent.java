/*
 * Declares the handler method that the event bus finds by its onEventAsync name and calls with
 * each TransferArrivedEventModel.
 */
package com.tuya.smart.home.interior.event;

import unnamed.TransferArrivedEventModel;

/**
 * A subscriber on the event bus for the transfers that arrive over MQTT, on a pool thread.
 */
public interface MqttTransferArrivedEvent {

    void onEventAsync(TransferArrivedEventModel event);
}
