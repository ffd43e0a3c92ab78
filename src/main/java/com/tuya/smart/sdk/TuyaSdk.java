/*
 * Gives the SDK's components the process-wide default EventBus.
 */
package com.tuya.smart.sdk;

import de.greenrobot.event.EventBus;

public class TuyaSdk {

    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }
}
