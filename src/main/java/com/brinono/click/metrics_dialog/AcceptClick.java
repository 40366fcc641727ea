package com.brinono.click.metrics_dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.models.Notification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accepts a metrics notification on the server; the result arrives on acceptHandler.
 */
public class AcceptClick implements View.OnClickListener {

    Notification notification;
    Activity activity;

    public AcceptClick(Notification notification, Activity activity) {
        this.notification = notification;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        API.acceptMetrics(notification, acceptHandler);
    }

    // 1: accepted, 2: request succeeded but the server reported a problem
    Handler acceptHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case API.RESPONSE_OK: {
                    // Local state changes only after the server accepts: metrics marked accepted
                    // with share status "1", notification row deleted, then the notification
                    // removed (which recounts the list and the accept-all bar) and the badge
                    // recounted.
                    notification.getMetrics().setAccepted(1);
                    notification.getMetrics().setShareStatus("1");
                    notification.getMetrics().saveWithUpdate();
                    notification.delete();
                    BrinoNo.notificationController.removeNotification(notification);
                    BrinoNo.notificationController.setBadgeValue();
                    break;
                }
                case API.RESPONSE_ERROR: {
                    // A failed reply without a body comes with no obj and shows nothing.
                    if (msg.obj == null) {
                        break;
                    }
                    JSONObject json = null;
                    try {
                        // msg.obj must be the response body as a String; a body that is not JSON
                        // or lacks "message" lands in the catch and shows nothing.
                        json = new JSONObject((String) msg.obj);
                        Log.i("json", json.toString());
                        // Only "maxMetrics" shows an alert; any other message is just logged.
                        if (json.getString("message").equals("maxMetrics")) {
                            BrinoNo.maxMetricsAlert(activity);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };
}
