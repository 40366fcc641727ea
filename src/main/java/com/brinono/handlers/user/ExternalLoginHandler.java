/*
 * Handles the result of a login through an outside account provider. Each constructor fixes the
 * provider label used in the analytics event: the view-based form uses "Google+" and the
 * dialog-based form uses "LinkedIn". On success the stored data is removed and a new load is
 * started. On failure a toast or the banned alert is shown and, when views were given, the layouts
 * are switched with Login.changeView. A progress dialog, if one was passed, is dismissed after
 * every message.
 */
package com.brinono.handlers.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.Loading;
import com.brinono.R;
import com.brinono.activities.Login;
import com.brinono.response.LoginResponse;

public class ExternalLoginHandler extends Handler {
    ProgressDialog progressDialog;
    Handler metricsResponse;
    Activity activity;
    /**
     * Provider label appended to the "login by " analytics action; it is set only by the
     * constructors.
     */
    String by;
    LinearLayout fadeIn;
    LinearLayout fadeOut;
    public ExternalLoginHandler(Activity activity, Handler metricsResponse, LinearLayout fadeOut, LinearLayout fadeIn)
    {
        this.activity = activity;
        this.metricsResponse = metricsResponse;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        by = "Google+";
    }

    /**
     * This form leaves fadeIn and fadeOut null, so cases 2 and 3 change no view.
     */
    public ExternalLoginHandler(Activity activity, ProgressDialog progressDialog)
    {
        this.activity = activity;
        this.progressDialog = progressDialog;
        by = "LinkedIn";
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case API.RESPONSE_OK:
                // A new Loading is built for each successful login and told to remove data before
                // loading, the same sequence LoginHandler runs for email login.
                Loading loading = new Loading(activity, null, true);
                loading.removeData();
                loading.startLoadData();
                BrinoNo.sendAnalytics(activity, "User", "login by " + by);
                break;
            case API.RESPONSE_ERROR:
                // arg1 == 1 marks a banned account. The banned alert replaces the toast.
                if(msg.arg1 == LoginResponse.BANNED)
                {
                    if (fadeIn != null) Login.changeView(fadeIn, fadeOut);
                    BrinoNo.loginController.showBannedAlert();
                    break;
                }
                Toast.makeText(activity.getApplicationContext(), R.string.loginProblem, Toast.LENGTH_SHORT).show();
                if (fadeIn != null) Login.changeView(fadeIn, fadeOut);
                break;
            case API.RESPONSE_CONNECTION_ERROR:
                // A connection failure gets its own text, unlike the generic login problem above.
                Toast.makeText(activity.getApplicationContext(), R.string.connection_problem, Toast.LENGTH_SHORT).show();
                if (fadeIn != null) Login.changeView(fadeIn, fadeOut);
                break;
            default:
                break;
        }
        // Only the dialog-based constructor sets progressDialog, so with the view-based form this
        // step is skipped.
        if(progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
}
