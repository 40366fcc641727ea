/*
 * Sends the value entered in the value-entry dialog to the server for the metric's CEO id, with a
 * SetValueMetricsHandler holding that dialog. The metric type picks the source: the text types
 * read the dialog's edit field, status reads the static EnterMetricsClick.metricsValue, and
 * counter sends params without a metricsValue.
 */
package com.brinono.click.metrics_dialog;

import android.app.Activity;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cengalabs.flatui.views.FlatEditText;
import com.brinono.API;
import com.brinono.R;
import com.brinono.controllers.MetricsController;
import com.brinono.handlers.metrics.SetValueMetricsHandler;
import com.brinono.models.Metrics;
import com.loopj.android.http.RequestParams;

public class EnterSaveClick implements View.OnClickListener {

    SweetAlertDialog sweetAlertDialog;
    int value;
    Activity activity;
    Metrics metrics;

    public EnterSaveClick(Activity activity, Metrics metrics, int value, SweetAlertDialog sweetAlertDialog) {
        this.sweetAlertDialog = sweetAlertDialog;
        this.value = value;
        this.activity = activity;
        this.metrics = metrics;
    }

    @Override
    public void onClick(View v) {
        if (metrics.getType() == MetricsController.METRICS_NUMBER || metrics.getType() == MetricsController.METRICS_LABEL || metrics.getType() == MetricsController.METRICS_VALUE_IN_TIME) {
            FlatEditText metricsEnterTextValue = (FlatEditText)sweetAlertDialog.findViewById(R.id.metricsEnterTextValue);
            RequestParams rp = new RequestParams();
            // The text goes out as typed, even when empty; nothing is parsed here, so "-3.5" is
            // sent as that string.
            rp.put("metricsValue", metricsEnterTextValue.getText().toString());
            API.setValue(new SetValueMetricsHandler(sweetAlertDialog), metrics.getCeoId(), rp);
        }
        if (metrics.getType() == MetricsController.METRICS_STATUS) {
            RequestParams rp = new RequestParams();
            // This depends on EnterMetricsClick having seeded the static and on EnterSwitchClick
            // updating it; tapping the on half makes it "1".
            rp.put("metricsValue", EnterMetricsClick.metricsValue);
            API.setValue(new SetValueMetricsHandler(sweetAlertDialog), metrics.getCeoId(), rp);
        }
        if (metrics.getType() == MetricsController.METRICS_COUNTER) {
            RequestParams rp = new RequestParams();
            // For counters the request carries no metricsValue key, only the id and the empty
            // params.
            API.setValue(new SetValueMetricsHandler(sweetAlertDialog), metrics.getCeoId(), rp);
        }
    }
}
