/*
 * Wraps one Paho MqttAsyncClient, created for a server URI and a client id with in-memory
 * persistence, so no message state outlives the process. Connect, disconnect, subscribe and
 * unsubscribe pass straight through and return Paho's tokens. Each of them first writes a trace
 * line when tracing is on and a handler is set. getSSLSocketFactory builds a TLS factory from a
 * key store stream.
 */
package com.tuya.smart.mqtt;

import android.content.Context;

import com.tuya.smart.android.device.mqtt.TuyaMqttTraceHandler;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The MQTT client of one connection: hands each call on to Paho's MqttAsyncClient, which keeps
 * its messages in memory, and traces the calls to the trace handler while tracing is enabled.
 */
public class MqttAndroidClient {

    private final MqttAsyncClient client;
    private TuyaMqttTraceHandler traceCallback;
    private boolean traceEnabled;

    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        try {
            // MqttException is checked, and rethrowing it as IllegalArgumentException keeps the
            // constructor free of a throws clause.
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A socket factory that trusts the certificates in the key store read from keyStore.
     */
    public SSLSocketFactory getSSLSocketFactory(InputStream keyStore, String password) throws MqttSecurityException {
        // Every checked failure in the steps below, a null password included, ends as a single
        // MqttSecurityException with its cause attached.
        try {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(keyStore, password.toCharArray());
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The trust managers accept a server whose chain leads to a certificate in this store.
            trustManagerFactory.init(store);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is offered; a null random
            // source selects the default one.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new MqttSecurityException(e);
        }
    }

    /**
     * Paho calls this on a lost connection, on each arriving message and when a delivery
     * completes.
     */
    public void setCallback(MqttCallback callback) {
        client.setCallback(callback);
    }

    public void setTraceCallback(TuyaMqttTraceHandler traceCallback) {
        this.traceCallback = traceCallback;
    }

    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

    private void trace(String message) {
        // Both conditions must hold, so enabling tracing without a handler writes nothing.
        if (traceEnabled && traceCallback != null) {
            // For client id abc and the message "disconnect", the handler gets "abc disconnect"
            // with the tag MqttAndroidClient.
            traceCallback.traceDebug("MqttAndroidClient", client.getClientId() + " " + message);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) throws MqttException {
        // getServerURIs is null when options name no list, and Arrays.toString then prints "null".
        trace("connect " + Arrays.toString(options.getServerURIs()));
        // Returns at once, and the outcome reaches callback along with userContext.
        return client.connect(options, userContext, callback);
    }

    public IMqttToken disconnect(Object userContext, IMqttActionListener callback) throws MqttException {
        trace("disconnect");
        return client.disconnect(userContext, callback);
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener callback) throws MqttException {
        trace("subscribe " + topic);
        return client.subscribe(topic, qos, userContext, callback);
    }

    /**
     * topics and qos are paired by position and must be the same length.
     */
    public IMqttToken subscribe(String[] topics, int[] qos, Object userContext, IMqttActionListener callback) throws MqttException {
        trace("subscribe " + Arrays.toString(topics));
        return client.subscribe(topics, qos, userContext, callback);
    }

    public IMqttToken unsubscribe(String[] topics, Object userContext, IMqttActionListener callback) throws MqttException {
        trace("unsubscribe " + Arrays.toString(topics));
        return client.unsubscribe(topics, userContext, callback);
    }
}
