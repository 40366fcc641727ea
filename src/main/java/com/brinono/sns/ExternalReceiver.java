/*
 * Receives incoming push broadcasts and routes each one by app state. While the app runs, the
 * payload goes to MessageReceivingService.sendToApp if the PUSH preference allows it. Otherwise it
 * goes to saveToLog if the NOTIFICATION preference allows it, and both preferences default to
 * true.
 */
package com.brinono.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brinono.BrinoNo;

public class ExternalReceiver extends BroadcastReceiver {
    public ExternalReceiver() {
        Log.i("RECIVER", "RUN");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("RECIVER", "ODEBRAŁEM PUSHA");
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The database is prepared before either branch, since both handlers read or write stored
        // models.
        BrinoNo.initializeDB(context);

        if (intent != null) {
            Bundle notifData = intent.getExtras();

            if (BrinoNo.isRunning()) {
                //APP is opened
                if (sharedPrefs.getBoolean("PUSH", true)) {
                    MessageReceivingService.sendToApp(notifData, context);
                }
            } else {
                //send notification
                if (sharedPrefs.getBoolean("NOTIFICATION", true)) {
                    MessageReceivingService.saveToLog(notifData, context);
                }
            }
        }
    }
}
