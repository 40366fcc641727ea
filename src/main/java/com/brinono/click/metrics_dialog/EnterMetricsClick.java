/*
 * Opens the value-entry dialog for one metric and wires its buttons. onClick closes the current
 * dialog, shows a new SweetAlertDialog, swaps its content for the enter_metrics layout and reveals
 * the section for the metric type: a text field for number, label and value-in-time, an on/off
 * switch for status, and a counter for counter. The static metricsValue is seeded here with the
 * current value, changed by EnterSwitchClick and read by EnterSaveClick.
 */
package com.brinono.click.metrics_dialog;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cengalabs.flatui.views.FlatButton;
import com.cengalabs.flatui.views.FlatEditText;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.controllers.MetricsController;
import com.brinono.models.Metrics;

public class EnterMetricsClick implements View.OnClickListener {

    Metrics metrics;
    SweetAlertDialog sweetAlertDialog;
    Activity activity;
    /**
     * Static, so one value exists for the whole app; the latest dialog opened or switch tapped
     * sets it.
     */
    public static String metricsValue;

    public EnterMetricsClick(Activity activity, Metrics metrics, SweetAlertDialog sweetAlertDialog) {
        this.metrics = metrics;
        this.sweetAlertDialog = sweetAlertDialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        sweetAlertDialog.dismiss();
        SweetAlertDialog enterAlertDialog = new SweetAlertDialog(activity)
                .setCancelText(activity.getString(R.string.ceoCancel))
                .showCancelButton(true)
                .setConfirmClickListener(new EnterMetricsValueClick(activity, metrics, sweetAlertDialog))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                    }
                });
        enterAlertDialog.show();
        // setContentView follows show because the dialog's onCreate, run during the first show,
        // sets its own layout and would replace one set earlier.
        enterAlertDialog.setContentView(R.layout.enter_metrics);
        // All three sections are looked up; the type checks below make only the matching one
        // visible.
        LinearLayout metricsEnterText = (LinearLayout) enterAlertDialog.findViewById(R.id.metricsEnterText);
        LinearLayout metricsEnterSwitch = (LinearLayout) enterAlertDialog.findViewById(R.id.metricsEnterSwitch);
        LinearLayout metricsEnterCounter = (LinearLayout) enterAlertDialog.findViewById(R.id.metricsEnterCounter);
        if (metrics.getType() == MetricsController.METRICS_NUMBER || metrics.getType() == MetricsController.METRICS_LABEL || metrics.getType() == MetricsController.METRICS_VALUE_IN_TIME) {
            TextView textView = (TextView)enterAlertDialog.findViewById(R.id.metricsOldValue);
            FlatEditText metricsEnterTextValue = (FlatEditText)metricsEnterText.findViewById(R.id.metricsEnterTextValue);
            metricsEnterText.setVisibility(View.VISIBLE);
            // With an end value of 42, the label reads the oldValue string, a space, then 42.
            textView.setText(activity.getString(R.string.oldValue) + " " + metrics.getEndValue());
            metricsValue = metrics.getEndValue();
            // Number and value-in-time accept signed decimals such as -3.5; label keeps the input
            // type from the layout.
            if (metrics.getType() == MetricsController.METRICS_NUMBER || metrics.getType() == MetricsController.METRICS_VALUE_IN_TIME) {
                metricsEnterTextValue.setHint(R.string.enterNumber);
                metricsEnterTextValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            if (metrics.getType() == MetricsController.METRICS_LABEL) {
                metricsEnterTextValue.setHint(R.string.enterString);
            }
            // This runs after the number branch, so value-in-time ends up with the enterValue hint
            // instead of enterNumber.
            if (metrics.getType() == MetricsController.METRICS_VALUE_IN_TIME) {
                metricsEnterTextValue.setHint(R.string.enterValue);
            }
            // The keyboard opens only for the text section, the one section with a field to type
            // into.
            showSoftKeyboard(metricsEnterTextValue);
        }
        if (metrics.getType() == MetricsController.METRICS_STATUS) {
            FlatButton metricsEnterSwitchOff = (FlatButton)metricsEnterSwitch.findViewById(R.id.metricsEnterSwitchOff);
            FlatButton metricsEnterSwitchOn = (FlatButton)metricsEnterSwitch.findViewById(R.id.metricsEnterSwitchOn);
            metricsEnterSwitch.setVisibility(View.VISIBLE);
            // The half matching the stored value gets the darker theme: "0" highlights off, and
            // any other value highlights on.
            if (metrics.getValue().equals("0")) metricsEnterSwitchOff.getAttributes().setTheme(R.array.hard_dark_theme, activity.getResources());
            else metricsEnterSwitchOn.getAttributes().setTheme(R.array.hard_dark_theme, activity.getResources());
            // Status reads getValue, while the text and counter sections read getEndValue.
            metricsValue = metrics.getValue();
        }
        if (metrics.getType() == MetricsController.METRICS_COUNTER) {
            TextView counterActualValue = (TextView)metricsEnterCounter.findViewById(R.id.counterActualValue);
            metricsEnterCounter.setVisibility(View.VISIBLE);
            counterActualValue.setText(BrinoNo.getString(activity, R.string.actualValue) + " " + metrics.getEndValue());
            metricsValue = metrics.getEndValue();
        }
        // The onSelectSwitch children are wired whatever the type; child 0 writes "0" and child 1
        // writes "1" into metricsValue.
        LinearLayout onSelectSwitch = (LinearLayout)enterAlertDialog.findViewById(R.id.onSelectSwitch);
        onSelectSwitch.getChildAt(0).setOnClickListener(new EnterSwitchClick(activity, onSelectSwitch, 0));
        onSelectSwitch.getChildAt(1).setOnClickListener(new EnterSwitchClick(activity, onSelectSwitch, 1));
        FlatButton cancelText = (FlatButton) enterAlertDialog.findViewById(R.id.cancelText);
        FlatButton cancelSwitch = (FlatButton) enterAlertDialog.findViewById(R.id.cancelSwitch);
        FlatButton cancelCounter = (FlatButton) enterAlertDialog.findViewById(R.id.cancelCounter);
        // Each section has its own cancel button, and each one closes the new dialog.
        cancelText.setOnClickListener(new EnterCancelClick(enterAlertDialog));
        cancelSwitch.setOnClickListener(new EnterCancelClick(enterAlertDialog));
        cancelCounter.setOnClickListener(new EnterCancelClick(enterAlertDialog));
        FlatButton saveText = (FlatButton)enterAlertDialog.findViewById(R.id.buttonTextSave);
        FlatButton saveSwitch = (FlatButton)enterAlertDialog.findViewById(R.id.buttonSwitchSave);
        FlatButton saveCounter = (FlatButton)enterAlertDialog.findViewById(R.id.buttonCounterSave);
        // Every save button is given value 0 and the same dialog; EnterSaveClick chooses what to
        // send from the metric type, not from the button pressed.
        saveText.setOnClickListener(new EnterSaveClick(activity, metrics, 0, enterAlertDialog));
        saveSwitch.setOnClickListener(new EnterSaveClick(activity, metrics, 0, enterAlertDialog));
        saveCounter.setOnClickListener(new EnterSaveClick(activity, metrics, 0, enterAlertDialog));
    }

    /**
     * The keyboard is requested only if the view took focus, and SHOW_IMPLICIT lets the system
     * decline to show it.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
