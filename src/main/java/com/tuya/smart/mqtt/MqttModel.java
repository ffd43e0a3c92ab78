/*
 * Keeps one process-wide MQTT connection for a logged-in user and restores it when it drops.
 * createConnection builds the Paho client, its options and the will message once login and
 * credentials are present, and sets connectedFlag to mean that a Connection object exists. connect
 * then starts the network connect. Each attempt ends when ConnectListener answers or when a
 * 60-second CONNECT_WAITRESP message on the main-looper handler fires. Every failure, lost
 * connection and network-status callback goes through retryConnect. It posts CONNECT_MQTT after
 * the MqttTimeManager delay when statusCheck reports the device can connect, or otherwise polls
 * with CONNECT_CHECK every 30 seconds.
 */
package com.tuya.smart.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.device.model.IMqttManager;
import com.tuya.smart.android.device.model.IMqttModel;
import com.tuya.smart.android.device.mqtt.Connection;
import com.tuya.smart.android.device.mqtt.IMqttCallback;
import com.tuya.smart.android.device.mqtt.TuyaMqttTraceHandler;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.mqtt.MqttAndroidClient;
import com.tuya.smart.security.device.model.SdkMqttManager;
import com.tuya.smart.security.device.model.TuyaMqttManager;
import com.tuya.smart.security.device.mqtt.MqttMobileStatusCheck;
import com.tuya.smart.security.device.mqtt.MqttTimeManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.LogManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

import unnamed.MqttController;

public class MqttModel extends BaseModel implements Handler.Callback, IMqttModel, MqttMobileStatusCheck.DeviceStatusCallback {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object; it is also
     * read by the client callback and retryConnect, and onDestroy sets it to null.
     */
    private static volatile MqttModel instance;

    /**
     * Picks the entry of the media MQTT URL array used for the client's own URI; nothing in this
     * class changes it from 0.
     */
    private int serverIndex = 0;

    private int retryCount = 0;

    /**
     * True once createConnection has built connection, not when the socket is up; isRealConnect
     * combines it with the client's own state. close sets it false, after which ConnectListener
     * ignores late results.
     */
    private AtomicBoolean connectedFlag;
    /**
     * True from the start of a network attempt in connect until ConnectListener answers or the
     * lost-connection callback clears it; shouldReconnect uses it with connectStartTime to avoid
     * starting a second attempt.
     */
    private AtomicBoolean connectingFlag;

    /**
     * Start time in milliseconds of the latest connect attempt; once it is 60000 ms old,
     * shouldReconnect treats the attempt as stale.
     */
    private long connectStartTime;

    private Connection connection;
    private IMqttManager mqttManager;
    /**
     * Topics confirmed by subscribeDevices, used by subscribeTopics to skip requests whose topics
     * are all held already; removeAll in unsubscribeDevices drops every copy of a topic.
     */
    private ArrayList<String> subscribedTopics;
    private SafeHandler handler;
    private IMqttCallback callback;
    private MqttMobileStatusCheck statusCheck;

    /**
     * Handler message codes: CONNECT_MQTT runs connect, while CONNECT_CHECK and CONNECT_WAITRESP
     * both lead to retryConnect.
     */
    private static final int CONNECT_MQTT = 1;
    private static final int CONNECT_CHECK = 2;
    private static final int CONNECT_WAITRESP = 3;

    /**
     * The SDK flag picks which IMqttManager supplies the username and password; statusCheck gets
     * this model as its DeviceStatusCallback so that deviceStatusOk can restart connecting.
     */
    private MqttModel(Context context) {
        super(context, new SafeHandler(Looper.getMainLooper()));
        if (TuyaSmartNetWork.mSdk) {
            mqttManager = new SdkMqttManager();
        } else {
            mqttManager = new TuyaMqttManager();
        }
        statusCheck = new MqttMobileStatusCheck(context, this);
        init();
    }

