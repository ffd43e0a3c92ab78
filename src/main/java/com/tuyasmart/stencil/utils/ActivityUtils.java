/*
 * Starts an activity from another, with an enter animation when one is given, and then finishes
 * the caller when asked.
 */
package com.tuyasmart.stencil.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {

    /**
     * Starts intent from activity with the enter animation, when not 0, and finishes activity
     * when finish is set.
     */
    public static void startActivity(Activity activity, Intent intent, int animation, boolean finish) {
        activity.startActivity(intent);
        if (animation != 0) {
            // The override has to follow startActivity so that it applies to this transition.
            // Passing 0 as the exit resource means the old activity leaves with no animation.
            activity.overridePendingTransition(animation, 0);
        }
        if (finish) {
            activity.finish();
        }
    }
}
