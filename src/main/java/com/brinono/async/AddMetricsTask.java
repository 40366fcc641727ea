/*
 * Turns Metrics into Views off the UI thread, then adds them and checks the empty state on the UI
 * thread before sending RESPONSE_OK to the Handler.
 */
package com.brinono.async;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.models.Metrics;

import java.util.ArrayList;
import java.util.List;

public class AddMetricsTask extends AsyncTask<Metrics, Void, List<View>>{
	Activity mActivity;
	Handler mHandler;
	
	public AddMetricsTask(Activity activity, Handler handler){
		mActivity = activity;
		mHandler =  handler;
	}

	@Override
	protected List<View> doInBackground(Metrics... params) {
		final List<View> views = new ArrayList<View>();
		for (int i = 0; i < params.length; i++) {			
			View v = BrinoNo.metricsController.add(params[i], false);
			// Null views are skipped, so the list may be shorter than params.
			if(v != null) views.add(v);
		}	
	    
	    return views;
	}

	@Override
	protected void onPostExecute(final List<View> views) {
		// On the UI thread runOnUiThread runs this at once, so the views are added before
		// RESPONSE_OK is sent.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				for(View v : views){
					BrinoNo.metricsController.simpleAdd(v);
				}
				
				BrinoNo.metricsController.checkEmpty();
			}
		});
		
		mHandler.obtainMessage(API.RESPONSE_OK).sendToTarget();
	}

}
