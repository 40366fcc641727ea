/*
 * Imports a page of public data. After checking "status", it records the page count. Then, inside
 * one ActiveAndroid transaction, it upserts each public category, each metrics owner and each
 * public metrics entry by server id. The saved PublicModel objects are collected in reply order
 * and sent as RESPONSE_OK. A parse or database error ends the transaction without marking it
 * successful and sends RESPONSE_ERROR.
 */
package com.brinono.response;

import android.os.Handler;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.brinono.API;
import com.brinono.controllers.PublicController;
import com.brinono.models.PublicCategory;
import com.brinono.models.PublicModel;
import com.brinono.models.User;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetPublicResponse extends BrinoNoResponseHandler {

	Handler	handler;

	public GetPublicResponse(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		if (responseBody == null) {
			handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
		} else {
			// success
			Log.i("responseBody", responseBody.toString());
			try {
				JSONObject jsonObject = new JSONObject(new String(responseBody));

				// This early return comes before beginTransaction, so the finally block finds no
				// transaction to end.
				if (!jsonObject.get("status").equals("ok")) {
					handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
					return;
				}
				
				// total pages
				if (!jsonObject.isNull("totalPages")) {
					PublicController.totalPages = jsonObject.getInt("totalPages");
				} else {
					PublicController.totalPages = 1;
				}

				ActiveAndroid.beginTransaction();

				JSONArray catJsonArray = jsonObject.getJSONArray("categories");

				for (int i = 0; i < catJsonArray.length(); i++) {
					JSONObject jsonCategory = catJsonArray.getJSONObject(i);
					PublicCategory category = PublicCategory.getByCeoId(jsonCategory.getInt("id"));
					if (category == null) {
						category = new PublicCategory(jsonCategory);
					} else {
						category.setFromJson(jsonCategory);
					}
					category.save();
				}

				ArrayList<PublicModel> publics = new ArrayList<PublicModel>();

				JSONArray jsonArray = jsonObject.getJSONArray("metrics");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonMetrics = jsonArray.getJSONObject(i);

					// The owner named by "idOwner" is saved before the entry that refers to it,
					// and both writes fall in the same transaction.
					User owner = User.getByCeoId(jsonMetrics.getInt("idOwner"));

					if (owner == null) {
						owner = new User(jsonMetrics.getJSONObject("owner"));
					} else {
						owner.update(jsonMetrics.getJSONObject("owner"));
					}
					owner.save();

					PublicModel publicModelMetrics = PublicModel.getByCeoId(jsonMetrics.getInt("id"));
					if (publicModelMetrics == null) {
						publicModelMetrics = new PublicModel(jsonMetrics);
					} else {
						publicModelMetrics.setFromJson(jsonMetrics);
					}
					publicModelMetrics.save();
					publics.add(publicModelMetrics);
				}
				ActiveAndroid.setTransactionSuccessful();

				// The message is posted before the finally block ends the transaction and so
				// commits it.
				handler.obtainMessage(API.RESPONSE_OK, publics).sendToTarget();

			} catch (Exception e) {
				e.printStackTrace();
				handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
			} finally {
				if (ActiveAndroid.inTransaction()) {
					ActiveAndroid.endTransaction();
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Unlike the other handlers here, no body text is passed on failure.
		if (statusCode == 0) {
			handler.obtainMessage(API.RESPONSE_CONNECTION_ERROR).sendToTarget();
		} else {
			handler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
		}
		Log.e("getMetrics", "error");
		error.printStackTrace();
	}

}
