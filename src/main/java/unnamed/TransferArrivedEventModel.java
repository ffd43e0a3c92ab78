/*
 * Carries one arrived MQTT message, its topic and its payload, from MqttController's event-bus
 * post to TransferDataParser.
 */
package unnamed;

public class TransferArrivedEventModel {

    private final String topic;
    private final byte[] payload;

    public TransferArrivedEventModel(String topic, byte[] payload) {
        this.topic = topic;
        // The array is stored as given, not copied, so later changes to it show through
        // getPayload.
        this.payload = payload;
    }

    public String getTopic() {
        return topic;
    }

    public byte[] getPayload() {
        return payload;
    }
}
