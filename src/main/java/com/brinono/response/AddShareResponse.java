/*
 * Processes the reply to a share request. An "ok" reply yields a Share built from both the nested
 * "share" object and the whole reply. That Share is saved, used to update the shared metrics
 * controller, and then passed to the Handler. Failures map to RESPONSE_ERROR, or to
 * RESPONSE_CONNECTION_ERROR for status code 0.
 */
package com.brinono.response;

import android.os.Handler;
import android.util.Log;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.models.Share;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddShareResponse extends BrinoNoResponseHandler {

	Handler	handler;

	public AddShareResponse(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);

		if (responseBody != null) {
			try {
				JSONObject jsonObject = new JSONObject(new String(responseBody));
				Log.i("jsonObject", jsonObject.toString());
				if (jsonObject.get("status").equals("ok")) {
					JSONObject shareJson = jsonObject.getJSONObject("share");
					Share share = new Share(shareJson, jsonObject);
					share.saveWithUpdate();
					// The controller is updated after the share is saved and before the caller is
					// notified; an exception in any of these steps sends RESPONSE_ERROR without
					// the body.
					BrinoNo.metricsController.update(share.getMetrics());
					handler.obtainMessage(API.RESPONSE_OK, share).sendToTarget();
				} else{
					// A non-"ok" status forwards the raw body text, unlike the catch below.
					handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
			}
		} else {
			handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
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
		Log.e("getMetrics", "error");
		error.printStackTrace();
	}
}
