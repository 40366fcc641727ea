package com.brinono.response;

import android.os.Handler;

import com.brinono.models.Metrics;

import org.json.JSONObject;

/**
 * Stores the reply's "metrics" after a public status change, by its server id, then sends 1.
 */
public class PublicMetricsStatus extends StatusResponse {

	public PublicMetricsStatus(Handler handler) {
		super(handler);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		JSONObject jsonMetrics = jsonObject.optJSONObject("metrics");
		if (jsonMetrics != null) {
			Metrics metrics = Metrics.getByCeoId(jsonMetrics.optInt("id"));
			if (metrics != null) {
				metrics.setFromJson(jsonMetrics);
			} else {
				metrics = new Metrics(jsonMetrics);
			}
			metrics.saveWithUpdate();
		}
		super.onSuccess(jsonObject);
	}

}
