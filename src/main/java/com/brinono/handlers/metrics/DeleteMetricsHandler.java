/*
 * Updates a confirmation dialog to show how a metric deletion ended. The constructor casts the
 * dialog to SweetCeoAlertDialog, so the caller must pass that subclass. On success the dialog
 * switches to success style with its buttons hidden, then closes itself after one second. On an
 * error response or a connection error it switches to error style with a retry-labelled confirm
 * button and stays open.
 */
package com.brinono.handlers.metrics;

import android.os.Handler;
import android.os.Message;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.elements.SweetCeoAlertDialog;

public class DeleteMetricsHandler extends Handler {
    SweetCeoAlertDialog sweetAlertDialog;

    public DeleteMetricsHandler(SweetAlertDialog sweetAlertDialog) {
        // Throws ClassCastException if the dialog is a plain SweetAlertDialog; the subclass is
        // needed for hiddenAllButtons.
        this.sweetAlertDialog = (SweetCeoAlertDialog) sweetAlertDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case API.RESPONSE_OK:
                sweetAlertDialog
                        .hiddenAllButtons()
                        .setTitleText(BrinoNo.getString( sweetAlertDialog.getContext(),R.string.metricsDeleted))
                        .setContentText(BrinoNo.getString( sweetAlertDialog.getContext(),R.string.metricsDeletedDesc))
                        .setConfirmClickListener(null)
                        .showCancelButton(false)
                        .setConfirmText("Ok").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                // The delayed close runs on the Looper of the thread handling this message, 1000
                // ms after the success state is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sweetAlertDialog.dismiss();
                    }
                }, 1000);
                break;
            case API.RESPONSE_ERROR:
                // Unlike the success case, the confirm click listener is not cleared here, and the
                // confirm text is set to the delete string.
                sweetAlertDialog
                        .setTitleText(BrinoNo.getString( sweetAlertDialog.getContext(),R.string.canceled))
                        .setContentText(BrinoNo.getString( sweetAlertDialog.getContext(),R.string.metricsDeletingProblem))
                        .showCancelButton(false)
                        .setConfirmText(BrinoNo.getString( sweetAlertDialog.getContext(),R.string.delete))
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);

                break;
            // Same as the error case except for the content text, which separates network failure
            // from a server rejection.
            case API.RESPONSE_CONNECTION_ERROR:
                sweetAlertDialog
                        .setTitleText(BrinoNo.getString( sweetAlertDialog.getContext(),R.string.canceled))
                        .setContentText(BrinoNo.getString( sweetAlertDialog.getContext(),R.string.metricsDeletingConnectionProblem))
                        .showCancelButton(false)
                        .setConfirmText(BrinoNo.getString( sweetAlertDialog.getContext(),R.string.delete))
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);

                break;
        }
    }
}
