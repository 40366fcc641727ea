/*
 * Logs the outcome of a sort request under the "sort" tag and does nothing else; codes other than
 * the two API responses are ignored.
 */
package com.brinono.handlers.metrics;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brinono.API;

public class SortMetricsHandler extends Handler {
    public SortMetricsHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case API.RESPONSE_OK:
                Log.i("sort", "done");
                break;
            case API.RESPONSE_ERROR:
                Log.i("sort", "error");
                break;
        }
    }
}
