/*
 * Sends a metric's public status to the server when its toggle changes. The toggle is greyed and
 * locked until the reply arrives through the Handler. On success it is 50% opaque if off, or fully
 * opaque with the green theme if on. On error it takes the blood theme.
 */
package com.brinono.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;

import com.cengalabs.flatui.views.FlatToggleButton;
import com.brinono.API;
import com.brinono.R;
import com.brinono.models.Metrics;
import com.loopj.android.http.RequestParams;

public class OnPublicChecked implements CompoundButton.OnCheckedChangeListener {

    Metrics metrics = null;
    FlatToggleButton toggleButton;
    Activity activity;

    /**
     * Created on the constructing thread's looper, so API replies run there; the toggle is
     * re-enabled for any msg.what, and codes other than OK or ERROR do nothing more.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            toggleButton.setEnabled(true);
            switch (msg.what) {
                case API.RESPONSE_OK:
                    if(!toggleButton.isChecked()) {
                        toggleButton.setAlpha(0.5f);
                    } else {
                        toggleButton.setAlpha(1f);
                        toggleButton.getAttributes().setTheme(R.array.toogle_green_theme, activity.getResources());
                    }
                    break;
                case API.RESPONSE_ERROR:
                    toggleButton.getAttributes().setTheme(R.array.blood, activity.getResources());
                    break;
            }
        }
    };

    public OnPublicChecked(Activity activity, Metrics metrics) {
        this.metrics = metrics;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Reassigned on every change, so the handler updates whichever toggle changed last.
        toggleButton = (FlatToggleButton) compoundButton;
        toggleButton.setAlpha(0.5f);
        toggleButton.setEnabled(false);
        toggleButton.getAttributes().setTheme(R.array.toogle_buttons_theme, activity.getResources());

        RequestParams requestParams = new RequestParams();
        // The status is read from the button itself: 1 when on, 0 when off.
        requestParams.put("status", toggleButton.isChecked() ? 1 : 0);
        API.setPublicStatus(metrics, requestParams, handler);
    }

}
