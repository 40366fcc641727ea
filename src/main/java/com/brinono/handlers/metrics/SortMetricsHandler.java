package com.brinono.handlers.metrics;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Sort results are only logged: 1 means done and 2 means error. Other codes are ignored.
 */
public class SortMetricsHandler extends Handler {
    public SortMetricsHandler() {
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Log.i("sort", "done");
                break;
            case 2:
                Log.i("sort", "error");
                break;
        }
    }
}
