/*
 * Handles the reply to toggling a share setting: it makes the toggle usable again and restyles it
 * by the result.
 */
package com.brinono.handlers.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.cengalabs.flatui.views.FlatToggleButton;
import com.brinono.API;
import com.brinono.R;

public class EditShareHandler extends Handler {
    Activity activity;
    FlatToggleButton toggleButton;
    public EditShareHandler(Activity activity, FlatToggleButton toggleButton)
    {
        this.toggleButton = toggleButton;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Done before the switch, so the toggle is enabled again whatever the reply code is.
        toggleButton.setEnabled(true);
        switch(msg.what) {
            case API.RESPONSE_OK:
                // On success the look follows the toggle's current state: unchecked is dimmed to
                // half opacity, checked is fully opaque with the green theme.
                if(!toggleButton.isChecked())
                {
                    toggleButton.setAlpha(0.5f);
                } else {
                    toggleButton.setAlpha(1);
                    toggleButton.getAttributes().setTheme(R.array.toogle_green_theme, activity.getResources());
                }

                break;
            case API.RESPONSE_ERROR:
                // Failure only swaps the theme; the checked state and alpha stay as they were.
                toggleButton.getAttributes().setTheme(R.array.blood, activity.getResources());
                break;
            default:
                break;
        }
    }
}
