/*
 * Supports push handling in two ways. A shared instance records which (msgId, time) pairs have
 * been seen, in a list the caller owns. A static check tells whether the app's own process is in
 * the foreground.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.tuyasmart.stencil.app.StencilApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushMessageUtils {

    private static final PushMessageUtils instance = new PushMessageUtils();

    public static PushMessageUtils getInstance() {
        return instance;
    }

    /**
     * True when the pair of msgId and time is in messages already; else adds it and answers false.
     */
    public synchronized boolean isMessageExist(List<Map<String, String>> messages, String msgId, String time) {
        // HashMap equality compares entries, so a new map with the same msgId and time matches the
        // stored one. For example, ("m1", "100") given twice answers false, then true.
        Map<String, String> message = new HashMap<>();
        message.put("msgId", msgId);
        message.put("time", time);
        if (messages.contains(message)) {
            return true;
        }
        // The check and the add both run under this instance's lock; other code that changes the
        // same list is not covered by that lock.
        messages.add(message);
        return false;
    }

    /**
     * Whether the app's process is in front.
     */
    public static boolean isAppForeground() {
        // Reads StencilApp.context, so that context must be set before this is called.
        ActivityManager activityManager = (ActivityManager) StencilApp.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // The process list can be null, and the app's pid can be absent from it; both cases answer
        // false.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
