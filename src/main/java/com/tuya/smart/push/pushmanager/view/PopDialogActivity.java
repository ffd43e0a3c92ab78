/*
 * Inflates the push layout and fills its title and content views from the "bundle" extra of the
 * launching intent.
 */
package com.tuya.smart.push.pushmanager.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.tuya.push.pushmanager.R;

/**
 * A push shown as a dialog: the title and content of its "bundle" extra.
 */
public class PopDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_custom_layout);
        // The launching intent must carry a Bundle under "bundle"; a missing "title" or "content"
        // key yields null, which leaves that view empty.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        ((TextView) findViewById(R.id.push_title)).setText(bundle.getString("title"));
        ((TextView) findViewById(R.id.push_content)).setText(bundle.getString("content"));
    }
}
