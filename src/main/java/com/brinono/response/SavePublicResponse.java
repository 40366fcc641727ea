/*
 * Handles the reply to saving public metrics. For every entry in the "metrics" array it upserts
 * the owner by "idOwner", then saves a new Metrics built from the entry. When the array holds
 * exactly one entry, the matching PublicModel is also deleted. The Handler then gets RESPONSE_OK
 * with no payload.
 */
package com.brinono.response;

import android.os.Handler;
import android.util.Log;

import com.brinono.API;
import com.brinono.models.Metrics;
import com.brinono.models.PublicModel;
import com.brinono.models.User;

import org.apache.http.Header;
import org.json.JSONObject;

public class SavePublicResponse extends BrinoNoResponseHandler {

	Handler	handler;

	public SavePublicResponse(Handler handler) {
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
					// The array is fetched from jsonObject again on each pass and each check. An
					// exception midway leaves the earlier entries saved and sends RESPONSE_ERROR.
					for (int i = 0; i < jsonObject.getJSONArray("metrics").length(); i++) {
						JSONObject mJson = jsonObject.getJSONArray("metrics").getJSONObject(i);
						User user = User.getByCeoId(mJson.getInt("idOwner"));
						if (user == null) {
							user = new User(mJson.getJSONObject("owner"));
						} else {
							user.update(mJson.getJSONObject("owner"));
						}
						user.save();

						Metrics metrics = new Metrics(mJson);
						metrics.saveWithUpdate();
						// Example: a reply with one entry of id 7 removes PublicModel 7, while a
						// reply with three entries removes none.
						if (jsonObject.getJSONArray("metrics").length() == 1) {
							PublicModel.getByCeoId(metrics.getCeoId()).deleteWithUpdate();
						}
					}
					handler.obtainMessage(API.RESPONSE_OK).sendToTarget();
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
		if (statusCode == 0) {
			handler.obtainMessage(API.RESPONSE_CONNECTION_ERROR).sendToTarget();
		} else if (responseBody == null) {
			handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
		} else {
			Log.e("AddMetrics", "responseBody = " + new String(responseBody));
			try {
				Log.e("errorAddMetrics", new String(responseBody));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only this branch attaches the body text; status code 0 and a null body send bare
			// messages.
			handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
		}
		Log.e("getMetrics", "error");
		error.printStackTrace();
	}

}
