/*
 * Base class for every response handler here. On success it reads optional global values that any
 * reply may carry and stores them before the subclass does its own work.
 */
package com.brinono.response;

import android.util.Log;

import com.brinono.BrinoNo;
import com.brinono.external.Slack;
import com.brinono.models.User;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BrinoNoResponseHandler extends AsyncHttpResponseHandler {

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// subclasses handle an empty body themselves
		if (responseBody == null) {
			return;
		}
		JSONObject jsonObject;
		try {
			Log.i("rawResponse", new String(responseBody));
			jsonObject = new JSONObject(new String(responseBody));
			// Each key is optional. "maxMetrics" and "brinonoUser" go to static setters on
			// BrinoNo, while "publicToHave" is written to the logged-in user and saved.
			if (jsonObject.has("maxMetrics")) {
				BrinoNo.setMaxMetrics(jsonObject.getInt("maxMetrics"));
			}
			if (jsonObject.has("publicToHave")) {
				User loggedUser = User.getLogged();
				loggedUser.setPublicToHave(jsonObject.getInt("publicToHave"));
				loggedUser.save();
			}
			if (jsonObject.has("brinonoUser")) {
				BrinoNo.setBrinoNoUser(jsonObject.getInt("brinonoUser"));
			}
		} catch (JSONException e) {
			// Parse errors are reported through Slack.send and not rethrown, so a subclass still
			// continues after super returns.
			Slack.send(e);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	}
}
