package com.brinono.response;

import android.os.Handler;
import android.os.Message;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.async.MetricsTask;
import com.brinono.models.Notification;

import java.util.List;

import org.json.JSONObject;

/**
 * Stores the accepted metrics of the reply's "metrics" through MetricsTask, adding their tiles on
 * the fly, then removes the accept requests from the notifications and sends 1. A rejection is 2
 * with the body (e.g. "msg":"maxMetrics"), 3 means no HTTP status arrived.
 */
public class AcceptAllMetricsResponse extends StatusResponse {

	Handler	taskHandler	= new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what != API.RESPONSE_OK) {
									handler.obtainMessage(msg.what).sendToTarget();
									return;
								}
								try {
									removeAcceptNotifications();
								} catch (Exception e) {
									e.printStackTrace();
								}
								handler.obtainMessage(API.RESPONSE_OK).sendToTarget();
							}
						};

	public AcceptAllMetricsResponse(Handler handler) {
		super(handler);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		// Existing rows are kept and updated by id; the board gets each metrics as it is stored.
		new MetricsTask(taskHandler).setDeleteAll(false).setUpdateOnFly(true).execute(jsonObject.optJSONArray("metrics"));
	}

	/**
	 * Deletes every "metricAccept" notification, from the open list first while its adapter
	 * exists, then recounts the badge.
	 */
	private void removeAcceptNotifications() {
		List<Notification> notifications = Notification.getAll();
		for (Notification notification : notifications) {
			if (!"metricAccept".equals(notification.getContentString())) {
				continue;
			}
			if (BrinoNo.notificationController != null && BrinoNo.notificationController.notifications != null) {
				BrinoNo.notificationController.removeNotification(notification);
			}
			notification.delete();
		}
		if (BrinoNo.notificationController != null) {
			BrinoNo.notificationController.setBadgeValue();
		}
	}

}
