/*
 * Closes the given SweetAlertDialog when the view this listener is attached to is clicked.
 */
package com.brinono.click.metrics_dialog;

import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class CloseClick implements View.OnClickListener {

    SweetAlertDialog sweetAlertDialog;

    public CloseClick(SweetAlertDialog sweetAlertDialog) {
        this.sweetAlertDialog = sweetAlertDialog;
    }

    @Override
    public void onClick(View view) {
        sweetAlertDialog.dismiss();
    }
}
