/*
 * Maps push media type codes to system sound URIs, which are kept as strings. MediaUtils parses
 * medialFile back into a Uri, and to(int) turns a received type code into its constant.
 */
package com.tuyasmart.stencil.component.media;

import android.net.Uri;
import android.provider.Settings;

/**
 * The media types of a push, each with the system sound it plays.
 */
public enum PlayMediaEnum {
    COMMON(100, Settings.System.DEFAULT_NOTIFICATION_URI),
    SHORT_BELL(12, Settings.System.DEFAULT_NOTIFICATION_URI),
    LONG_BELL(13, Settings.System.DEFAULT_RINGTONE_URI),
    DOOR_BELL(15, Settings.System.DEFAULT_ALARM_ALERT_URI);

    public final int type;
    public final String medialFile;

    PlayMediaEnum(int type, Uri sound) {
        this.type = type;
        this.medialFile = sound.toString();
    }

    /**
     * The media of that type, or null for none.
     */
    public static PlayMediaEnum to(int type) {
        // Scans in declaration order and returns the first match. A code that matches no constant,
        // such as 99, falls through to null, so callers must check for it.
        for (PlayMediaEnum media : values()) {
            if (media.type == type) {
                return media;
            }
        }
        return null;
    }
}
