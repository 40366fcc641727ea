/*
 * Replaces the stored PublicCategory rows with those in the first JSON array inside one
 * ActiveAndroid transaction, and reports RESPONSE_OK or RESPONSE_ERROR to the given Handler on the
 * UI thread.
 */
package com.brinono.async;

import android.os.AsyncTask;
import android.os.Handler;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.brinono.API;
import com.brinono.models.PublicCategory;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesTask extends AsyncTask<JSONArray, Void, Integer>{
	Handler handler = new Handler();
	
	public CategoriesTask(Handler handler){
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(JSONArray... objects) {
	   		
		ActiveAndroid.beginTransaction();
		try {
			// The delete runs inside the transaction, so a failed import rolls it back too.
			new Delete().from(PublicCategory.class).execute();
			for (int i = 0; i < objects[0].length(); i++) {
				JSONObject jsonCategory = objects[0].getJSONObject(i);
					
				// An item without an integer "id" throws JSONException, which rolls back the whole
				// import and yields RESPONSE_ERROR.
				PublicCategory category = PublicCategory.getByCeoId(jsonCategory.getInt("id"));
				
				if(category == null){
					category = new PublicCategory(jsonCategory);
				}else{
					category.setFromJson(jsonCategory);
				}
				
				category.save();	    	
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
		// The result code becomes the Message's what field, so the Handler must switch on
		// RESPONSE_OK and RESPONSE_ERROR.
		handler.obtainMessage(msg).sendToTarget();								
	}	
}
