package com.brinono.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.brinono.external.Slack;

/**
 * Sends the crash through Slack.send. The activity finishes and the process exits only when
 * finishApp receives a message. On the crashing thread, this handler itself just prints the trace.
 */
public class UncaughtExceptionHandler implements  Thread.UncaughtExceptionHandler {
    Thread.UncaughtExceptionHandler oldExceptionHandler;
    Activity mActivity;

    public UncaughtExceptionHandler(Activity activity) {
        this.mActivity = activity;
        oldExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    Handler finishApp = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mActivity.finish();
            System.exit(0);
        }
    };

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

        Slack.send(throwable, finishApp);

        throwable.printStackTrace();
    }
}
