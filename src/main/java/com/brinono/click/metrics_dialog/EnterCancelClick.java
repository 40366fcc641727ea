/*
 * Dismisses the dialog it was built with; EnterMetricsClick attaches one to each cancel button of
 * the value-entry dialog.
 */
package com.brinono.click.metrics_dialog;

import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class EnterCancelClick implements View.OnClickListener {

    SweetAlertDialog sweetAlertDialog;

    public EnterCancelClick(SweetAlertDialog sweetAlertDialog) {
        this.sweetAlertDialog = sweetAlertDialog;
    }

    @Override
    public void onClick(View v) {
        sweetAlertDialog.dismiss();
    }
}
