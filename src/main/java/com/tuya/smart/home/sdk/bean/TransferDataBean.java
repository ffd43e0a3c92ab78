/*
 * Pairs a device id with a byte payload. The array is kept as given, not copied, so later writes
 * to it show through getData.
 */
package com.tuya.smart.home.sdk.bean;

/**
 * Data transferred for one device.
 */
public class TransferDataBean {

    private final String devId;
    private final byte[] data;

    public TransferDataBean(String devId, byte[] data) {
        this.devId = devId;
        this.data = data;
    }

    public String getDevId() {
        return devId;
    }

    public byte[] getData() {
        return data;
    }
}
