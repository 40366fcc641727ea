package com.brinono.response;

import android.os.Handler;

import com.brinono.async.MetricsTask;

import org.json.JSONObject;

/**
 * Replaces the stored metrics, with their shares and share users, by the reply's "metrics" through
 * MetricsTask, which reports 1 or 2 to the handler. 2 and 3 for a failed request come from
 * StatusResponse.
 */
public class GetMetricsResponse extends StatusResponse {

	public GetMetricsResponse(Handler handler) {
		super(handler);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		// A missing key passes null, and the task then reports 2.
		new MetricsTask(handler).execute(jsonObject.optJSONArray("metrics"));
	}

}
