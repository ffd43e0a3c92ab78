/*
 * Pairs one MqttAndroidClient with the handle that names it in the log, plus connect options that
 * are attached after construction. The constructor keeps only the handle and the client. Status
 * changes are logged, not stored.
 */
package com.tuya.smart.android.device.mqtt;

import android.content.Context;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.mqtt.MqttAndroidClient;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * One client connection to a broker: the client and its connect options; status changes are logged.
 */
public class Connection {

    public enum ConnectionStatus {
        CONNECTING,
        CONNECTED,
        DISCONNECTED
    }

    private final String clientHandle;
    private final MqttAndroidClient client;
    /**
     * Null until addConnectionOptions runs, so getConnectionOptions returns null before then.
     */
    private MqttConnectOptions connectionOptions;

    public Connection(String clientHandle, String clientId, String host, int port, Context context, MqttAndroidClient client, boolean sslConnection) {
        this.clientHandle = clientHandle;
        this.client = client;
    }

    public void changeConnectionStatus(ConnectionStatus connectionStatus) {
        // For handle h1 and CONNECTED this logs "h1 CONNECTED" under the tag MQTT_Connection.
        L.mqtt("Connection", clientHandle + " " + connectionStatus);
    }

    public MqttAndroidClient getClient() {
        return client;
    }

    public void addConnectionOptions(MqttConnectOptions connectOptions) {
        this.connectionOptions = connectOptions;
    }

    public MqttConnectOptions getConnectionOptions() {
        return connectionOptions;
    }
}
