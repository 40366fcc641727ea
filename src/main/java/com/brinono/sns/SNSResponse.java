/*
 * Stores server replies fetched for push messages, with the work chosen by the action code given
 * at construction. GET_METRICS_ITEM upserts the item's owner, the item and its shares.
 * GET_NOTIFICATION_ITEM upserts the notification's users, its optional metrics and the
 * notification itself, then adds it to the notification list and posts it to the Handler. Records
 * are matched by server id, updated when found and created otherwise. Only replies with status
 * "ok" are stored, and failures or parse errors are only logged, with no message posted.
 */
package com.brinono.sns;

import android.os.Handler;
import android.util.Log;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.models.Metrics;
import com.brinono.models.Notification;
import com.brinono.models.Share;
import com.brinono.models.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSResponse extends AsyncHttpResponseHandler {

    public static final int GET_METRICS_ITEM = 1;
    public static final int GET_NOTIFICATION_ITEM = 2;

    /**
     * Holds one of the GET_ constants, and any other value makes a successful reply do nothing.
     */
    int action;
    /**
     * Needed only for GET_NOTIFICATION_ITEM, which posts its result here; the one-argument
     * constructor leaves it null.
     */
    Handler handler;

    public SNSResponse(int action) {
        this.action = action;
    }

    public SNSResponse(int action, Handler handler) {
        this.action = action;
        this.handler = handler;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        if (responseBody != null) {
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                // Any exception from updateDatabase is caught below, so a partly applied reply
                // keeps whatever was saved before the failure.
                if (jsonObject.get("status").equals("ok")) {
                    updateDatabase(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.e("AddMetrics", "statusCode = " + statusCode);
        // Status 0 means no HTTP response arrived; the body is only read in the other branch, if any.
        if (statusCode == 0) {
            Log.e("Metrics", "ERROR CONNECTION = " + statusCode);
        } else if (responseBody != null) {
            Log.e("Metrics", "responseBody = " + new String(responseBody));
            try {
                Log.e("errorAddMetrics", new String(responseBody));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e("getMetrics", "error");
        error.printStackTrace();
    }

    private void updateDatabase(JSONObject jsonObject) throws Exception {
        switch (action) {
            case GET_METRICS_ITEM:
                Log.i("metricRespo", jsonObject.toString());
                JSONObject jsonMetrics = jsonObject.getJSONObject("metrics");
                // The owner is stored first, then the item with its shares.
                getUser(jsonMetrics.getJSONObject("owner"));
                getMetrics(jsonMetrics);
                break;
            case GET_NOTIFICATION_ITEM:
                JSONObject jsonNotification = jsonObject.getJSONObject("notification");
                JSONObject jsonNotificationMetrics = null;
                // Metrics are optional and sit at the top level beside the notification rather
                // than inside it. The sender may be JSON null, while the user is required.
                if (jsonObject.has("metrics")) {
                    jsonNotificationMetrics = jsonObject.getJSONObject("metrics");
                }
                Log.i("notification", "JEST");
                getUser(jsonNotification.getJSONObject("user"));
                if (!jsonNotification.isNull("sender")) {
                    getUser(jsonNotification.getJSONObject("sender"));
                }
                if (jsonNotificationMetrics != null) {
                    getMetrics(jsonNotificationMetrics);
                }

                Notification notification = getNotification(jsonObject, jsonNotification);
                // The list is updated only when its controller exists, but the message is still
                // posted with the stored notification.
                if (BrinoNo.notificationController != null) {
                    BrinoNo.notificationController.add(notification, 0);
                    BrinoNo.notificationController.setBadgeValue();
                }

                handler.obtainMessage(API.RESPONSE_OK, notification).sendToTarget();
                break;
            default:
                break;
        }
    }

    private void getMetrics(JSONObject jsonMetrics) throws JSONException {
        Metrics metrics = Metrics.getByCeoId(jsonMetrics.getInt("id"));
        if (metrics == null) {
            metrics = new Metrics(jsonMetrics);
        } else {
            metrics.setFromJson(jsonMetrics);
        }
        // Shares are stored before the item is saved, so a missing "share" array throws and leaves
        // the item unsaved.
        getShare(jsonMetrics, metrics);
        metrics.saveWithUpdate();
    }

    private void getShare(JSONObject jsonMetrics, Metrics metrics) throws JSONException {
        // Each entry stores its user first so that a new Share can be linked to it. An existing
        // Share only gets its status updated and keeps its metrics and user.
        for (int j = 0; j < jsonMetrics.getJSONArray("share").length(); j++) {
            JSONObject jsonShare = jsonMetrics.getJSONArray("share").getJSONObject(j);
            User user = User.getByCeoId(jsonShare.getInt("userId"));
            if (user == null) {
                user = new User(jsonShare.getJSONObject("user"));
            } else {
                user.update(jsonShare.getJSONObject("user"));
            }
            user.save();
            Share share = Share.getByCeoId(jsonShare.getInt("shareId"));
            if (share == null) {
                share = new Share(jsonShare.getInt("shareId"), metrics, user, jsonShare.getInt("status"));
            } else {
                share.setStatus(jsonShare.getInt("status"));
            }
            share.saveWithUpdate();
        }
    }

    private Notification getNotification(JSONObject jsonObject, JSONObject jsonNotification) throws JSONException {
        // Looks up the record by the notification's id, then builds or refreshes it from the same
        // "notification" object that was passed in.
        Notification notification = Notification.getByCeoId(jsonNotification.getInt("id"));
        if (notification == null) {
            notification = new Notification(jsonObject.getJSONObject("notification"));
        } else {
            notification.setFromJson(jsonObject.getJSONObject("notification"));
        }
        notification.save();
        return notification;
    }

    private void getUser(JSONObject jsonUser) throws JSONException {
        User user = User.getByCeoId(jsonUser.getInt("id"));
        if (user == null) {
            user = new User(jsonUser);
        } else {
            user.update(jsonUser);
        }
        user.save();
    }
}
