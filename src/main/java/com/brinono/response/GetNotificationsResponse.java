package com.brinono.response;

import android.os.Handler;

import com.brinono.async.NotificationsTask;

import org.json.JSONObject;

/**
 * Replaces the stored notifications by the reply's "notifications" through
 * NotificationsTask, which reports 1 or 2 to the handler. 2 and 3 for a failed request come from
 * StatusResponse.
 */
public class GetNotificationsResponse extends StatusResponse {

	public GetNotificationsResponse(Handler handler) {
		super(handler);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		// A missing key passes null, and the task then reports 2.
		new NotificationsTask(handler).execute(jsonObject.optJSONArray("notifications"));
	}

}
