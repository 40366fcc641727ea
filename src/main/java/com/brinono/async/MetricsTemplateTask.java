/*
 * Imports template categories from the second JSON array and templates from the first in one
 * transaction, then posts RESPONSE_OK or RESPONSE_ERROR to the Handler. Callers must pass both
 * arrays in that order; with only one, reading objects[1] fails and the import is rolled back.
 */
package com.brinono.async;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.brinono.API;
import com.brinono.models.MetricsTemplate;
import com.brinono.models.MetricsTemplateCategory;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsTemplateTask extends AsyncTask<JSONArray, Void, Integer>{
	Handler handler = new Handler();
	
	public MetricsTemplateTask(Handler handler){
		this.handler = handler;
	}

	@Override
	protected Integer doInBackground(JSONArray... objects) {
	   		
		try {
			ActiveAndroid.beginTransaction();
			// Only templates are cleared, inside the transaction; categories are kept and updated by id.
			new Delete().from(MetricsTemplate.class).execute();
			
			// objects[1] holds the categories, objects[0] the templates
			for (int i = 0; i < objects[1].length(); i++) {
				JSONObject jsonCategory = objects[1].getJSONObject(i);
					
				MetricsTemplateCategory category = MetricsTemplateCategory.getByCeoId(jsonCategory.getInt("id"));
				
				if(category == null){
					category = new MetricsTemplateCategory(jsonCategory);
				}else{
					category.setFromJson(jsonCategory);
				}
				
				category.save();	    	
			}
			
			// Categories are saved first, so by the time templates are built every category from
			// this call is already stored.
			for (int i = 0; i < objects[0].length(); i++) {
				JSONObject jsonTemplate = objects[0].getJSONObject(i);

				// Logs each template's full JSON at info level under the "jsonMetrics" tag.
				Log.i("jsonMetrics", jsonTemplate.toString());
				
				MetricsTemplate template = MetricsTemplate.getByCeoId(jsonTemplate.getInt("id"));
				
				if(template == null){
					template = new MetricsTemplate(jsonTemplate);
				}else{
					template.setFromJson(jsonTemplate);
				}
				
				template.save();
			}

			ActiveAndroid.setTransactionSuccessful();
		} catch(Exception e){
			e.printStackTrace();
			return API.RESPONSE_ERROR;
		} finally{
			// Closes the transaction on both paths; without setTransactionSuccessful it rolls back
			// categories and templates alike.
			ActiveAndroid.endTransaction();
		}
		
		return API.RESPONSE_OK;
	}
	
	@Override
	protected void onPostExecute(Integer msg) {
		handler.obtainMessage(msg).sendToTarget();								
	}	
}
