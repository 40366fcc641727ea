/*
 * Runs LinkedIn's OAuth authorization-code flow inside a WebView. The redirect's code is exchanged
 * for an access token, and the token is used to fetch the member's email. The email is then sent
 * to API.login with the device id and a SHA-1 key derived from both. Each step reports to
 * emailHandler using the API response codes. emailHandler passes any failure on to
 * ExternalLoginHandler, which also receives the progress dialog shown once the code arrives. A
 * redirect whose state does not match, or that has no code, closes the screen.
 */
package com.brinono.external;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.handlers.user.ExternalLoginHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LinkedIn sign-in: LinkedIn's authorization page in a WebView, its redirect with the code, the
 * access token for that code, the member's email, then the external login as Google's goes.
 */
public class LinkedIn extends Activity {

    private static final String CLIENT_ID = "brinono-android";
    private static final String CLIENT_SECRET = "brinono-android-secret";
    private static final String REDIRECT_URI = "https://metricsapp.example/linkedin";

    /**
     * A fresh random value for each screen instance. It is sent with the request and checked on
     * the redirect, so only a redirect answering this screen's own request is used.
     */
    private final String state = BrinoNo.randomString();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        progressDialog = new ProgressDialog(this);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL other than the redirect loads normally in the WebView.
                if (!url.startsWith(REDIRECT_URI)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                // Both checks must pass. A denied request arrives without a code, and so does a
                // redirect carrying another request's state; either one finishes the screen.
                if (state.equals(uri.getQueryParameter("state")) && uri.getQueryParameter("code") != null) {
                    progressDialog.show();
                    getAccessToken(uri.getQueryParameter("code"));
                } else {
                    finish();
                }
                // Returning true stops the WebView from loading the redirect address itself.
                return true;
            }
        });
        webView.loadUrl(API.LINKEDIN_AUTH_URL + "authorization?response_type=code&client_id=" + CLIENT_ID
                + "&scope=r_emailaddress&state=" + state + "&redirect_uri=" + Uri.encode(REDIRECT_URI));
    }

    private void getAccessToken(String code) {
        RequestParams params = new RequestParams();
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        params.put("redirect_uri", REDIRECT_URI);
        params.put("client_id", CLIENT_ID);
        params.put("client_secret", CLIENT_SECRET);
        // The arguments are the library's defaults: no scheme fixing, port 80 for http and 443 for
        // https.
        new AsyncHttpClient(false, 80, 443).post(API.LINKEDIN_AUTH_URL + "accessToken", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    API.getLinkedInEmail(response.getString("access_token"), emailHandler);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without access_token is reported as a plain error.
                    emailHandler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Status 0 means no HTTP response arrived, so it is reported as a connection
                // problem rather than a server error.
                emailHandler.obtainMessage(statusCode == 0 ? API.RESPONSE_CONNECTION_ERROR : API.RESPONSE_ERROR).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                emailHandler.obtainMessage(statusCode == 0 ? API.RESPONSE_CONNECTION_ERROR : API.RESPONSE_ERROR).sendToTarget();
            }
        });
    }

    /**
     * what 1 carries the member's email, which logs in as an external account; anything else is
     * handed to the login handler as the failure it is.
     */
    private final Handler emailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A new login handler is built for each message and given the progress dialog.
            ExternalLoginHandler loginHandler = new ExternalLoginHandler(LinkedIn.this, progressDialog);
            if (msg.what != API.RESPONSE_OK) {
                // Failures keep their code, so the login handler shows the matching message.
                loginHandler.obtainMessage(msg.what).sendToTarget();
                return;
            }
            String email = (String) msg.obj;
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            RequestParams rp = new RequestParams();
            rp.put("email", email);
            rp.put("deviceId", deviceId);
            try {
                // The key is the SHA-1 hex of the email followed by the device id; for example,
                // "a@b" and "x" hash "a@bx". If hashing throws, the request goes out without
                // externalKey.
                rp.put("externalKey", BrinoNo.sha1(email + deviceId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            API.login(loginHandler, rp);
        }
    };
}
