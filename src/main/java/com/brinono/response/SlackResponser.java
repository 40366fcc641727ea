package com.brinono.response;

import android.os.Handler;
import android.util.Log;

import com.brinono.API;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Webhook reply of Slack. Not a BrinoNoResponseHandler: the webhook answers a plain "ok", and a
 * parse failure there would report itself through Slack again. Sends 1 when the post went
 * through, 2 when it was refused and 3 when no HTTP status arrived, so a handler waiting for the
 * report (the crash handler) hears back either way.
 */
public class SlackResponser extends AsyncHttpResponseHandler {

	Handler	handler;

	public SlackResponser(Handler handler) {
		// Answers on the handler's looper: a crash is reported from a thread that may have none.
		super(handler.getLooper());
		this.handler = handler;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		Log.i("slack", "sent, statusCode = " + statusCode);
		if (handler != null) {
			handler.obtainMessage(API.RESPONSE_OK).sendToTarget();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Only logged: reporting this through Slack would loop.
		Log.e("slack", "not sent, statusCode = " + statusCode
				+ (responseBody != null ? ", responseBody = " + new String(responseBody) : ""));
		if (handler != null) {
			handler.obtainMessage(statusCode == 0 ? API.RESPONSE_CONNECTION_ERROR : API.RESPONSE_ERROR).sendToTarget();
		}
	}

}
