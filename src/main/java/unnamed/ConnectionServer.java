/*
 * Reports the MQTT connection state through ITuyaServer as one lazily created shared instance,
 * reading MqttModel's real-connection flag on every call.
 */
package unnamed;

import com.tuya.smart.home.sdk.api.ITuyaServer;
import com.tuya.smart.mqtt.MqttModel;

public class ConnectionServer implements ITuyaServer {
    private static volatile ConnectionServer instance = null;

    /**
     * The first call builds the instance and every later call returns that same object.
     */
    public static synchronized ITuyaServer getInstance() {
        if (ConnectionServer.instance == null) {
            synchronized (ConnectionServer.class) {
                if (ConnectionServer.instance == null) {
                    ConnectionServer.instance = new ConnectionServer();
                }
            }
        }
        return ConnectionServer.instance;
    }

    @Override
    public boolean isServerConnect() {
        return MqttModel.getInstance().isRealConnect();
    }
}
