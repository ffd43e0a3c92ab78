/*
 * Fills the title and content views of a given layout from a push's NotifyBean. It then shows the
 * layout as a full-width, content-height popup at the top of one activity's window.
 */
package com.tuya.smart.push.pushmanager.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tuya.push.pushmanager.R;
import com.tuya.smart.push.pushmanager.notify.parser.INotify;

/**
 * A push shown at the top of the current activity, with its title and content.
 */
public class TuyaPopWindow extends PopupWindow {

    private final Activity activity;

    public TuyaPopWindow(View contentView, Activity activity, INotify notify) {
        // The last argument true makes the popup focusable, so it takes focus and key events while
        // it is shown.
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        ((TextView) contentView.findViewById(R.id.push_title)).setText(notify.getNotifyBean().getTitle());
        ((TextView) contentView.findViewById(R.id.push_content)).setText(notify.getNotifyBean().getContent());
    }

    public void show() {
        // The decor view serves only as the anchor for the window token, and Gravity.TOP with zero
        // offsets pins the popup to the top edge; the activity's window must already be attached.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }
}
