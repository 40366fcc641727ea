/*
 * Hands the "metrics" array of a successful reply to a MetricsTask set up with setDeleteAll(false)
 * and setUpdateOnFly(true), which reports to the same Handler.
 */
package com.brinono.response;

import android.os.Handler;

import com.brinono.async.MetricsTask;

import org.json.JSONObject;

public class MetricsTemplateSaveResponse extends StatusResponse {

	public MetricsTemplateSaveResponse(Handler handler) {
		super(handler);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		new MetricsTask(handler).setDeleteAll(false).setUpdateOnFly(true).execute(jsonObject.optJSONArray("metrics"));
	}

}
