/*
 * Handles a tap on one half of the status on/off switch. Both buttons go back to the dark theme,
 * then the tapped half gets the hard dark theme, and the value is stored as a string in
 * EnterMetricsClick.metricsValue for EnterSaveClick to send.
 */
package com.brinono.click.metrics_dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.cengalabs.flatui.views.FlatButton;
import com.brinono.R;

public class EnterSwitchClick implements View.OnClickListener {

    LinearLayout onSelectSwitch;
    int value;
    Activity activity;

    public EnterSwitchClick(Activity activity, LinearLayout onSelectSwitch, int value) {
        this.onSelectSwitch = onSelectSwitch;
        this.value = value;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FlatButton switchOff = (FlatButton)onSelectSwitch.getChildAt(0);
        FlatButton switchOn = (FlatButton)onSelectSwitch.getChildAt(1);
        // Resetting both first means at most one half stays highlighted after a tap.
        switchOff.getAttributes().setTheme(R.array.dark, activity.getResources());
        switchOn.getAttributes().setTheme(R.array.dark, activity.getResources());
        if (value == 0) switchOff.getAttributes().setTheme(R.array.hard_dark_theme, activity.getResources());
        if (value == 1) switchOn.getAttributes().setTheme(R.array.hard_dark_theme, activity.getResources());
        EnterMetricsClick.metricsValue = String.valueOf(value);
    }
}
