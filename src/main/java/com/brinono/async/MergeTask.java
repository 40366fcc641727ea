/*
 * Refreshes the stored Merge rows from the first JSON array within one ActiveAndroid transaction
 * and reports the outcome code to the Handler.
 */
package com.brinono.async;

import android.os.AsyncTask;
import android.os.Handler;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.brinono.API;
import com.brinono.models.Merge;

import org.json.JSONArray;
import org.json.JSONObject;

public class MergeTask extends AsyncTask<JSONArray, Void, Integer>{
	Handler handler = new Handler();
	
	public MergeTask(Handler handler){
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(JSONArray... objects) {
	   		
		ActiveAndroid.beginTransaction();
		try {
			// The old merges are removed inside the transaction, so a rollback restores them.
			new Delete().from(Merge.class).execute();
			// Only objects[0] is read; with no array passed, the index fails inside the try and
			// the task reports RESPONSE_ERROR.
			for (int i = 0; i < objects[0].length(); i++) {
				JSONObject jsonMerge = objects[0].getJSONObject(i);
									
				Merge merge = Merge.getByCeoId(jsonMerge.getInt("id"));

				if(merge == null){
					merge = new Merge(jsonMerge);
				}else{
					merge.setFromJson(jsonMerge);
				}

				merge.save();	    	
			}

			ActiveAndroid.setTransactionSuccessful();
		} catch(Exception e){
			e.printStackTrace();
			return API.RESPONSE_ERROR;
		} finally{
			// Commits only if setTransactionSuccessful was reached, meaning every item was saved;
			// otherwise it rolls back.
			ActiveAndroid.endTransaction();
		}
		
		return API.RESPONSE_OK;
	}
	
	@Override
	protected void onPostExecute(Integer msg) {
		handler.obtainMessage(msg).sendToTarget();								
	}	
}
