/*
 * Registers itself for connectivity broadcasts as soon as it is constructed and stays registered
 * until onDestroy. On each change it asks the ConnectivityManager for the active network. It calls
 * deviceStatusOk only when that network is connected, so losing a network raises nothing.
 */
package com.tuya.smart.security.device.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches the device's connectivity and tells its callback when a network comes up.
 */
public class MqttMobileStatusCheck extends BroadcastReceiver {

    public interface DeviceStatusCallback {
        void deviceStatusOk();
    }

    private final Context context;
    private final DeviceStatusCallback callback;

    public MqttMobileStatusCheck(Context context, DeviceStatusCallback callback) {
        this.context = context;
        this.callback = callback;
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registering is the current state, not a change.
        if (!isInitialStickyBroadcast() && canConnect()) {
            callback.deviceStatusOk();
        }
    }

    /**
     * Can also be called directly, and is true only when an active network exists and reports
     * itself connected.
     */
    public boolean canConnect() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void onDestroy() {
        // Must be called once; unregistering a receiver that isn't registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(this);
    }
}
