package com.brinono.response;

import android.os.Handler;

import com.brinono.models.Share;

import org.json.JSONObject;

/**
 * Removes the stored Share with the given server id once the server confirms, then sends 1.
 */
public class DeleteShareResponse extends StatusResponse {

	int	shareId;

	public DeleteShareResponse(Handler handler, int shareId) {
		super(handler);
		this.shareId = shareId;
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		Share share = Share.getByCeoId(shareId);
		if (share != null) {
			share.deleteWithUpdate();
		}
		super.onSuccess(jsonObject);
	}

}
