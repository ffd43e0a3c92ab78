/*
 * Supplies a user name and a password as a pair for one broker login.
 */
package com.tuya.smart.android.device.model;

/**
 * The credentials with which MqttModel logs in to the broker.
 */
public interface IMqttManager {

    String getUsername();

    String getPassword();
}
