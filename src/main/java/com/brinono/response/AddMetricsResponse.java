/*
 * Handles the reply to creating a metrics entry. On status "ok" it builds a Metrics from the
 * "metrics" object, stores it locally and passes the stored object to the Handler with
 * RESPONSE_OK. Every other outcome ends in RESPONSE_ERROR, or in RESPONSE_CONNECTION_ERROR when
 * the request got status code 0.
 */
package com.brinono.response;

import android.os.Handler;
import android.util.Log;

import com.brinono.API;
import com.brinono.models.Metrics;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddMetricsResponse extends BrinoNoResponseHandler {

	Handler handler;

	public AddMetricsResponse(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);

		if (responseBody != null) {
			Log.w("AddMetrics", "responseBody = " + new String(responseBody));
			try {
				JSONObject jsonObject = new JSONObject(new String(responseBody));
				if (jsonObject.get("status").equals("ok")) {
					Metrics metrics = new Metrics(jsonObject.getJSONObject("metrics"));
					// The entry is saved before the message is posted, so the receiver gets an
					// object that is already in the local store.
					metrics.save();
					handler.obtainMessage(API.RESPONSE_OK, metrics).sendToTarget();
				} else {
					handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
			}
		} else {
			handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
			Log.e("AddMetrics", "responseBody is Null");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Log.e("AddMetrics", "statusCode = " + statusCode);
		if(statusCode == 0){
			handler.obtainMessage(API.RESPONSE_CONNECTION_ERROR).sendToTarget();
		}else if(responseBody == null){
			handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
		}else{
			Log.e("AddMetrics", "responseBody = " + new String(responseBody));
			try {
				Log.e("errorAddMetrics", new String(responseBody));
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			// Only this failure branch attaches the body text; a null body or a status code of 0
			// sends the message without a payload.
			handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
		}
		Log.e("getMetrics", "error");
		error.printStackTrace();
	}

}
