package com.brinono.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.brinono.external.Slack;

/**
 * Sends the crash through Slack.send. The activity finishes and the process exits when finishApp
 * receives a message; a crash on finishApp's own (main) thread goes on to the previous handler.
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
        // The main thread's loop has ended, so finishApp never hears back: the previous handler
        // ends the app.
        if (thread == finishApp.getLooper().getThread() && oldExceptionHandler != null) {
            oldExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
