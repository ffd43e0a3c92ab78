/*
 * Runs the transfer channel for a set time, driven by system properties: sid picks the user,
 * devices lists the ids to subscribe, and seconds sets the run time. Device subscriptions are made
 * from the connect-success callback, so they are sent only once the channel is up. Every arrived
 * transfer is printed as UTF-8 text, and the main looper is pumped throughout so that work posted
 * to it runs.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.android.user.User;
import com.tuya.smart.home.sdk.bean.TransferDataBean;
import com.tuya.smart.home.sdk.callback.ITuyaTransferCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The app's start, run under Robolectric, which creates StencilApp from the manifest (see the
 * README): logs in the sid given, connects the transfer channel to the broker in the settings,
 * subscribes the devices given and prints each transfer that arrives, for the seconds given.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws InterruptedException {
        final String[] devices = System.getProperty("devices", "").split(",");
        // Without a sid property, the user "local-user" is set.
        TuyaSmartUserManager.getInstance().setUser(new User(System.getProperty("sid", "local-user")));
        final TransferManager transfer = TransferManager.getInstance();
        transfer.registerTransferCallback(new ITuyaTransferCallback() {
            @Override
            public void onConnectSuccess() {
                System.out.println("connect success");
                for (String devId : devices) {
                    transfer.subscribeDevice(devId);
                }
            }

            @Override
            public void onConnectError(int code, String error) {
                System.out.println("connect error " + code + ": " + error);
            }
        });
        transfer.registerTransferDataListener(new ITuyaDataCallback<TransferDataBean>() {
            @Override
            public void onSuccess(TransferDataBean result) {
                System.out.println("transfer " + result.getDevId() + ": " + new String(result.getData(), StandardCharsets.UTF_8));
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                System.out.println("transfer error " + errorCode + ": " + errorMessage);
            }
        });
        transfer.startConnect();
        // Defaults to 60 seconds; for example, seconds=5 puts the end 5000 ms from now.
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "60"));
        while (System.currentTimeMillis() < end) {
            // Each pass advances Robolectric's main-looper clock by 100 ms and runs whatever falls
            // due, then sleeps 100 ms of real time so the network threads keep pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        transfer.stopConnect();
    }
}
