/*
 * Replaces the stored Marker rows with those in the first JSON array in one transaction, then
 * posts RESPONSE_OK or RESPONSE_ERROR to the Handler as the message's what.
 */
package com.brinono.async;

import android.os.AsyncTask;
import android.os.Handler;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.brinono.API;
import com.brinono.models.Marker;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarkersTask extends AsyncTask<JSONArray, Void, Integer>{
	Handler handler = new Handler();
	
	public MarkersTask(Handler handler){
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(JSONArray... objects) {
	   		
		ActiveAndroid.beginTransaction();
		try {
			// Clearing happens inside the transaction, so a failed import keeps the old markers.
			new Delete().from(Marker.class).execute();
			for (int i = 0; i < objects[0].length(); i++) {
				JSONObject jsonMarker = objects[0].getJSONObject(i);
					
				// A found row is updated in place, else a new Marker is built from the JSON;
				// either way save writes it.
				Marker marker = Marker.getByCeoId(jsonMarker.getInt("id"));
				
				if(marker == null){
					marker = new Marker(jsonMarker);
				}else{
					marker.setFromJson(jsonMarker);
				}
				
				marker.save();	    	
			}

			ActiveAndroid.setTransactionSuccessful();
		} catch(Exception e){
			e.printStackTrace();
			// Returning here still runs the finally block, which ends the transaction without
			// marking it successful, so every save in this call is undone.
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
