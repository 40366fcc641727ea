/*
 * Drives Google Plus sign-in for a login screen and hands the account to the app's own login API.
 * The owning activity forwards onStart and onStop to connect and disconnect the client, and
 * connection results come back to this object's callbacks. A first onConnected records a login
 * status in preferences and reconnects; the second either reports a matching logged-in user to
 * GetMetricsHandler or logs in with the account email and device id. Failed connections are stored
 * and, once sign-in is clicked, resolved through the activity's result flow.
 */
package com.brinono.external;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.LinearLayout;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.activities.Login;
import com.brinono.handlers.metrics.GetMetricsHandler;
import com.brinono.handlers.user.ExternalLoginHandler;
import com.brinono.models.User;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

public class GooglePlusConnection implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private Activity activity;

    /**
     * Static switch that, when true, lets onConnected proceed even with no logged-in user.
     */
    public static boolean canLogin = false;


    public static final int RC_SIGN_IN = 0;
    public GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution intent is showing; it stops onConnectionFailed from replacing
     * mConnectionResult, and is only reset here when the intent cannot be sent.
     */
    public boolean mIntentInProgress;
    /**
     * Set from outside when the user presses sign-in; onConnectionFailed only starts resolution
     * when it is true.
     */
    public boolean mSignInClicked;
    public ConnectionResult mConnectionResult;
    LinearLayout fadeOut;
    LinearLayout fadeIn;

    public GooglePlusConnection(Activity _activity, LinearLayout _fadeOut, LinearLayout _fadeIn) {
        activity = _activity;
        fadeOut = _fadeOut;
        fadeIn = _fadeIn;

        // Requests the email scope and the Plus login scope; this object is registered for both
        // success and failure callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(new Scope("https://www.googleapis.com/auth/userinfo.email"))
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
    }

    public void onStart() {
        mGoogleApiClient.connect();
    }

    public void onStop() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        User user = User.getLogged();
        // Without a logged-in user and with canLogin false, a connection does nothing.
        if(user != null || canLogin) {
            SharedPreferences preferences = activity.getSharedPreferences(BrinoNo.PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor;

            int status = preferences.getInt("loginStatus",0);
            // Status 0 marks the first connection: the flag becomes 1 and the client reconnects,
            // so onConnected runs again and takes the login branch; nothing here sets it back to
            // 0.
            if(status == 0) {
                editor = preferences.edit();
                editor.putInt("loginStatus", 1);
                editor.commit();

                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
                mGoogleApiClient.connect();
            } else {
                String email = Plus.AccountApi.getAccountName(mGoogleApiClient);

                String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);

                Handler getMetricsHandler = new GetMetricsHandler(activity);
                String id = Plus.AccountApi.getAccountName(mGoogleApiClient);
                String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

                // The Plus account name serves as the email; a logged-in user whose email matches
                // it skips the server login, and the metrics handler gets RESPONSE_OK directly.
                if(user != null && user.getEmail().equals(id)) {
                    getMetricsHandler.obtainMessage(API.RESPONSE_OK).sendToTarget();
                } else {
                    // The token fetch runs in the background alongside the login request below and
                    // only logs failures.
                    new GetAuthToken().execute(accountName);

                    Login.changeView(fadeOut,fadeIn);

                    RequestParams rp = new RequestParams();
                    rp.put("email", email);
                    rp.put("deviceId", deviceId);
                    // The external key is the SHA-1 of the email followed by the device id,
                    // computed by getExternalKey.
                    rp.put("externalKey", getExternalKey(email + deviceId));


                    API.login(new ExternalLoginHandler(activity, getMetricsHandler, fadeOut, fadeIn), rp);
                }
            }
        }
    }

    private class GetAuthToken extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String status;
            try {
                String account = params[0];
                String scopes = "oauth2:profile email";
                // Blocking call, which is why it runs in doInBackground; each failure type becomes
                // a string starting with error - so onPostExecute can tell it from a token.
                status = GoogleAuthUtil.getToken(activity, account, scopes);

            } catch (GooglePlayServicesAvailabilityException playEx) {
                status = "error - Play Services needed " + playEx;
            } catch (UserRecoverableAuthException userAuthEx) {
                status = "error - Autorization needed " + userAuthEx;
            } catch (IOException transientEx) {
                status = "error - Network error " + transientEx;
                 /* Network or server error */
            } catch (GoogleAuthException authEx) {
                status = "error - Other auth error " + authEx;
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.startsWith("error -")) {
                Log.e("ERROR",result);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("CONNECTION", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // While a resolution is already in progress the new result is not stored, but its error
        // code is still logged.
        if (!mIntentInProgress) {
            // Store the ConnectionResult so that we can use it later when the user clicks
            // 'sign-in'
            mConnectionResult = result;

            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            }
        }
        Log.i("CONNECTION", "onConnectionFailed " + result.getErrorCode() + " ");
    }

    public void resolveSignInError() {
        // With no stored failure, access is revoked and the client reconnects; a stored result
        // without a resolution leads to no action.
        if (mConnectionResult == null) {
            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
            mGoogleApiClient.reconnect();
        } else if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                // The activity receives the outcome under RC_SIGN_IN in its onActivityResult.
                activity.startIntentSenderForResult(mConnectionResult.getResolution().getIntentSender(),
                        RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    private String getExternalKey(String _email) {
        String key = "";

        try {
            // If hashing throws, the trace is printed and the initial value of key is returned.
            key = BrinoNo.sha1(_email);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return key;
    }
}
