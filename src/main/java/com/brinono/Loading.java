package com.brinono;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.activeandroid.query.Delete;
import com.brinono.activities.Home;
import com.brinono.models.Marker;
import com.brinono.models.Merge;
import com.brinono.models.Metrics;
import com.brinono.models.MetricsTemplate;
import com.brinono.models.MetricsTemplateCategory;
import com.brinono.models.Notification;
import com.brinono.models.PublicCategory;
import com.brinono.models.PublicModel;
import com.brinono.models.Share;

import java.util.LinkedList;
import java.util.Queue;

public class Loading {

	Queue<Runnable> tasks = new LinkedList<Runnable>();

	public final int METRICS = 1;
	public final int MARKERS = 2;
	public final int NOTIFICATIONS = 3;
	
	int done = 0;
	int todo = 0;
	
	Handler handler;
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * this object; the API response for every task arrives here.
	 */
	Handler endHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == API.RESPONSE_CONNECTION_ERROR) {
		    	final SweetAlertDialog dialog = new SweetAlertDialog(activity);
		    	dialog.setTitleText("");
		    	dialog.setTitleText(activity.getText(R.string.connectionProblem).toString());
		    	dialog.setContentText(activity.getText(R.string.connectionProblemText).toString());
		    	dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
		    	dialog.show();
		    	
		    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activity.finish();
					}
				});
		    	
			} else {
				if (todo == done) {
					// Without a caller handler the home screen is opened; otherwise the caller
					// receives RESPONSE_OK and decides what follows.
					if (handler==null) {
						runHome(false);
					} else {
						handler.obtainMessage(API.RESPONSE_OK).sendToTarget();
					}
				} else {
					
					done++;
					
					if (!tasks.isEmpty()) {
						tasks.poll().run();
					}
				}
			}
		}
	};
	
	Activity activity;
	
	public Loading() {
		super();
		initLoading();
	}
	
	public Loading(Activity activity) {
		super();
		this.activity = activity;
		initLoading();
	}

	public Loading(Activity activity, Handler handler) {
		super();
		this.activity = activity;
		this.handler = handler;
		initLoading();
	}
	
	public Loading(Activity activity, Handler handler, boolean speed) {
		super();
		this.activity = activity;
		this.handler = handler;
		if (speed) {
			initSpeedLoading();
		} else {
			initLoading();
		}
	}
	
	Runnable getMetrics = new Runnable() {
		@Override
		public void run() {
			API.getMetrics(endHandler);
		}
	};
	
	Runnable getNotifications = new Runnable() {
		@Override
		public void run() {
			API.getNotifications(endHandler);
		}
	};
	
	Runnable getMarkers = new Runnable() {
		@Override
		public void run() {
			API.getMarkers(endHandler);
		}
	};
	
	Runnable getAll = new Runnable() {
		@Override
		public void run() {
			API.getSimple(endHandler);
		}
	};
	
	Runnable getMetricsTemplates = new Runnable() {
		@Override
		public void run() {
			API.getMetricsTemplates(endHandler);
		}
	};
	
	private void initLoading()
	{
		tasks.add(getMarkers);
		tasks.add(getMetrics);
		tasks.add(getNotifications);
		tasks.add(getMetricsTemplates);
		
		// loading ends once the response after the last task arrives; addLoad counts what it adds
		done = 0;
		todo = tasks.size() - 1;
	}
	
	private void initSpeedLoading()
	{
		tasks.add(getAll);
		tasks.add(getMetricsTemplates);
		
		// loading ends once the response after the second task arrives
		done = 0;
		todo = 1;
	}
	
	public void addLoad(int what)
	{
		switch (what) {
		case METRICS:
			if (!tasks.contains(getMetrics)) {
				tasks.add(getMetrics);
				todo++;
			}
			break;
		case MARKERS:
			if (!tasks.contains(getMarkers)) {
				tasks.add(getMarkers);
				todo++;
			}
			break;
		case NOTIFICATIONS:
			if (!tasks.contains(getNotifications)) {
				tasks.add(getNotifications);
				todo++;
			}
			break;
		}
	}
	
	public void removeData() {
		
		new Delete().from(Merge.class).execute();
		new Delete().from(Share.class).execute();
		
		removeMetrics();
		
		new Delete().from(PublicModel.class).execute();
		new Delete().from(Marker.class).execute();
		new Delete().from(Notification.class).execute();
		new Delete().from(PublicCategory.class).execute();
		new Delete().from(MetricsTemplate.class).execute();
		new Delete().from(MetricsTemplateCategory.class).execute();
		
	}
	
	public void removeMetrics() {
		new Delete().from(Metrics.class).execute();
	}
	
	public void startLoadData()
	{
		// Starts only the first task, and endHandler starts every later one; the queue must not be
		// empty here.
		tasks.poll().run();
	}

	/**
	 * Clears activities above Home, passes loadAfter as an extra and finishes the current
	 * activity, so going back does not return to loading.
	 */
	public void runHome(boolean loadAfter) {
		Intent intent = new Intent(activity, Home.class);
		intent.putExtra("loadAfter", loadAfter);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
	
}
