package com.brinono.response;

import android.os.Handler;

import com.brinono.BrinoNo;
import com.brinono.external.Azure;
import com.brinono.models.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores every entry of the reply's "settings" by its key, hands the storage credentials to Azure,
 * then has the login screen load its background, and sends 1. A malformed entry ends in 2 through
 * StatusResponse.
 */
public class GetSettingsResponse extends StatusResponse {

	public GetSettingsResponse(Handler handler) {
		super(handler);
	}

	@Override
	public void onSuccess(JSONObject jsonObject) {
		JSONArray settings = jsonObject.optJSONArray("settings");
		if (settings != null) {
			for (int i = 0; i < settings.length(); i++) {
				JSONObject setting = settings.optJSONObject(i);
				if (setting == null || !setting.has("key")) {
					continue;
				}
				// The constructor itself finds the row by key or makes one, and saves it.
				new Settings(setting.optString("key"), getText(setting, "value"), getText(setting, "pl"), getText(setting,
						"en"));
			}
		}

		// The blob storage credentials come encrypted under "azure"; Azure keeps them decoded.
		if (Settings.getByKey("azure") != null) {
			Azure.decodeCredentials(Settings.getByKey("azure").getValue());
		}

		// setBackground reads the "background" setting without a null check, so it runs only
		// once that setting is stored.
		if (BrinoNo.loginController != null && Settings.getByKey("background") != null
				&& Settings.getByKey("background").getValue() != null) {
			BrinoNo.loginController.setBackground();
		}

		super.onSuccess(jsonObject);
	}

	/**
	 * The text under key, or null when it is missing or JSON null.
	 */
	private String getText(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

}
