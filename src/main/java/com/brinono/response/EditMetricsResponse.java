package com.brinono.response;

import android.os.Handler;
import android.util.Log;

import com.brinono.models.Metrics;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Applies the server's edited metrics locally and passes it as message 1. If no row has that ceo
 * id, a new one is inserted. Sends 2 for any other outcome and 3 when no HTTP status arrived.
 */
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
					// Looked up by ceo id so an edit updates the existing row instead of adding a
					// duplicate.
					Metrics metrics = Metrics.getByCeoId(jsonObject.getJSONObject("metrics").getInt("id"));
					if (metrics != null) {
						metrics.setFromJson(jsonObject.getJSONObject("metrics"));
					} else {
						metrics = new Metrics(jsonObject.getJSONObject("metrics"));
					}
					metrics.saveWithUpdate();
					handler.obtainMessage(1, metrics).sendToTarget();
				} else {
					handler.obtainMessage(2).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.obtainMessage(2).sendToTarget();
			}
		} else {
			handler.obtainMessage(2).sendToTarget();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if(statusCode == 0){
			handler.obtainMessage(3).sendToTarget();
		}else if(responseBody == null){
			handler.obtainMessage(2).sendToTarget();
		}else{
			try {
				Log.e("errorAddMetrics", new String(responseBody));
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			handler.obtainMessage(2, new String(responseBody)).sendToTarget();
		}
		Log.e("getMetrics", "error");
		error.printStackTrace();
	}

}
