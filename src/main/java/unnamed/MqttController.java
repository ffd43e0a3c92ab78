/*
 * Turns each MQTT message into a TransferArrivedEventModel holding its topic and raw payload
 * bytes, and posts that model on the SDK event bus for subscribers.
 */
package unnamed;

import com.tuya.smart.sdk.TuyaSdk;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttController {

    /**
     * Posts each message that arrives on the event bus, with its topic and payload.
     */
    public static void messageArrived(String topic, MqttMessage message) {
        TuyaSdk.getEventBus().post(new TransferArrivedEventModel(topic, message.getPayload()));
    }
}
