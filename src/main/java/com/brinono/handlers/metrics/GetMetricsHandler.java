/*
 * Moves from the current activity to Home once metrics have been fetched, or shows a toast on an
 * error response. Success opens Home with "loadAfter" false, and LOAD_AFTER opens it with true.
 * Both paths finish the current activity.
 */
package com.brinono.handlers.metrics;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brinono.API;
import com.brinono.R;
import com.brinono.activities.Home;

public class GetMetricsHandler extends Handler {
    Activity activity;
    /**
     * Used as a case label beside the API constants, so it must differ from their values or the
     * switch will not compile.
     */
    public static final int LOAD_AFTER = 20;

    public GetMetricsHandler(Activity activity) {
        this.activity = activity;

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case API.RESPONSE_OK:
                runHome(false);
                break;
            case API.RESPONSE_ERROR:
                // The activity stays open on error; only a long toast is shown.
                Toast.makeText(activity, R.string.connection_problem, Toast.LENGTH_LONG).show();
                break;
            case LOAD_AFTER:
                runHome(true);
                break;
        }
    }

    /**
     * The flag travels as the "loadAfter" boolean extra; finishing afterwards keeps this activity
     * off the back stack.
     */
    private void runHome(boolean load){
        Intent startIntent = new Intent(activity, Home.class);
        startIntent.putExtra("loadAfter", load);
        activity.startActivity(startIntent);
        activity.finish();
    }

}
