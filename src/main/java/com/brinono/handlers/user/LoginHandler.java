/*
 * Handles replies to an email login, driving the login form inside frameLayout and a separate
 * progress layout. API.CLEAR hides the error label. Success removes and reloads the stored data
 * and logs an analytics event. A wrong login or a connection failure shows a message in the label
 * and switches the layouts with Login.changeView. A banned account gets the shared banned alert
 * instead.
 */
package com.brinono.handlers.user;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.Loading;
import com.brinono.R;
import com.brinono.activities.Login;
import com.brinono.response.LoginResponse;

public class LoginHandler extends Handler {
    Activity activity;
    LinearLayout frameLayout;
    LinearLayout progressLayout;
    Handler metricsResponse;
    TextView loginError;
    public LoginHandler(Activity activity, LinearLayout frameLayout, LinearLayout progressLayout, Handler metricsResponse)
    {
        this.activity = activity;
        this.frameLayout = frameLayout;
        this.progressLayout = progressLayout;
        this.metricsResponse = metricsResponse;
        // Looked up inside frameLayout rather than the activity, so the label must belong to that
        // layout.
        loginError = (TextView) frameLayout.findViewById(R.id.loginError);
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case API.CLEAR:
                clearErrors();
            break;
            case API.RESPONSE_OK:
                Loading loading = new Loading(activity, null, true);
                loading.removeData();
                loading.startLoadData();
                BrinoNo.sendAnalytics(activity, "User", "login by email");
            break;
            case API.RESPONSE_ERROR:
                // arg1 carries the detail of the failure. BANNED skips the wrong-login text
                // entirely and returns right after logging.
                if(msg.arg1 == LoginResponse.BANNED) {
                    Login.changeView(progressLayout, frameLayout);
                    BrinoNo.loginController.showBannedAlert();
                    Log.i("USER LOGIN", "BANNED");
                    return;
                }
                showError(R.string.wrongLogin);
            break;
            case API.RESPONSE_CONNECTION_ERROR:
                showError(R.string.connection_problem);
            break;
            default:
            break;
        }
    }

    /**
     * Takes a string resource id such as R.string.wrongLogin. The label is shown and filled first,
     * and the layouts are switched last.
     */
    private void showError(int error)
    {
        loginError.setVisibility(View.VISIBLE);
        loginError.setText(error);
        Login.changeView(progressLayout, frameLayout);
    }

    private void clearErrors()
    {
        loginError.setText("");
        loginError.setVisibility(View.GONE);
    }
}
