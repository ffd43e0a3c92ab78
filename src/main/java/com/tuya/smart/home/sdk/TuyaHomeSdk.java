/*
 * A single process-wide registry that maps device ids to DeviceBean objects. Both methods
 * synchronize on that instance, so loading and lookups from different threads share the map
 * safely.
 */
package com.tuya.smart.home.sdk;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The devices the app knows, by id.
 */
public class TuyaHomeSdk {

    private static final TuyaHomeSdk dataInstance = new TuyaHomeSdk();

    private final Map<String, DeviceBean> devices = new HashMap<>();

    public static TuyaHomeSdk getDataInstance() {
        return dataInstance;
    }

    /**
     * Returns null for a device the app doesn't know.
     */
    public synchronized DeviceBean getDeviceBean(String devId) {
        return devices.get(devId);
    }

    /**
     * Called by the device-loading side for each device it loads.
     */
    public synchronized void addDeviceBean(DeviceBean deviceBean) {
        // Keyed by getDevId at the time of adding, so a second bean with the same id replaces the
        // first.
        devices.put(deviceBean.getDevId(), deviceBean);
    }
}
