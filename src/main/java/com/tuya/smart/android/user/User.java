/*
 * An immutable holder of one session id, fixed at construction.
 */
package com.tuya.smart.android.user;

public class User {

    private final String sid;

    public User(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }
}
