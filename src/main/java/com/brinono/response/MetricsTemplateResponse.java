/*
 * Passes a successful reply's "metrics" and "categories" arrays to MetricsTemplateTask, which
 * reports to the same Handler; optJSONArray gives null for a missing key.
 */
package com.brinono.response;

import android.os.Handler;

import com.brinono.async.MetricsTemplateTask;

import org.json.JSONObject;

public class MetricsTemplateResponse extends StatusResponse {

	public MetricsTemplateResponse(Handler handler) {
		super(handler);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		new MetricsTemplateTask(handler).execute(jsonObject.optJSONArray("metrics"), jsonObject.optJSONArray("categories"));

	}

}
