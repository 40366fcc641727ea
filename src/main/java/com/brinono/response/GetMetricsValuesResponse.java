package com.brinono.response;

import android.os.Handler;

import com.brinono.API;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends 1 with the reply's "values" as a JSONArray, oldest first, for the chart. It does not call
 * the base hook, so no second 1 with the raw body follows.
 */
public class GetMetricsValuesResponse extends StatusResponse {

	public GetMetricsValuesResponse(Handler handler) {
		super(handler);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		JSONArray values = jsonObject.optJSONArray("values");
		if (values == null) {
			handler.obtainMessage(API.RESPONSE_ERROR, jsonObject.toString()).sendToTarget();
			return;
		}

		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < values.length(); i++) {
			JSONObject value = values.optJSONObject(i);
			if (value != null) {
				list.add(value);
			}
		}
		// The chart takes the first entry as the oldest and the last as the newest.
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				long ta = a.optLong("timestamp");
				long tb = b.optLong("timestamp");
				return ta < tb ? -1 : (ta == tb ? 0 : 1);
			}
		});

		handler.obtainMessage(API.RESPONSE_OK, new JSONArray(list)).sendToTarget();
	}

}
