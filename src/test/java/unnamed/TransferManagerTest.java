/*
 * Tests TransferManager against the local MQTT broker: connecting with and without a user,
 * delivery of subscribed devices' messages, unsubscribing, failing over to a second broker host,
 * and the delayed retry after a failed connect. Each test registers a connect callback that
 * records "success" or "code message", and a data listener that collects the arrived beans.
 * tearDown unregisters and disconnects, because the manager is a shared singleton.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.tuya.smart.android.network.TuyaSmartNetWork;
import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.android.user.User;
import com.tuya.smart.home.sdk.bean.TransferDataBean;
import com.tuya.smart.home.sdk.callback.ITuyaTransferCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.security.device.mqtt.MqttTimeManager;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TransferManagerTest {

    private final TransferManager transfer = TransferManager.getInstance();
    private final List<String> connectResults = new CopyOnWriteArrayList<>();
    private final List<TransferDataBean> arrived = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestServers.ensureBroker();
        // Each test starts logged out and sets a user only when it needs one.
        TuyaSmartUserManager.getInstance().setUser(null);
        transfer.registerTransferCallback(new ITuyaTransferCallback() {
            @Override
            public void onConnectSuccess() {
                connectResults.add("success");
            }

            @Override
            public void onConnectError(int code, String error) {
                connectResults.add(code + " " + error);
            }
        });
        transfer.registerTransferDataListener(new ITuyaDataCallback<TransferDataBean>() {
            @Override
            public void onSuccess(TransferDataBean result) {
                arrived.add(result);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
    }

    @After
    public void tearDown() {
        transfer.unRegisterTransferDataListener();
        transfer.stopConnect();
    }

    @Test
    public void transfersOfSubscribedDevicesReachTheListener() throws Exception {
        TuyaSmartUserManager.getInstance().setUser(new User("sid-1"));
        transfer.startConnect();
        // Connecting is asynchronous, so the test waits for the callback before checking state.
        TestServers.await(() -> connectResults.contains("success"));
        assertTrue(transfer.isOnline());
        // Both TransferManager and ConnectionServer must report the link as up.
        assertTrue(ConnectionServer.getInstance().isServerConnect());

        transfer.subscribeDevice("a");
        transfer.subscribeDevice("b");
        // A second client on the same broker publishes as if it were the devices.
        MqttClient publisher = new MqttClient("tcp://127.0.0.1:1883", "transfer-test", new MemoryPersistence());
        publisher.connect();
        // Publishing is repeated because the subscription may not yet be active at the broker on
        // the first try.
        assertEquals("a", publishUntilArrived(publisher, "a", "to a").getDevId());
        assertEquals("b", publishUntilArrived(publisher, "b", "to b").getDevId());

        transfer.unSubscribeDevice("a");
        // The pause gives the unsubscribe time to reach the broker before "late" is published.
        Thread.sleep(500);
        publisher.publish("m/m/i/a", "late".getBytes(StandardCharsets.UTF_8), 1, false);
        // Waiting for a message to "b" that is sent after "late" gives "late" time to arrive, had
        // it been delivered.
        publishUntilArrived(publisher, "b", "after");
        assertFalse(arrived.stream().anyMatch(bean -> new String(bean.getData(), StandardCharsets.UTF_8).equals("late")));
        publisher.disconnect();

        transfer.stopConnect();
        // After stopConnect, the manager reports itself offline at once.
        assertFalse(transfer.isOnline());
    }

    private TransferDataBean publishUntilArrived(MqttClient publisher, String devId, String payload) throws Exception {
        byte[] data = payload.getBytes(StandardCharsets.UTF_8);
        // Up to 50 tries, 200 ms apart, which is about ten seconds, before failing.
        for (int i = 0; i < 50; i++) {
            publisher.publish("m/m/i/" + devId, data, 1, false);
            Thread.sleep(200);
            for (TransferDataBean bean : arrived) {
                // Matches by payload bytes, so the payloads within one test must differ.
                if (Arrays.equals(bean.getData(), data)) {
                    return bean;
                }
            }
        }
        throw new AssertionError(payload + " did not arrive");
    }

    @Test
    public void startConnectWithNobodyLoggedInAsksForLogin() {
        // With no user, the error is reported with code 1 before startConnect returns, so no wait
        // is needed.
        transfer.startConnect();
        assertEquals(Arrays.asList("1 need login first"), connectResults);
        assertFalse(transfer.isOnline());
    }

    @Test
    public void connectFailsOverToTheNextBrokerHost() throws Exception {
        // Nothing listens on the first host; the broker binds 127.0.0.1 only.
        TuyaSmartNetWork.init(RuntimeEnvironment.getApplication(), TuyaSmartNetWork.mAppId, TuyaSmartNetWork.mAppSecret,
                new String[]{"127.0.0.2", "127.0.0.1"}, TuyaSmartNetWork.getApiUrl());
        TuyaSmartUserManager.getInstance().setUser(new User("sid-3"));
        transfer.startConnect();
        TestServers.await(() -> connectResults.contains("success"));
    }

    @Test
    public void failedConnectIsRetriedAfterTheDelay() throws Exception {
        // Nothing listens on this loopback address: the broker binds 127.0.0.1 only.
        TuyaSmartNetWork.init(RuntimeEnvironment.getApplication(), TuyaSmartNetWork.mAppId, TuyaSmartNetWork.mAppSecret,
                new String[]{"127.0.0.2"}, TuyaSmartNetWork.getApiUrl());
        TuyaSmartUserManager.getInstance().setUser(new User("sid-2"));
        // Resets MqttTimeManager's retry timing so that its first delay applies.
        MqttTimeManager.getInstance().resetCloseRetryTime();

        transfer.startConnect();
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        // Waits for two results and for the reconnect to be scheduled on the main looper.
        TestServers.await(() -> connectResults.size() == 2 && mainLooper.getNextScheduledTaskTime().toMillis() > 0);
        // The failed connect reports code 2, and then a lost connection follows with code 5.
        assertTrue(connectResults.get(0).startsWith("2 "));
        assertEquals("5 connect lost.", connectResults.get(1));

        // The reconnect waits for MqttTimeManager's first delay.
        assertEquals(2000, mainLooper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
        // Advancing the clock 2000 ms runs the reconnect, which fails the same way and adds two
        // more results.
        mainLooper.idleFor(Duration.ofMillis(2000));
        TestServers.await(() -> connectResults.size() == 4);
        assertTrue(connectResults.get(2).startsWith("2 "));
    }
}
