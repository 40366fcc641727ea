/*
 * Imports Metrics from the first JSON array, with each item's "share" list of users and shares, in
 * one transaction, and posts RESPONSE_OK or RESPONSE_ERROR to the Handler. The chained setters,
 * called before execute, decide whether old Metrics are wiped first and whether the metrics
 * controller is updated per saved row.
 */
package com.brinono.async;

import android.os.AsyncTask;
import android.os.Handler;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.models.Metrics;
import com.brinono.models.Share;
import com.brinono.models.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsTask extends AsyncTask<JSONArray, Void, Integer>{
	Handler handler = new Handler();
	boolean deleteAll = true;
	boolean updateOnFly = false;
	
	public MetricsTask(Handler handler){
		this.handler = handler;
	}
	
	public MetricsTask setDeleteAll(boolean deleteAll){
		this.deleteAll = deleteAll;
		return this;
	}
	
	public MetricsTask setUpdateOnFly(boolean updateOnFly){
		this.updateOnFly = updateOnFly;
		return this;
	}

	@Override
	protected Integer doInBackground(JSONArray... objects) {
		try {
			ActiveAndroid.beginTransaction();
			// When deleteAll is false, existing rows are kept and updated by id. The delete is
			// covered by the transaction, so a failed import keeps the old rows.
			if(deleteAll) new Delete().from(Metrics.class).execute();
			for (int i = 0; i < objects[0].length(); i++) {
				JSONObject jsonMetrics = objects[0].getJSONObject(i);

				Metrics metrics = Metrics.getByCeoId(jsonMetrics.getInt("id"));
				
				if(metrics == null){
					metrics = new Metrics(jsonMetrics);
				}else{
					metrics.setFromJson(jsonMetrics);
				}
				
				metrics.save();

				// Each share item needs userId, shareId, status and a user object; a missing key
				// rolls back the whole import. The User is saved first so the Share is built with
				// a saved one.
				for (int j = 0; j < jsonMetrics.getJSONArray("share").length(); j++) {
					JSONObject shareJson = jsonMetrics.getJSONArray("share").getJSONObject(j);

					User user = User.getByCeoId(shareJson.getInt("userId"));
					
					if(user == null){
						user = new User(shareJson.getJSONObject("user"));
					}else{
						user.update(shareJson.getJSONObject("user"));
					}
					
					user.save();
					
					Share share = Share.getByCeoId(shareJson.getInt("shareId"));
					
					// An existing Share only gets its status changed; its metrics and user links
					// are left as stored.
					if(share == null)					
						share = new Share(shareJson.getInt("shareId"), metrics, user, shareJson.getInt("status"));
					else
						share.setStatus(shareJson.getInt("status"));
					
					share.save();
				}
				
				// This runs before the commit, so the controller can see rows that a later failure
				// rolls back.
				if(updateOnFly) BrinoNo.metricsController.update(metrics);
			}

			ActiveAndroid.setTransactionSuccessful();
		} catch(Exception e){
			e.printStackTrace();
			return API.RESPONSE_ERROR;
		} finally{
			ActiveAndroid.endTransaction();
		}
		
		return API.RESPONSE_OK;
	}
	
	@Override
	protected void onPostExecute(Integer msg) {
		handler.obtainMessage(msg).sendToTarget();								
	}

}
