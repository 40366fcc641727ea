package com.brinono.response;

import android.os.Handler;
import android.util.Log;

import com.brinono.API;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reads the member's email from LinkedIn's profile reply ("emailAddress") and sends it as message
 * 1, for the login that follows. A reply without it is 2, and 3 means no HTTP status arrived.
 */
public class LinkedInGetEmailResponse extends BrinoNoResponseHandler {

	Handler	handler;

	public LinkedInGetEmailResponse(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);

		if (responseBody == null) {
			handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(new String(responseBody));
			// LinkedIn's reply has no "status"; an empty or JSON null address is no address.
			String email = jsonObject.isNull("emailAddress") ? "" : jsonObject.getString("emailAddress");
			if (email.length() > 0) {
				handler.obtainMessage(API.RESPONSE_OK, email).sendToTarget();
			} else {
				handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Log.e("linkedInEmail", "statusCode = " + statusCode);
		if (statusCode == 0) {
			handler.obtainMessage(API.RESPONSE_CONNECTION_ERROR).sendToTarget();
		} else if (responseBody == null) {
			handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
		} else {
			handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
		}
		error.printStackTrace();
	}

}
