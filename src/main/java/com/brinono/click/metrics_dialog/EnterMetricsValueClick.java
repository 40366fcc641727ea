/*
 * Confirm listener for the value-entry dialog, built by EnterMetricsClick with the activity, the
 * metric and the dialog that opened it; its onClick body is empty.
 */
package com.brinono.click.metrics_dialog;

import android.app.Activity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brinono.models.Metrics;

public class EnterMetricsValueClick implements SweetAlertDialog.OnSweetClickListener {

    Metrics metrics;
    SweetAlertDialog sweetAlertDialog;
    Activity activity;

    public EnterMetricsValueClick(Activity activity, Metrics metrics, SweetAlertDialog sweetAlertDialog) {
        this.metrics = metrics;
        this.sweetAlertDialog = sweetAlertDialog;
        this.activity = activity;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
    }
}
