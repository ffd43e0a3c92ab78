/*
 * Shows one INotify in a given context; each implementation decides how it appears.
 */
package com.tuya.smart.push.pushmanager.notify.render;

import android.content.Context;

import com.tuya.smart.push.pushmanager.notify.parser.INotify;

/**
 * Shows a push.
 */
public interface IRender {

    void render(Context context, INotify notify);
}
