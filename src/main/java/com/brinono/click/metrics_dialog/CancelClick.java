/*
 * Cancels a metrics notification locally, then tells the server. onClick removes the notification
 * from the controller, deletes its metrics and its row, and recounts the badge and the accept-all
 * state before calling API.cancelMetrics. cancelHandler only logs the reply code, so a failed
 * request leaves the local deletion in place.
 */
package com.brinono.click.metrics_dialog;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.models.Notification;

public class CancelClick implements View.OnClickListener {
    Notification notification;

    public CancelClick(Notification notification) {
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        BrinoNo.notificationController.removeNotification(notification);
        notification.getMetrics().delete();
        notification.delete();
        BrinoNo.notificationController.setBadgeValue();
        BrinoNo.notificationController.checkAcceptAll();
        API.cancelMetrics(notification, cancelHandler);
    }

    Handler cancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("CancelClick", msg.what + "");
        }
    };
}
