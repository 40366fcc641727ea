/*
 * Replaces a metrics dialog with a delete confirmation and, on confirm, sends one of three server
 * requests. The Metrics record is looked up by its CEO id only when confirm is pressed, and its
 * flags choose the request: a shared metric is unshared, one taken from public is removed from
 * public, and any other is deleted. Each request gets a DeleteMetricsHandler holding the confirm
 * dialog.
 */
package com.brinono.click.metrics_dialog;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.elements.SweetCeoAlertDialog;
import com.brinono.handlers.metrics.DeleteMetricsHandler;
import com.brinono.models.Metrics;

public class DeleteClick implements View.OnClickListener {

    Activity activity;
    SweetAlertDialog sweetAlertDialog;
    int metricsId;

    public DeleteClick(Activity activity, int metricsId, SweetAlertDialog sweetAlertDialog) {
        this.activity = activity;
        this.sweetAlertDialog = sweetAlertDialog;
        this.metricsId = metricsId;
    }

    @Override
    public void onClick(View view) {
        // The first dialog is closed before the confirmation opens, so cancelling the confirmation
        // does not bring it back.
        sweetAlertDialog.dismiss();
        SweetAlertDialog confirmAlertDialog = new SweetCeoAlertDialog(activity, SweetAlertDialog.WARNING_TYPE).switchButtons()
                .setTitleText(BrinoNo.getString(activity, R.string.areYouSure))
                .setContentText(BrinoNo.getString(activity, R.string.confirmDeletingText))
                .setConfirmText(BrinoNo.getString(activity, R.string.ceoYesDelete))
                .setCancelText(BrinoNo.getString(activity, R.string.ceoCancel))
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The lookup happens at confirm time, so the record's current flags decide
                        // the request.
                        Metrics metrics = Metrics.getByCeoId(metricsId);
                        BrinoNo.sendAnalytics(activity, "Metric", "deleted");
                        // isShared is checked before isFromPublic, so a record with both flags
                        // goes to removeShare.
                        if (metrics.isShared()) {
                            Log.w("DELETE", "isShared");
                            API.removeShare(new DeleteMetricsHandler(sDialog), metricsId);
                        }
                        else {
                            if (metrics.isFromPublic()) {
                                Log.w("DELETE", "isFromPublic");
                                API.removePublic(new DeleteMetricsHandler(sDialog), metricsId);
                            }
                            else {
                                Log.w("DELETE", "ELSE");
                                API.deleteMetrics(new DeleteMetricsHandler(sDialog), metricsId);
                            }
                        }
                        // The confirm dialog is not dismissed here; it stays on screen with the
                        // deleting title and is the dialog handed to the handler.
                        sDialog.setTitleText(BrinoNo.getString(activity, R.string.metricsDeleting));
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Cancelling only closes the confirmation; nothing is sent or deleted.
                        sDialog.dismiss();
                    }
                });
        confirmAlertDialog.show();
    }
}
