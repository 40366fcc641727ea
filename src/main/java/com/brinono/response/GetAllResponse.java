/*
 * Runs a full sync as a chain of tasks. The request's reply reaches inHandler, which starts
 * MarkersTask on the "markers" array. Each finished task reports to taskHandler, which starts the
 * next one: users, categories, metrics, notifications, then merges. The caller's Handler gets
 * RESPONSE_OK only after the last task reports; any non-OK code from the request or a task is
 * forwarded with that code.
 */
package com.brinono.response;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brinono.API;
import com.brinono.async.CategoriesTask;
import com.brinono.async.MarkersTask;
import com.brinono.async.MergeTask;
import com.brinono.async.MetricsTask;
import com.brinono.async.NotificationsTask;
import com.brinono.async.UsersTask;

import org.json.JSONObject;

public class GetAllResponse extends StatusResponse {

	int				worker		= 0;
	private JSONObject mJsonObject;

	Handler			inHandler	= new Handler() {
								@Override
								public void handleMessage(Message msg) {
									if (msg.what != API.RESPONSE_OK) {
										mHandler.obtainMessage(msg.what).sendToTarget();
									} else {
										// success
										try {
											// On RESPONSE_OK the message object is the raw reply
											// text. It is parsed here and kept in mJsonObject,
											// which taskHandler reads for the later steps.
											JSONObject jsonObject = new JSONObject((String) msg.obj);
											Log.i("markers", jsonObject.getJSONArray("markers").toString());
											new MarkersTask(taskHandler).execute(jsonObject.getJSONArray("markers"));
											mJsonObject = jsonObject;
										} catch (Exception e) {
											e.printStackTrace();
											mHandler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
										}
									}
								}
							};

	// runs the import tasks one after another; worker is the current step
	Handler			taskHandler	= new Handler() {
								@Override
								public void handleMessage(Message msg) {
									if (msg.what != API.RESPONSE_OK) {
										mHandler.obtainMessage(msg.what).sendToTarget();
									} else {
										try {
											if (worker == 0) {
												new UsersTask(taskHandler).execute(mJsonObject.getJSONArray("users"));
											}
											if (worker == 1) {
												new CategoriesTask(taskHandler).execute(mJsonObject
														.getJSONArray("categories"));
											}
											if (worker == 2) {
												new MetricsTask(taskHandler).execute(mJsonObject.getJSONArray("metrics"));
											}
											if (worker == 3) {
												new NotificationsTask(taskHandler).execute(mJsonObject
														.getJSONArray("notifications"));
											}
											if (worker == 4) {
												new MergeTask(taskHandler).execute(mJsonObject.getJSONArray("merges"));
											}
										} catch (Exception e) {
											e.printStackTrace();
											mHandler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
										}
										// Example trace: the markers result arrives with worker 0,
										// starts users and moves worker to 1. After five such
										// rounds worker is 5, and the merges result ends the
										// chain.
										if (worker == 5) {
											mHandler.obtainMessage(API.RESPONSE_OK).sendToTarget();
										} else {
											worker += 1;
										}
									}
								}
							};

	Handler			mHandler;

	public GetAllResponse(Handler exhandler) {
		// Installs inHandler as the inherited handler field, so replies routed to that field reach
		// the chain and not the caller directly.
		handler = inHandler;
		worker = 0;
		this.mHandler = exhandler;
	}
}
