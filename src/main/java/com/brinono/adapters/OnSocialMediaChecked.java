/*
 * Sends a metric's social status to the server when its toggle changes. The toggle is greyed and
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

public class OnSocialMediaChecked implements CompoundButton.OnCheckedChangeListener {

    Metrics metrics = null;
    FlatToggleButton toggleButton;
    Activity activity;

    /**
     * Bound to the constructing thread's looper; the toggle is re-enabled for any reply code, and
     * only OK and ERROR change its look.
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

    public OnSocialMediaChecked(Activity activity, Metrics metrics) {
        this.metrics = metrics;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Reassigned on every change, so a reply updates whichever toggle changed last.
        toggleButton = (FlatToggleButton) compoundButton;
        toggleButton.setAlpha(0.5f);
        toggleButton.setEnabled(false);
        toggleButton.getAttributes().setTheme(R.array.toogle_buttons_theme, activity.getResources());

        RequestParams requestParams = new RequestParams();
        // 1 if the button is now on, 0 if off, read from the button rather than the argument.
        requestParams.put("status", toggleButton.isChecked() ? 1 : 0);
        API.setSocialStatus(metrics, requestParams, handler);
    }

}
