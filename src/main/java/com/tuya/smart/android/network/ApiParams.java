/*
 * Collects an API name, a version, key-value post data and a session flag, which Business.post
 * turns into a form body. Entries can still be added after construction, and getPostData hands out
 * the live map.
 */
package com.tuya.smart.android.network;

import java.util.HashMap;
import java.util.Map;

/**
 * One request to the cloud API: its name, version and post data.
 */
public class ApiParams {

    private final String apiName;
    private final String apiVersion;
    /**
     * A HashMap, so a repeated key keeps only its last value, and the order of the form fields is
     * not guaranteed to match insertion order.
     */
    private final Map<String, Object> postData = new HashMap<>();
    /**
     * False by default, so a request carries no sid unless setSessionRequire(true) is called.
     */
    private boolean sessionRequire;

    public ApiParams(String apiName, String apiVersion) {
        this.apiName = apiName;
        this.apiVersion = apiVersion;
    }

    public void putPostData(String key, Object value) {
        postData.put(key, value);
    }

    /**
     * Whether the request carries the logged-in user's session id.
     */
    public void setSessionRequire(boolean sessionRequire) {
        this.sessionRequire = sessionRequire;
    }

    public String getApiName() {
        return apiName;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public Map<String, Object> getPostData() {
        return postData;
    }

    public boolean isSessionRequire() {
        return sessionRequire;
    }
}
