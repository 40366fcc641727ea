/*
 * Closes the given dialog when a set-value request succeeds, and on an error only logs, leaving
 * the dialog open. Both branches log under the "sort" tag.
 */
package com.brinono.handlers.metrics;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brinono.API;

public class SetValueMetricsHandler extends Handler {
    SweetAlertDialog sweetAlertDialog;

    public SetValueMetricsHandler(SweetAlertDialog sweetAlertDialog) {
        this.sweetAlertDialog = sweetAlertDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case API.RESPONSE_OK:
                Log.i("sort", "done");
                sweetAlertDialog.dismiss();
                break;
            case API.RESPONSE_ERROR:
                Log.i("sort", "error");
                break;
        }
    }
}
