/*
 * An abstract module entry in the router. An action comes in one of three forms: synchronous with
 * an ActionResponse, asynchronous through an ActionResponseListener, or with no reply at all.
 * getInstance hands back an object chosen by the action's parameters.
 */
package com.tuya.smart.router;

import android.app.Activity;

import java.util.Map;

import unnamed.ActionParams;
import unnamed.ActionResponse;
import unnamed.EventParams;

/**
 * A module's entry in the router: it answers the actions sent to its key, receives every event
 * and declares the activity routes of its module.
 */
public abstract class Provider {

    public abstract String getKey();

    /**
     * The module's activities by route key; empty when it has none.
     */
    public abstract Map<String, Class<? extends Activity>> getActivityRouter();

    public abstract ActionResponse invokeActionWithResult(ActionParams actionParams);

    public abstract void invokeActionWithResult(ActionParams actionParams, ActionBusiness.ActionResponseListener listener);

    public abstract void invokeAction(ActionParams actionParams);

    public abstract void invokeEvent(EventParams eventParams);

    public abstract Object getInstance(ActionParams actionParams);
}
