/*
 * Reloads data on a pull-down gesture by building a new Loading with the stored handler, clearing
 * the current data and starting a fresh load; pull-up does nothing.
 */
package com.brinono.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.ScrollView;

import com.brinono.Loading;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshAdapter implements PullToRefreshBase.OnRefreshListener2<ScrollView> {

    Handler metricsResponse;
    Activity activity;

    public PullToRefreshAdapter(Handler handler, Activity activity) {
        this.metricsResponse = handler;
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A new Loading is made for every pull, each given the same handler passed in at
        // construction.
        Loading loading = new Loading(activity, metricsResponse, true);
        loading.removeData();
        loading.startLoadData();
        Log.i("initView", "pull");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

}
