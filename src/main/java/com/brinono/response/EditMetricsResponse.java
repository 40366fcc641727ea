/*
 * Applies the reply to an edit. On status "ok" it updates the local Metrics that has the same id,
 * using the "metrics" object, or creates a new one if none is stored. It then saves it and passes
 * it to the Handler as RESPONSE_OK. Every other path posts RESPONSE_ERROR, or
 * RESPONSE_CONNECTION_ERROR when the status code is 0.
 */
package com.brinono.response;

import android.os.Handler;
import android.util.Log;

import com.brinono.API;
import com.brinono.models.Metrics;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditMetricsResponse extends BrinoNoResponseHandler {

	Handler handler;

	public EditMetricsResponse(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);

		if (responseBody != null) {
			try {
				JSONObject jsonObject = new JSONObject(new String(responseBody));
				if (jsonObject.get("status").equals("ok")) {
					// Lookup uses the "id" inside "metrics". For example, a reply for id 12 with
					// no local row 12 takes the else branch and inserts a new entry, so a missing
					// local copy does not fail the edit.
					Metrics metrics = Metrics.getByCeoId(jsonObject.getJSONObject("metrics").getInt("id"));
					if (metrics != null) {
						metrics.setFromJson(jsonObject.getJSONObject("metrics"));
					} else {
						metrics = new Metrics(jsonObject.getJSONObject("metrics"));
					}
					metrics.saveWithUpdate();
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
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if(statusCode == 0){
			handler.obtainMessage(API.RESPONSE_CONNECTION_ERROR).sendToTarget();
		}else if(responseBody == null){
			handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
		}else{
			try {
				Log.e("errorAddMetrics", new String(responseBody));
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
		}
		Log.e("getMetrics", "error");
		error.printStackTrace();
	}

}
