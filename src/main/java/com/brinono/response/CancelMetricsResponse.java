/*
 * Maps the reply to a cancel request onto the caller's Handler. A body whose "status" is "ok" goes
 * out as RESPONSE_OK with the body text. Any other body, including one that fails to parse, goes
 * out as RESPONSE_ERROR with the text, and a null body as RESPONSE_ERROR alone.
 */
package com.brinono.response;

import android.os.Handler;

import com.brinono.API;
import com.brinono.models.Notification;

import org.apache.http.Header;
import org.json.JSONObject;

public class CancelMetricsResponse extends BrinoNoResponseHandler {

	Notification notification;
	Handler handler;

	public CancelMetricsResponse(Notification notification, Handler handler) {
		this.notification = notification;
		this.handler = handler;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);

		if (responseBody == null) {
			handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(new String(responseBody));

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
		// A status code of 0 is treated as a lost connection and reported as
		// RESPONSE_CONNECTION_ERROR, not as a server error.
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
