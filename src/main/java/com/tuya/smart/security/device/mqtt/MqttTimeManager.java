/*
 * One shared instance hands out growing reconnect delays, and synchronized calls give each
 * concurrent caller the next step.
 */
package com.tuya.smart.security.device.mqtt;

/**
 * The delay before each reconnect: it doubles with every call, up to a minute.
 */
public class MqttTimeManager {

    private static final long FIRST_RETRY_TIME = 2000;
    private static final long MAX_RETRY_TIME = 60000;

    private static final MqttTimeManager instance = new MqttTimeManager();

    private long closeRetryTime = FIRST_RETRY_TIME;

    public static MqttTimeManager getInstance() {
        return instance;
    }

    public synchronized long getClosedRetryTime() {
        long retryTime = closeRetryTime;
        // Returns the old value and stores the doubled one, capped: 2000, 4000, 8000, 16000,
        // 32000, then 60000 on every later call.
        closeRetryTime = Math.min(closeRetryTime * 2, MAX_RETRY_TIME);
        return retryTime;
    }

    /**
     * Restarts the sequence, so the next getClosedRetryTime returns 2000 again.
     */
    public synchronized void resetCloseRetryTime() {
        closeRetryTime = FIRST_RETRY_TIME;
    }
}
