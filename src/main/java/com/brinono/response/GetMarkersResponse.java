package com.brinono.response;

import android.os.Handler;

import com.brinono.async.MarkersTask;

import org.json.JSONObject;

/**
 * Replaces the stored markers by the reply's "markers" through
 * MarkersTask, which reports 1 or 2 to the handler. 2 and 3 for a failed request come from
 * StatusResponse.
 */
public class GetMarkersResponse extends StatusResponse {

	public GetMarkersResponse(Handler handler) {
		super(handler);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		// A missing key passes null, and the task then reports 2.
		new MarkersTask(handler).execute(jsonObject.optJSONArray("markers"));
	}

}
