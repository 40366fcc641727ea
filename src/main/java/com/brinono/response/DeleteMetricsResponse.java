/*
 * Handles the reply to deleting a metrics entry. When the server says "ok" it notifies the
 * Handler, then removes the local Metrics found by the reply's top-level "id". Other replies and
 * failures give RESPONSE_ERROR, or RESPONSE_CONNECTION_ERROR for status code 0.
 */
package com.brinono.response;

import android.os.Handler;
import android.util.Log;

import com.brinono.API;
import com.brinono.models.Metrics;

import org.apache.http.Header;
import org.json.JSONObject;

public class DeleteMetricsResponse extends BrinoNoResponseHandler {

	Handler handler;

	public DeleteMetricsResponse(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);

		if (responseBody != null) {
			try {
				JSONObject jsonObject = new JSONObject(new String(responseBody));
				Log.w("jsonObject from delete", jsonObject.toString());
				if (jsonObject.get("status").equals("ok")) {
					// RESPONSE_OK is posted before the local record is looked up and deleted. If
					// no local record has that id, nothing is deleted and the success message
					// stands.
					handler.obtainMessage(API.RESPONSE_OK).sendToTarget();

					Metrics metrics = Metrics.getByCeoId(jsonObject.getInt("id"));
					if (metrics != null) {
						metrics.deleteWithUpdate();
					}
				} else {
					handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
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
			try {
				Log.e("errorAddMetrics", new String(responseBody));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only this branch passes the body text to the Handler.
			handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
		}
		Log.e("getMetrics", "error");
		error.printStackTrace();
	}

}
