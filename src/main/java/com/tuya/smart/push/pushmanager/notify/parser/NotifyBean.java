/*
 * An immutable value object whose eleven fields are all set in one constructor. Every getter
 * returns its field as stored, with no defaults or checks. Any reference field is null if the
 * builder passed null.
 */
package com.tuya.smart.push.pushmanager.notify.parser;

import android.content.Intent;

import com.tuyasmart.stencil.component.media.PlayMediaEnum;

/**
 * The data of a push, as the renderer reads it.
 */
public class NotifyBean {

    private final PlayMediaEnum media;
    private final int id;
    private final String title;
    private final String content;
    /**
     * The Intent is held by reference, so changes the builder makes to it later still show when
     * the push is opened.
     */
    private final Intent intent;
    /**
     * Stored as text, so a reader that needs milliseconds has to parse it, for example
     * Long.parseLong("1500") gives 1500.
     */
    private final String time;
    private final String type;
    private final String devId;
    private final String msgId;
    private final String dataType;
    private final boolean launchOnly;

    /**
     * The arguments are positional and several share the String type, so swapping title and
     * content, or devId and msgId, still compiles; callers must keep the declared order.
     */
    public NotifyBean(PlayMediaEnum media, int id, String title, String content, Intent intent, String time,
                      String type, String devId, String msgId, String dataType, boolean launchOnly) {
        this.media = media;
        this.id = id;
        this.title = title;
        this.content = content;
        this.intent = intent;
        this.time = time;
        this.type = type;
        this.devId = devId;
        this.msgId = msgId;
        this.dataType = dataType;
        this.launchOnly = launchOnly;
    }

    /** The media type, which also picks the notification channel. */
    public PlayMediaEnum getMedia() {
        return media;
    }

    /** The notification id. */
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /** The intent that opens the push. */
    public Intent getIntent() {
        return intent;
    }

    /** The send time in milliseconds, as text. */
    public String getTime() {
        return time;
    }

    /** The push type, such as "doorbell". */
    public String getType() {
        return type;
    }

    public String getDevId() {
        return devId;
    }

    /** The message id. */
    public String getMsgId() {
        return msgId;
    }

    /** The data type, such as "action". */
    public String getDataType() {
        return dataType;
    }

    /** Whether the push only launches its intent. */
    public boolean isLaunchOnly() {
        return launchOnly;
    }
}
