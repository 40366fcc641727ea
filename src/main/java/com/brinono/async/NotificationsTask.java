/*
 * Replaces all stored Notification rows with the items of the first JSON array in one transaction
 * and reports the result code to the Handler.
 */
package com.brinono.async;

import android.os.AsyncTask;
import android.os.Handler;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.brinono.API;
import com.brinono.models.Notification;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsTask extends AsyncTask<JSONArray, Void, Integer>{
	Handler handler = new Handler();
	
	public NotificationsTask(Handler handler){
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(JSONArray... objects) {
		ActiveAndroid.beginTransaction();
		try {
			// The delete runs inside the transaction, so a failed import keeps the old rows.
			new Delete().from(Notification.class).execute();
			for (int i = 0; i < objects[0].length(); i++) {
				JSONObject jsonNotification = objects[0].getJSONObject(i);
									
				// No lookup by id is done: every JSON item is saved as a new Notification, and an
				// empty array leaves the table empty.
				Notification notification = new Notification(jsonNotification);
				notification.save();	    	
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
		// The handler receives RESPONSE_ERROR if any item throws while being built or saved.
		handler.obtainMessage(msg).sendToTarget();								
	}	
}
