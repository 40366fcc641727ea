package com.brinono.response;

import android.os.Handler;

import com.brinono.models.Share;

import org.json.JSONObject;

/**
 * Applies the status of the reply's "share" ("shareId", "status") to the stored Share, then sends
 * 1. A share not stored here is left alone.
 */
public class EditShareResponse extends StatusResponse {

	public EditShareResponse(Handler handler) {
		super(handler);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		JSONObject shareJson = jsonObject.optJSONObject("share");
		if (shareJson != null) {
			Share share = Share.getByCeoId(shareJson.optInt("shareId"));
			if (share != null && shareJson.has("status")) {
				share.setStatus(shareJson.optInt("status"));
				share.saveWithUpdate();
			}
		}
		super.onSuccess(jsonObject);
	}

}
