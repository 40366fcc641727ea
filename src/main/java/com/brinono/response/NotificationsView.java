package com.brinono.response;

import android.os.Handler;

import com.brinono.models.Notification;

import org.json.JSONObject;

/**
 * Once the server has marked the notifications viewed, marks the stored ones too (which also
 * resets the badge), then sends 1.
 */
public class NotificationsView extends StatusResponse {

	public NotificationsView(Handler handler) {
		super(handler);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		Notification.setAllViewed();
		super.onSuccess(jsonObject);
	}

}
