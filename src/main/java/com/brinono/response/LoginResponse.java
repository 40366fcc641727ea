package com.brinono.response;

import android.os.Handler;
import android.util.Log;

import com.activeandroid.query.Delete;
import com.brinono.API;
import com.brinono.models.User;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores the user of a successful login as the logged one and sends 1. A rejected login sends 2
 * with the raw body, and with arg1 = 1 when the body's "errors" holds "banned". 3 means no HTTP
 * status arrived.
 */
public class LoginResponse extends BrinoNoResponseHandler {

	/**
	 * Value of msg.arg1 for a banned account; LoginHandler and ExternalLoginHandler show the ban
	 * alert for it.
	 */
	public static final int BANNED = 1;

	Handler	handler;

	public LoginResponse(Handler handler) {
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
			if (jsonObject.get("status").equals("ok")) {
				// The keys are read here first, because the User constructor swallows a missing
				// key and would leave a half-filled user.
				jsonObject.getString("publicKey");
				jsonObject.getString("privateKey");
				int ceoId = jsonObject.getJSONObject("user").getInt("id");
				String email = jsonObject.getJSONObject("user").getString("email");

				User user = new User(jsonObject, true);
				// The constructor sets logged only after every key was read.
				if (!user.isLogged()) {
					handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
					return;
				}

				// ceoId and email are unique columns, so a stale row with either would make the
				// insert fail. A previous logged row goes too, so getLogged finds this user only.
				new Delete().from(User.class).where("ceoId = ? OR email = ? OR logged = ?", ceoId, email, true)
						.execute();
				user.save();

				handler.obtainMessage(API.RESPONSE_OK, user).sendToTarget();
			} else {
				sendError(new String(responseBody));
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(API.RESPONSE_ERROR, new String(responseBody)).sendToTarget();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Log.e("login", "statusCode = " + statusCode);
		if (statusCode == 0) {
			handler.obtainMessage(API.RESPONSE_CONNECTION_ERROR).sendToTarget();
		} else if (responseBody == null) {
			handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
		} else {
			sendError(new String(responseBody));
		}
		error.printStackTrace();
	}

	/**
	 * Sends 2 with the body; arg1 is BANNED when "errors" holds "banned", 0 otherwise.
	 */
	private void sendError(String body) {
		int banned = 0;
		try {
			JSONArray errors = new JSONObject(body).optJSONArray("errors");
			if (errors != null) {
				for (int i = 0; i < errors.length(); i++) {
					if ("banned".equals(errors.optString(i))) {
						banned = BANNED;
					}
				}
			}
		} catch (Exception e) {
			// Not JSON: an ordinary rejection.
			e.printStackTrace();
		}
		handler.obtainMessage(API.RESPONSE_ERROR, banned, 0, body).sendToTarget();
	}
}
