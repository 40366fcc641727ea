/*
 * Interprets the reply to removing a notification by the same rules as the accept and cancel
 * handlers. It posts its results to a Handler it creates itself, not to one supplied by the
 * caller.
 */
package com.brinono.response;

import android.os.Handler;

import com.brinono.API;
import com.brinono.models.Notification;

import org.apache.http.Header;
import org.json.JSONObject;

public class RemoveNotificationResponse extends BrinoNoResponseHandler {

	Notification	notification;
	/**
	 * new Handler() binds to the Looper of the thread that runs the constructor, so this object
	 * must be created on a thread that has one, or construction throws.
	 */
	Handler			handler	= new Handler();

	public RemoveNotificationResponse(Notification notification) {
		this.notification = notification;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);

		if (responseBody == null) {
			handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(new String(responseBody));

				// A "status" of "ok" sends RESPONSE_OK with the body text; any other value, or a
				// parse failure, sends RESPONSE_ERROR with it.
				if (jsonObject.getString("status").equals("ok")) {
					handler.obtainMessage(API.RESPONSE_OK, new String(responseBody)).sendToTarget();
				} else {
					handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
				}
			} catch (Exception e) {
				handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (statusCode == 0) {
			handler.obtainMessage(API.RESPONSE_CONNECTION_ERROR).sendToTarget();
		} else if (responseBody == null) {
			handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
		} else {
			handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
		}
		error.printStackTrace();
	}

}
