/*
 * A mutable device record whose id is its key in TuyaHomeSdk.
 */
package com.tuya.smart.sdk.bean;

public class DeviceBean {

    private String devId;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }
}
