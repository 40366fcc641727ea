/*
 * Replaces the stored users other than the logged-in one with the users in the first JSON array in
 * one transaction, then posts the result code to the Handler.
 */
package com.brinono.async;

import android.os.AsyncTask;
import android.os.Handler;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.brinono.API;
import com.brinono.models.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsersTask extends AsyncTask<JSONArray, Void, Integer>{
	Handler handler = new Handler();
	
	public UsersTask(Handler handler){
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(JSONArray... objects) {
	   		
	    // A logged-in user must exist.
	    User loggedUser = User.getLogged();
				
		// The logged-in user is read before the transaction begins, so its id filters both the
		// delete and the loop.
		ActiveAndroid.beginTransaction();
		try {
			// keep the logged-in user, replace everyone else (rolled back with a failed import)
			new Delete().from(User.class).where("ceoId != ?",
					loggedUser.getCeoId()).execute();
			for (int i = 0; i < objects[0].length(); i++) {
				JSONObject jsonUser = objects[0].getJSONObject(i);
									
				User user = new User(jsonUser);

				// The logged-in user's own item is skipped, keeping its local row: with logged id
				// 5 and items 3, 5, 9, only 3 and 9 are saved.
				if(user.getCeoId() != loggedUser.getCeoId())
				user.save();	    	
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
