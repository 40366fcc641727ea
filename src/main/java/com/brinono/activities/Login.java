/*
 * Drives the sign-in screen: onCreate prepares app-wide services, then either hands straight over
 * to Loading when a stored user exists or leaves the login, email-login and register frames and
 * the Google and LinkedIn entry points to the user. Each frame change pushes a step code onto the
 * actions stack, and onBackPressed pops one code to undo the most recent step. Email login and
 * registration store the active frame in frameLayout, swap it for the progress frame through
 * changeView and send an API request. registerHandler and LoginHandler receive the responses, and
 * a successful registration immediately logs in with the same credentials.
 */
package com.brinono.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.Loading;
import com.brinono.R;
import com.brinono.adapters.UncaughtExceptionHandler;
import com.brinono.controllers.LoginController;
import com.brinono.external.Azure;
import com.brinono.external.GooglePlusConnection;
import com.brinono.external.LinkedIn;
import com.brinono.external.Slack;
import com.brinono.handlers.SettingsHandler;
import com.brinono.handlers.metrics.GetMetricsHandler;
import com.brinono.handlers.user.LoginHandler;
import com.brinono.models.User;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.Animator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

    /**
     * Filled by Login$$ViewInjector when ButterKnife.inject runs in onCreate, so these are null
     * before that call.
     */
    @InjectView(R.id.frameLogin) LinearLayout frameLogin;
    @InjectView(R.id.frameLoginByEmail) LinearLayout frameLoginByEmail;
    @InjectView(R.id.frameRegister) LinearLayout frameRegister;
    @InjectView(R.id.loginProgress) LinearLayout loginProgress;
    @InjectView(R.id.primaryLoginButtons) LinearLayout primaryLoginButtons;
    @InjectView(R.id.primaryLoginButtonsOver) LinearLayout primaryLoginButtonsOver;
    @InjectView(R.id.ceoLogo) LinearLayout ceoLogo;

    /**
     * Frame whose email and password fields are read when a request is built; login and
     * registerBtn set it before sending.
     */
    LinearLayout frameLayout;
    boolean isLoginPassVisible = false;
    boolean action = true;

    /**
     * Step codes pushed onto actions when a frame is opened; onBackPressed switches on them to
     * undo that step.
     */
    private final static int REGISTER = 1;
    private final static int LOGIN = 2;
    private final static int LOGIN_BY_EMAIL = 3;

    /**
     * LIFO stack of step codes, created in onCreate only when no user is stored, so the most
     * recently pushed code is the first one polled.
     */
    Queue<Integer> actions;
    /**
     * Static and replaced by each login or post-registration request, so it refers to the handler
     * of the latest request.
     */
    private static Handler loginHandler = null;
    User loggedUser;
    Handler metricsResponse = new GetMetricsHandler(Login.this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        BrinoNo.initializeDB(this);
        ButterKnife.inject(this);

        Slack.initialize("https://hooks.slack.com/services/YOUR_WEBHOOK_PATH");
        // Every thread in the process without a handler of its own now reports uncaught exceptions
        // to an UncaughtExceptionHandler that holds this activity.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

        Home.timer = new BrinoNo.Timer();
        Azure.setContext(this);

        // If the lookup fails, BrinoNo.version keeps whatever value it held before.
        try {
            BrinoNo.version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //Universal Image Loader setup
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        BrinoNo.loginController = new LoginController(this);

        API.getSettings(new SettingsHandler(this));

        YoYo.with(Techniques.BounceInUp).duration(700).playOn(findViewById(R.id.login_buttons));

        loggedUser = User.getLogged();
        // With a stored user the screen is skipped and Loading takes over; the Google connection,
        // SNS registration, actions stack and analytics are not set up on this path.
        if(loggedUser != null){
            Loading loading = new Loading(this);
            loading.removeData();
            loading.runHome(true);
        } else {
            BrinoNo.googlePlusConnection = new GooglePlusConnection(this, frameLogin, loginProgress);
            BrinoNo.amazonRegisterSNS(this);
            // asLifoQueue makes add push to the front and poll take from the front, so back
            // presses undo steps in reverse order.
            actions = Collections.asLifoQueue(new LinkedList<Integer>());
            BrinoNo.sendAnalytics(this);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reverted by the LOGIN case of onBackPressed, which hides frameLogin, restores the primary
     * buttons and recentres the logo.
     */
    public void goToLogin(View view) {

        frameLogin.setVisibility(View.VISIBLE);
        primaryLoginButtons.setVisibility(View.GONE);
        actions.add(LOGIN);

        logoTop();
    }

    public void goToResetPassword(View view){
        Intent intent = new Intent(this, ResetPassword.class);
        startActivity(intent);
    }

    /**
     * Passing 0 to addRule removes the CENTER_IN_PARENT rule, so the logoMarginTop margin places
     * the logo; setLayoutParams is what makes the changed rules take effect, and logoCenter
     * reverses both changes.
     */
    private void logoTop(){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ceoLogo.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        lp.topMargin = (int) getResources().getDimension(R.dimen.logoMarginTop);
        ceoLogo.setLayoutParams(lp);
    }

    /**
     * Does nothing while the Google client is already connecting; otherwise it sets canLogin and
     * mSignInClicked and asks the connection to resolve the sign-in.
     */
    public void goToLoginByGmail(View view) {
        if(!BrinoNo.googlePlusConnection.mGoogleApiClient.isConnecting()){
            GooglePlusConnection.canLogin = true;
            BrinoNo.googlePlusConnection.mSignInClicked = true;
            BrinoNo.googlePlusConnection.resolveSignInError();
        }

    }

    /**
     * Hands sign-in to the LinkedIn activity and finishes this one, so it is no longer on the back
     * stack.
     */
    public void goToLoginByLinkedIn(View view) {
        action = false;
        Intent intent = new Intent(this, LinkedIn.class);
        startActivity(intent);
        finish();
    }

    /**
     * Moves from frameLogin to the email form without moving the logo; the LOGIN_BY_EMAIL back
     * step returns to frameLogin rather than to the primary buttons.
     */
    public void goToLoginByEmail(View view) {
        action = false;

        frameLogin.setVisibility(View.GONE);
        primaryLoginButtons.setVisibility(View.GONE);
        frameLoginByEmail.setVisibility(View.VISIBLE);
        actions.add(LOGIN_BY_EMAIL);

        
    }

    public void goToRegister(View view){
        action = false;

        primaryLoginButtons.setVisibility(View.GONE);
        frameRegister.setVisibility(View.VISIBLE);
        actions.add(REGISTER);
        logoTop();

    }

    /**
     * Fades actual out downward for 300 ms; the swap happens only in onAnimationEnd, which shows
     * next, hides actual and fades next in. The other listener callbacks do nothing, and the
     * method touches only the two layouts passed in.
     */
    public static void changeView(final LinearLayout actual, final LinearLayout next){
        YoYo.with(Techniques.FadeOutDown).duration(300).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                next.setVisibility(View.VISIBLE);
                actual.setVisibility(View.GONE);
                YoYo.with(Techniques.FadeInUp).duration(300).playOn(next);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(actual);
    }

    /**
     * The clicked button's direct parent must be a LinearLayout that contains loginPassword; that
     * field's window token closes the soft keyboard after the login request has been issued.
     */
    public void loginByEmail(View view) {
        login(frameLoginByEmail);
        Button btn = (Button) view;
        LinearLayout parent = (LinearLayout) btn.getParent();
        EditText loginPassword = (EditText) parent.findViewById(R.id.loginPassword);

        InputMethodManager imm =
                (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginPassword.getWindowToken(), 0);
    }

    /**
     * frameLayout must be set before delayLogin runs, because the runnable reads the credentials
     * from it.
     */
    public void login(final LinearLayout frameLayout) {

        this.frameLayout = frameLayout;
        changeView(frameLayout, loginProgress);
        // Called directly rather than posted, so the request is sent on this thread while the
        // fade-out is still running.
        delayLogin.run();

    }

    /**
     * frameLayout is pointed at the register frame because registerHandler reads the same email
     * and password from it again to log in after a successful registration.
     */
    public void registerBtn(View view) {
        frameLayout = frameRegister;
        EditText registerPassword = (EditText) frameLayout.findViewById(R.id.registerPassword);
        changeView(frameRegister, loginProgress);

        RequestParams requestParams = new RequestParams();
        requestParams.put("email", ((EditText) frameLayout.findViewById(R.id.registerEmail)).getText());
        requestParams.put("password", registerPassword.getText());
        requestParams.put("deviceType", "android");
        // registerHandler handles three response codes from this call and ignores any other.
        API.register(registerHandler, requestParams);

        InputMethodManager imm =
                (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(registerPassword.getWindowToken(), 0);
    }


    Handler registerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // A successful registration logs straight in with the credentials still in
                // frameLayout, using a LoginHandler given frameLoginByEmail and the progress
                // frame.
                case API.RESPONSE_OK:

                    loginHandler = new LoginHandler(Login.this, frameLoginByEmail, loginProgress, metricsResponse);
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("email", ((EditText) frameLayout.findViewById(R.id.registerEmail)).getText());
                    requestParams.put("password", ((EditText) frameLayout.findViewById(R.id.registerPassword)).getText());
                    requestParams.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    API.login(loginHandler, requestParams);

                    BrinoNo.sendAnalytics(Login.this, "User", "register");
                    break;

                // The error body picks the message, and the progress frame is faded back to the
                // register form so it can be edited and submitted again.
                case API.RESPONSE_ERROR:
                    SweetAlertDialog errorDialog = new SweetAlertDialog(Login.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.problem))
                            .setContentText(BrinoNo.getString(Login.this, getErrorString(msg.obj)));
                    errorDialog.show();
                    changeView(loginProgress, frameRegister);
                    break;

                // Dismissing this dialog finishes the activity.
                case API.RESPONSE_CONNECTION_ERROR:
                    SweetAlertDialog noConnection = new SweetAlertDialog(Login.this);
                    noConnection.setTitleText("");
                    noConnection.setTitleText(getText(R.string.connectionProblem).toString());
                    noConnection.setContentText(getText(R.string.connectionProblemText).toString());
                    noConnection.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    noConnection.show();
                    noConnection.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            Login.this.finish();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * msg.obj must be null or a String, since any other type fails the cast. For example
     * {"errors":["passwordTooShort"]} gives registrationPassToShort, while a different first
     * error, an empty errors array, a missing key or unparseable text all end in
     * registrationProblem, because the JSONException is caught.
     */
    private int getErrorString(Object message) {
        if (message == null)
            return R.string.registrationProblem;
        JSONObject json;
        try {
            json = new JSONObject((String) message);
            if (json.getJSONArray("errors").get(0).equals("passwordTooShort"))
                return R.string.registrationPassToShort;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return R.string.registrationProblem;
    }


    /**
     * Pops the most recent step and undoes only that step; with an empty stack the activity
     * finishes. For example, goToLogin then goToLoginByEmail pushes LOGIN and then LOGIN_BY_EMAIL:
     * the first back returns to frameLogin, the second restores the primary buttons and centres
     * the logo, and the third finishes.
     */
    @Override
    public void onBackPressed() {
        if(actions.isEmpty()){
            finish();
        } else {
            switch (actions.poll()) {
                case REGISTER:
                    frameRegister.setVisibility(View.GONE);
                    primaryLoginButtonsOver.setVisibility(View.VISIBLE);
                    primaryLoginButtons.setVisibility(View.VISIBLE);

                    logoCenter();

                    break;
                case LOGIN:
                    frameLogin.setVisibility(View.GONE);
                    primaryLoginButtons.setVisibility(View.VISIBLE);

                    logoCenter();

                    break;
                case LOGIN_BY_EMAIL:
                    frameLoginByEmail.setVisibility(View.GONE);
                    frameLogin.setVisibility(View.VISIBLE);

                    break;
            }
        }
    }

    private void logoCenter(){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ceoLogo.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        lp.topMargin = 0;
        ceoLogo.setLayoutParams(lp);
    }

    /**
     * The null check matches onCreate, which creates googlePlusConnection only when no user was
     * stored; onStop uses the same test.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (loggedUser == null) {
            BrinoNo.googlePlusConnection.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loggedUser == null) {
            BrinoNo.googlePlusConnection.onStop();
        }
    }

    /**
     * Only the sign-in request code is handled. A result other than RESULT_OK clears
     * mSignInClicked, mIntentInProgress is cleared either way, and the client reconnects unless it
     * is already connecting.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // request code 0 is the Google sign-in resolution
        if (requestCode == GooglePlusConnection.RC_SIGN_IN) {
            if (responseCode != RESULT_OK) {
                BrinoNo.googlePlusConnection.mSignInClicked = false;
            }

            BrinoNo.googlePlusConnection.mIntentInProgress = false;

            if (!BrinoNo.googlePlusConnection.mGoogleApiClient.isConnecting()) {
                BrinoNo.googlePlusConnection.mGoogleApiClient.connect();
            }
        }
    }

    /**
     * The frame in frameLayout must contain loginEmail and loginPassword. Message 0 is queued
     * before the request is sent, so LoginHandler receives it before any response.
     */
    private Runnable delayLogin = new Runnable() {
        public void run() {
            // A new handler for each attempt, given whichever frame login stored together with the
            // progress frame.
            loginHandler = new LoginHandler(Login.this, frameLayout, loginProgress, metricsResponse);
            loginHandler.obtainMessage(API.CLEAR).sendToTarget();

            RequestParams params = new RequestParams();

            params.put("email", ((EditText)frameLayout.findViewById(R.id.loginEmail)).getText());
            params.put("password", ((EditText)frameLayout.findViewById(R.id.loginPassword)).getText());
            // ANDROID_ID is sent as deviceId; the register request in registerBtn sends none.
            params.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("deviceType", "android");

            API.login(loginHandler, params);

        }
    };

    /**
     * MultiDex.install runs right after the base context is attached, which is before onCreate.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }

    /**
     * The EditText must be child 0 of the icon's RelativeLayout parent. isLoginPassVisible is one
     * flag shared by every password field that uses this icon.
     */
    public void showPassowrd(View view){
        FontAwesomeText showPassword = (FontAwesomeText) view;
        RelativeLayout parent = (RelativeLayout) showPassword.getParent();
        EditText editText = (EditText) parent.getChildAt(0);
        // The selection end is saved and restored around the swap so the cursor keeps its place.
        int selectPosition = editText.getSelectionEnd();

        // Example: with the flag false, the text becomes plain, the icon goes to full opacity and
        // the flag becomes true; the next click masks the text again and dims the icon to 0.5.
        if(isLoginPassVisible){
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        showPassword.setAlpha(isLoginPassVisible ? 0.5f : 1f);
        editText.setSelection(selectPosition);

        isLoginPassVisible = !isLoginPassVisible;
    }
}
