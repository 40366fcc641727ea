/*
 * Stores an activity and switches on the message code; codes 0, 1 and 2 each match a case that
 * does nothing, and other codes are ignored.
 */
package com.brinono.handlers;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class StatusHandler extends Handler {
    Activity activity;

    public StatusHandler(Activity activity) {
        this.activity = activity;

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:

                break;
            case 1:

                break;
            case 2:

                break;
        }
    }
}
