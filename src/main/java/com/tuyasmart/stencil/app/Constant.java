/*
 * A static slot for the activity in front, written by StencilApp's lifecycle callbacks on resume
 * and on pause.
 */
package com.tuyasmart.stencil.app;

import android.app.Activity;

public class Constant {

    private static Activity foreActivity;

    /**
     * The activity in front, or null when none is.
     */
    public static Activity getForeActivity() {
        return foreActivity;
    }

    public static void setForeActivity(Activity activity) {
        foreActivity = activity;
    }
}