    public static MqttModel getInstance() {
        if (null == instance) {
            synchronized (MqttModel.class) {
                if (null == instance) {
                    instance = new MqttModel(TuyaSmartNetWork.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * Resets the flags and topic list, and creates the handler that delivers CONNECT_* messages to
     * handleMessage on the main thread. The connection is built only when both app id and app
     * secret are set; otherwise connect tries to build it later.
     */
    public void init() {
        connectedFlag = new AtomicBoolean(false);
        connectingFlag = new AtomicBoolean(false);
        subscribedTopics = new ArrayList<>(3);
        handler = new SafeHandler(Looper.getMainLooper(), this);
        connectListener = new ConnectListener();
        if (!TextUtils.isEmpty(TuyaSmartNetWork.mAppSecret) && !TextUtils.isEmpty(TuyaSmartNetWork.mAppId)) {
            createConnection();
        }
    }

    @Override
    public void onDestroy() {
        close();
        statusCheck.onDestroy();
        callback = null;
        instance = null;
    }

    @Override
    public void close() {
        if (handler != null) {
            cancelPendingMessages();
            handler.destroy();
        }

        disconnect();
        connectedFlag.set(false);
    }

    @Override
    public boolean isRealConnect() {
        // Both checks are needed: connectedFlag alone only says that a Connection object exists.
        return connectedFlag.get() && connection.getClient().isConnected();
    }

    /*Create a client connection object that defines our connection to a server */
    private synchronized void createConnection() {

        // Returns without a logged-in user and leaves connectedFlag false; connect then reports
        // error code 1 to the callback.
        if (!TuyaSmartUserManager.getInstance().isLogin()) return;

        // An existing client is kept rather than building a second one.
        if (connectedFlag.get()) return;

        MqttConnectOptions conOpt = new MqttConnectOptions();

        String[] gwMqttUrl = TuyaSmartNetWork.getMediaMqttUrl();
        String server = gwMqttUrl[serverIndex];

        String sid = TuyaSmartUserManager.getInstance().getUser().getSid();

        int port = 1883;
        boolean ssl = false;
        String ssl_key = "";

        String topic = "tuya/smart/will";
        // For example, package "pkg" and sid "abc" give "pkg_mb_abc". The will JSON below repeats
        // this id, with the sid as userName.
        final String clientId = String.format("%s_mb_%s", TuyaSmartSdk.getApplication().getPackageName(), sid);

        String message = String.format("{\"clientId\":\"%s\",\"deviceType\":\"" + "ANDROID" + "\",\"message\":\"\",\"userName\":\"%s\"}", clientId, sid);
        int qos = 1;

        String username = mqttManager.getUsername();
        String password = mqttManager.getPassword();

        // Returns before any client is built when the manager has no credentials, so connectedFlag
        // stays false.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) return;

        int timeout = 15;
        int keepalive = 60;

        String uri = null;
        if (ssl) {
            L.i("MqttModel", "Doing an SSL Connect");
            uri = "ssl://";
        } else {
            uri = "tcp://";
        }

        uri = uri + server + ":" + port;

        MqttAndroidClient client = createClient(mContext, uri, clientId);
        if (ssl) {
            if (ssl_key != null) {
                try {
                    if (!(ssl_key.equalsIgnoreCase(""))) {
                        FileInputStream key = new FileInputStream(ssl_key);
                        conOpt.setSocketFactory(client.getSSLSocketFactory(key, ""));
                    }
                } catch (MqttSecurityException e) {
                    L.e("MqttModel", "MqttException Occured: " + e.getMessage());
                } catch (FileNotFoundException e) {
                    L.e("MqttModel", "MqttException Occured: SSL Key file not found" + e.getMessage());
                }
            }
        }

        String clientHandle = uri + clientId;

        connection = new Connection(clientHandle, clientId, server, port, mContext, client, ssl);
        connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);

        // With a clean session the broker keeps no subscriptions between connects, which is why
        // ConnectListener clears subscribedTopics on success.
        conOpt.setCleanSession(true);
        conOpt.setConnectionTimeout(timeout);
        conOpt.setKeepAliveInterval(keepalive);
        conOpt.setMaxInflight(30);

        for (int i = 0; i < gwMqttUrl.length; i++) {
            gwMqttUrl[i] = "tcp://" + gwMqttUrl[i] + ":" + port;
        }
        conOpt.setServerURIs(gwMqttUrl);
        if (!TextUtils.isEmpty(username)) {
            conOpt.setUserName(username);
        }

        if (!TextUtils.isEmpty(password)) {
            conOpt.setPassword(password.toCharArray());
        }

        // The broker publishes this JSON on the will topic at QoS 1, not retained, if the client
        // drops without a clean disconnect.
        if (!(message.equals("")) || !(topic.equals(""))) {
            try {
                conOpt.setWill(topic, message.getBytes(), qos, false);
            } catch (Exception e) {
                L.e("MqttModel", "Exception Occured" + e.getMessage());
            }
        }

        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable throwable) {
                // Uses the static instance rather than the enclosing object. It reacts only when a
                // Throwable is given and the connection still counts as built, so a close that
                // cleared connectedFlag does not trigger a reconnect. Clearing connectingFlag
                // first lets shouldReconnect accept the retry at once.
                if (throwable != null && instance.getConnectedFlag().get()) {
                    instance.getConnection().changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                    instance.getConnectingFlag().set(false);
                    instance.retryConnect();
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                MqttController.messageArrived(topic, mqttMessage);
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

            }
        });

        client.setTraceCallback(new TuyaMqttTraceHandler());
        connection.addConnectionOptions(conOpt);

        if (TuyaSmartSdk.DEBUG) {
            enableTrace();
        } else {
            disableTrace();
        }

        // Set only after every option and callback is in place, so connect never works with a
        // half-built connection.
        connectedFlag.set(true);
    }

    private MqttAndroidClient createClient(Context context, String serverURI, String clientId) {
        return new MqttAndroidClient(context, serverURI, clientId);
    }

    @Override
    public IMqttModel setCallback(IMqttCallback mqttCallback) {
        this.callback = mqttCallback;
        return this;
    }

    @Override
    public void connect() {
        if (!connectedFlag.get()) {
            if (!TextUtils.isEmpty(TuyaSmartNetWork.mAppSecret) && !TextUtils.isEmpty(TuyaSmartNetWork.mAppId)) {
                createConnection();
            }
            if (!connectedFlag.get() && callback != null) {
                callback.onConnectError(1, "need login first");
            }
        }
        if (connectedFlag.get()) {
            if (isRealConnect()) {
                if (null != callback) {
                    callback.onConnectSuccess();
                }
            } else {
                L.mqtt("MqttModel", "connect");
                connectingFlag.set(true);
                connectStartTime = System.currentTimeMillis();
                // Watchdog: if neither listener method runs within 60000 ms, CONNECT_WAITRESP
                // reaches handleMessage and calls retryConnect. Both listener methods remove this
                // message.
                handler.sendEmptyMessageDelayed(CONNECT_WAITRESP, 60000);
                connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);
                try {
                    // Runs asynchronously, and its result arrives at connectListener. A thrown
                    // MqttException is only logged; connectingFlag stays set and the watchdog
                    // stays queued, so recovery then comes from CONNECT_WAITRESP.
                    connection.getClient().connect(connection.getConnectionOptions(), null, connectListener);
                } catch (MqttException e) {
                    L.e("MqttModel", "Failed to connect the client with the handle: " + e.getMessage());
                }
            }
        }
    }

    private void disconnect() {
        // Acts only when the connection is built and actually connected. The status becomes
        // DISCONNECTED before the asynchronous disconnect, whose result is only logged.
        if (connectedFlag.get() && isRealConnect()) {
            try {
                connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                connection.getClient().disconnect(null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        L.mqtt("MqttModel", "disconnect success");
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        L.mqtt("MqttModel", "disconnect failure");
                    }
                });
            } catch (MqttException e) {
                L.e("MqttModel", "Failed to disconnect the client with the handle: " + e.getMessage());
            }
        }
    }

    @Override
    public void subscribe(final String topic) {
        try {
            L.mqtt("MqttModel", "subscribe: " + topic);
            int qos = 1;
            connection.getClient().subscribe(topic, qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    L.mqtt("MqttModel", "subscribe success");
                    if (null != callback) {
                        callback.onSubscribeSuccess(topic);
                    }
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    // These try blocks keep a null throwable or a callback exception from escaping
                    // the Paho listener.
                    try {
                        L.mqtt("MqttModel", "subscribe error: " + throwable.getMessage());
                    } catch (Exception e) {
                    }
                    if (null != callback) {
                        try {
                            callback.onSubscribeError(topic, 3, throwable.getMessage());
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (MqttSecurityException e) {
            L.e("MqttModel", "Failed to subscribe: " + e.getMessage());
        } catch (MqttException e) {
            L.e("MqttModel", "Failed to subscribe: " + e.getMessage());
        }
    }

    /**
     * Loads java.util.logging settings from the bundled asset jsr47android.properties, then turns
     * on client tracing. An IOException skips both steps and leaves tracing as it was.
     */
    private void enableTrace() {
        try {
            InputStream logPropStream = mContext.getResources().getAssets().open("jsr47android.properties");
            LogManager.getLogManager().readConfiguration(logPropStream);
            logPropStream.close();
            connection.getClient().setTraceEnabled(true);
        } catch (IOException io) {
        }
    }

    private void disableTrace() {
        // LogManager.reset is process-wide and removes every configured handler, not only those
        // used by the MQTT client.
        LogManager.getLogManager().reset();
        connection.getClient().setTraceEnabled(false);
    }

    private IMqttActionListener connectListener;

    /**
     * Ends a connect attempt started by connect. Both paths first cancel the watchdog, and both do
     * nothing more when connectedFlag is false, as after close.
     */
    class ConnectListener implements IMqttActionListener {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            L.mqtt("MqttModel", "connect onSuccess");
            handler.removeMessages(MqttModel.CONNECT_WAITRESP);
            if (connectedFlag.get()) {
                connectingFlag.set(false);
                connection.changeConnectionStatus(Connection.ConnectionStatus.CONNECTED);
                subscribedTopics.clear();
                if (null != callback) {
                    callback.onConnectSuccess();
                }
            }
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            L.mqtt("MqttModel", "connect onFailure");
            handler.removeMessages(MqttModel.CONNECT_WAITRESP);
            if (connectedFlag.get()) {
                connectingFlag.set(false);
                connection.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                if (null != callback) {
                    String message = "";
                    if (throwable != null) {
                        message = throwable.getMessage();
                    }
                    // Reports error code 2 with the throwable's message, or an empty message when
                    // there is none.
                    callback.onConnectError(2, message);
                }
                // A failed attempt always queues the next one through retryConnect.
                retryConnect();
            }
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public AtomicBoolean getConnectedFlag() {
        return connectedFlag;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case CONNECT_MQTT:
                connect();
                break;
            case CONNECT_CHECK:
            case CONNECT_WAITRESP:
                retryConnect();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void deviceStatusOk() {
        if (statusCheck.canConnect()) {
            MqttTimeManager.getInstance().resetCloseRetryTime();
        }
        retryConnect();
    }

    /**
     * Subscribes all topics at QoS 1 in one request; two topics give qos {1,1}. Nothing is sent or
     * recorded unless isRealConnect holds, and topics enter subscribedTopics only after the broker
     * confirms.
     */
    private void subscribeDevices(final String[] topics) {
        try {
            if (isRealConnect()) {
                L.d("MqttModel", "subscribe:Devs " + Arrays.toString(topics));
                int[] qos = new int[topics.length];
                Arrays.fill(qos, 1);
                connection.getClient().subscribe(topics, qos, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        subscribedTopics.addAll(Arrays.asList(topics));
                        L.d("MqttModel", "subscribe success devs");
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        try {
                            L.d("MqttModel", "subscribe error: " + throwable.getMessage());
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (MqttSecurityException e) {
            L.e("MqttModel", "Failed to subscribe: " + e.getMessage());
        } catch (MqttException e) {
            L.e("MqttModel", "Failed to subscribe: " + e.getMessage());
        }
    }

    public void subscribeGateway(String gwId) {
        subscribeTopics(new String[]{gwId});
    }

    /**
     * Maps each id to "m/m/i/" + id and subscribes the whole array if at least one key is missing
     * from subscribedTopics. Example: ids {"a","b"} with "m/m/i/a" already held: doSub turns true
     * at "b" and both are requested again, so "m/m/i/a" can then appear twice in the list. Null or
     * empty input does nothing.
     */
    private void subscribeTopics(String[] gatewayIds) {
        if (gatewayIds != null && gatewayIds.length > 0) {
            boolean doSub = false;
            String[] key = new String[gatewayIds.length];
            for (int i = 0; i < gatewayIds.length; i++) {
                key[i] = "m/m/i/" + gatewayIds[i];
                if (!doSub && !subscribedTopics.contains(key[i])) {
                    doSub = true;
                }
            }

            if (doSub) {
                subscribeDevices(key);
            }

        }
    }

    /**
     * Builds the same "m/m/i/" keys and unsubscribes all of them, whether or not subscribedTopics
     * holds them.
     */
    public void unsubscribeGateways(String[] gatewayIds) {
        if (gatewayIds != null && gatewayIds.length > 0) {
            String[] key = new String[gatewayIds.length];
            for (int i = 0; i < gatewayIds.length; i++) {
                key[i] = "m/m/i/" + gatewayIds[i];
            }
            unsubscribeDevices(key);
        }
    }

    public void unsubscribeGateway(String gwId) {
        unsubscribeGateways(new String[]{gwId});
    }

    /**
     * Sends nothing unless isRealConnect holds; keys leave subscribedTopics only after the broker
     * confirms the unsubscribe.
     */
    private void unsubscribeDevices(final String[] topics) {
        try {
            if (isRealConnect()) {
                L.mqtt("MqttModel", "unDoDevs:Devs " + Arrays.toString(topics));
                connection.getClient().unsubscribe(topics, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        L.mqtt("MqttModel", "unDoDevs success");
                        subscribedTopics.removeAll(Arrays.asList(topics));
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        try {
                            L.mqtt("MqttModel", "unDoDevs error: " + throwable.getMessage());
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (MqttSecurityException e) {
            L.e("MqttModel", "Failed to unDoDevs: " + e.getMessage());
        } catch (MqttException e) {
            L.e("MqttModel", "Failed to unDoDevs: " + e.getMessage());
        }
    }

    public void retryConnect() {
        // Shared entry for every reconnect path: lost connection, connect failure, watchdog,
        // no-network poll and deviceStatusOk. When shouldReconnect refuses, only a log line is
        // written; for example, the client is disconnected, connectingFlag is set and the attempt
        // began 45000 ms ago. At 60000 ms the same state passes, error code 5 is reported and a
        // reconnect is scheduled.
        if (null != instance && shouldReconnect()) {
            if (callback != null) {
                callback.onConnectError(5, "connect lost.");
            }
            if (statusCheck.canConnect()) {
                scheduleReconnect();
            } else {
                scheduleReconnectNoNetwork();
            }
        } else {
            L.mqtt("MqttModel", "has in connecting");
        }
    }

    private void scheduleReconnect() {
        L.mqtt("MqttModel", "retry connect mqtt");
        // Removing all pending messages first leaves at most one CONNECT_MQTT queued, so repeated
        // failures do not stack up attempts; the delay comes from MqttTimeManager.
        cancelPendingMessages();
        handler.sendEmptyMessageDelayed(CONNECT_MQTT, MqttTimeManager.getInstance().getClosedRetryTime());
    }

    private void scheduleReconnectNoNetwork() {
        L.mqtt("MqttModel", "retry connect mqtt with no network");
        // Replaces any queued CONNECT_MQTT or CONNECT_CHECK with a single CONNECT_CHECK after
        // 30000 ms; a pending CONNECT_WAITRESP is left in place.
        handler.removeMessages(CONNECT_MQTT);
        handler.removeMessages(CONNECT_CHECK);
        handler.sendEmptyMessageDelayed(CONNECT_CHECK, 30000);
    }

    // Reconnect when not set up, or when disconnected and no connect attempt is pending within the last minute
    private boolean shouldReconnect() {
        return !connectedFlag.get() || !connection.getClient().isConnected() && (!connectingFlag.get() || System.currentTimeMillis() - connectStartTime >= 60000);
    }

    /**
     * Read through the static instance by the client's lost-connection callback.
     */
    public AtomicBoolean getConnectingFlag() {
        return connectingFlag;
    }

    /**
     * Clears all three message codes; close and scheduleReconnect use it so that no stale message
     * fires later.
     */
    private void cancelPendingMessages() {
        handler.removeMessages(CONNECT_MQTT);
        handler.removeMessages(CONNECT_WAITRESP);
        handler.removeMessages(CONNECT_CHECK);
    }
}
