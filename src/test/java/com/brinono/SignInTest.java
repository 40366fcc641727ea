/*
 * Drives each sign-in route through Login's screens against the shared backend: register, email
 * login and its errors, banned accounts, password reset, Google and LinkedIn sign-in, starting as
 * a stored user, logout, and request signing. setUp fetches the backend, which also settles an
 * earlier test's leftovers, and builds a unique email from a counter and nanoTime. Tests seed the
 * backend with addUser, ban, setLinkedInMember or setSetting before opening Login. next waits for
 * a started activity and opens it, so the app's own screen flow is followed. Results are checked
 * on the logged User, the backend's records, and the dialogs, toasts and error texts shown.
 */
package com.brinono;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinono.activities.Home;
import com.brinono.activities.Login;
import com.brinono.activities.ResetPassword;
import com.brinono.activities.SlideShow;
import com.brinono.external.LinkedIn;
import com.brinono.models.Settings;
import com.brinono.models.User;
import com.loopj.android.http.RequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in jobs J1-J9 against the backend replacement, each driven through Login's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The counter keeps addresses distinct within this class. nanoTime keeps them apart from other
     * classes using the same backend.
     */
    static int count = 0;
    backend.Backend server;
    String email;

    @Before
    public void setUp() throws Exception {
        server = Screens.backend();
        email = "user" + (count++) + "-" + System.nanoTime() + "@example.com";
    }

    /**
     * Opens a new Login, moves to the email form and submits. It returns without waiting, so the
     * caller waits for Home or for an error.
     */
    private Login loginByEmail(String email, String password) {
        Login login = Screens.open(Login.class, new Intent());
        Screens.click(login, R.id.goToLogin);
        Screens.click(login, R.id.goToLoginByEmail);
        Screens.type(login, R.id.loginEmail, email);
        Screens.type(login, R.id.loginPassword, password);
        Screens.click(login, R.id.loginByEmail);
        return login;
    }

    /** Waits for the activity to start the next screen and opens it. */
    private Activity next(Activity from) throws Exception {
        // Peeking rather than taking leaves the intent for follow to use.
        Screens.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Screens.follow(from);
    }

    /**
     * Registering must log the new user in and open Home with the same email.
     */
    @Test
    public void registerLogsTheNewUserInAndOpensHome() throws Exception {
        Login login = Screens.open(Login.class, new Intent());
        Screens.click(login, R.id.goToRegister);
        Screens.type(login, R.id.registerEmail, email);
        Screens.type(login, R.id.registerPassword, "secret12");
        Screens.click(login, R.id.registerBtn);

        Activity home = next(login);
        assertTrue(home instanceof Home);
        assertEquals(email, User.getLogged().getEmail());
        // A new user has no metrics, so Home opens the first-run slideshow.
        assertEquals(SlideShow.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A three-character password must be refused with the registrationPassToShort text in the
     * alert's content. The dialog is awaited rather than read at once.
     */
    @Test
    public void registerWithShortPasswordShowsTheReason() throws Exception {
        Login login = Screens.open(Login.class, new Intent());
        Screens.click(login, R.id.goToRegister);
        Screens.type(login, R.id.registerEmail, email);
        Screens.type(login, R.id.registerPassword, "abc");
        Screens.click(login, R.id.registerBtn);

        Screens.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.registrationPassToShort),
                ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
    }

    /**
     * After login, the app's registrationID must be set and must equal the push token the backend
     * stored for this email.
     */
    @Test
    public void emailLoginOpensHomeAndSendsThePushToken() throws Exception {
        server.addUser(email, "secret12", "Ann");
        Login login = loginByEmail(email, "secret12");

        assertTrue(next(login) instanceof Home);
        User user = User.getLogged();
        assertEquals("Ann", user.getName());
        assertNotNull(BrinoNo.registrationID);
        assertEquals(BrinoNo.registrationID, server.pushToken(email));
    }

    /**
     * A wrong password and an empty email must both show the wrongLogin text, and no user may be
     * left logged in.
     */
    @Test
    public void wrongPasswordAndEmptyEmailShowTheLoginError() throws Exception {
        server.addUser(email, "secret12", "Ann");
        Login login = loginByEmail(email, "wrong-pass");
        Screens.until(() -> Screens.text(login, R.id.loginError).length() > 0);
        assertEquals(login.getString(R.string.wrongLogin), Screens.text(login, R.id.loginError));

        // A second Login is opened for the empty email so its error text starts blank.
        Login empty = loginByEmail("", "secret12");
        Screens.until(() -> Screens.text(empty, R.id.loginError).length() > 0);
        assertEquals(login.getString(R.string.wrongLogin), Screens.text(empty, R.id.loginError));
        assertNull(User.getLogged());
    }

    /**
     * A banned account must get an alert titled userBanned and stay logged out.
     */
    @Test
    public void bannedAccountShowsTheBanAlert() throws Exception {
        server.addUser(email, "secret12", "Ann");
        server.ban(email);
        loginByEmail(email, "secret12");

        // The alert depends on a reply from the backend's threads, so the test waits until one is
        // showing.
        Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.userBanned),
                ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        assertNull(User.getLogged());
    }

    /**
     * The reset request goes through the ResetPassword screen. It counts as done once the backend
     * holds a token for the email.
     */
    @Test
    public void resetPasswordSendsTheRequestForTheEmail() throws Exception {
        server.addUser(email, "secret12", "Ann");
        Login login = Screens.open(Login.class, new Intent());
        Screens.click(login, R.id.goToLogin);
        Screens.click(login, R.id.goToLoginByEmail);
        Screens.click(login, R.id.goToResetPassword);
        Activity reset = Screens.follow(login);
        assertTrue(reset instanceof ResetPassword);

        Screens.type(reset, R.id.resetEmail, email);
        Screens.click(reset, R.id.resetPasswordButton);
        Screens.until(() -> server.resetToken(email) != null);
    }

    @Test
    public void googleLoginUsesTheAccountOfThePlayServices() throws Exception {
        // The account is supplied through this system property. finally clears it so no later test
        // inherits it.
        System.setProperty("brinono.google.account", email);
        try {
            Login login = Screens.open(Login.class, new Intent());
            Screens.click(login, R.id.goToLogin);
            Screens.click(login, R.id.goToLoginByGmail);
            assertTrue(next(login) instanceof Home);
            assertEquals(email, User.getLogged().getEmail());
        } finally {
            System.clearProperty("brinono.google.account");
        }
    }

    /**
     * The WebView's loaded URL is fetched without following redirects. The Location header is
     * handed to the WebViewClient, which must claim it, and the sign-in that follows must open
     * Home for the member's email.
     */
    @Test
    public void linkedInLoginSignsTheMemberIn() throws Exception {
        server.setLinkedInMember(email);
        Login login = Screens.open(Login.class, new Intent());
        Screens.click(login, R.id.goToLogin);
        Screens.click(login, R.id.goToLoginByLinkedIn);
        Activity linkedIn = Screens.follow(login);
        assertTrue(linkedIn instanceof LinkedIn);

        // The WebView's part: LinkedIn's page redirects back with the code.
        WebView webView = (WebView) ((android.view.ViewGroup) linkedIn.findViewById(android.R.id.content)).getChildAt(0);
        // Redirects are not followed, so the client gets the Location header as a WebView would
        // see it.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));

        assertTrue(next(linkedIn) instanceof Home);
        assertEquals(email, User.getLogged().getEmail());
    }

    /**
     * A bad code must give a loginProblem toast. The real code for a banned member must then give
     * the userBanned alert, with no ProgressDialog still showing.
     */
    @Test
    public void linkedInFailureShowsTheProblem() throws Exception {
        server.setLinkedInMember(email);
        server.addUser(email, "secret12", "Ann");
        server.ban(email);
        Login login = Screens.open(Login.class, new Intent());
        Screens.click(login, R.id.goToLogin);
        Screens.click(login, R.id.goToLoginByLinkedIn);
        LinkedIn linkedIn = (LinkedIn) Screens.follow(login);
        WebView webView = (WebView) ((android.view.ViewGroup) linkedIn.findViewById(android.R.id.content)).getChildAt(0);
        // A redirect with a code LinkedIn never issued: the token call fails.
        String bad = "https://metricsapp.example/linkedin?code=nope&state=" + Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("state");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, bad);
        Screens.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(linkedIn.getString(R.string.loginProblem), ShadowToast.getTextOfLatestToast());

        // With the right code the banned member gets the ban alert, and the progress goes.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location"));
        Screens.until(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);
        assertEquals(linkedIn.getString(R.string.userBanned),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
    }

    /**
     * After one login, a new Login must start Home at once with loadAfter set. The stored
     * background setting is then synced and loaded into the image view.
     */
    @Test
    public void storedUserGoesStraightToHomeAndTheBackgroundIsLoaded() throws Exception {
        server.addUser(email, "secret12", "Ann");
        server.setSetting("background", "backgrounds/" + email + ".png");
        assertTrue(next(loginByEmail(email, "secret12")) instanceof Home);

        Login again = Screens.open(Login.class, new Intent());
        // This is read right after open returns, so Login started Home during its own setup,
        // without any click.
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("loadAfter", false));
        Screens.until(() -> Settings.getByKey("background") != null
                && ("backgrounds/" + email + ".png").equals(Settings.getByKey("background").getValue()));
        ImageView background = (ImageView) again.findViewById(R.id.background);
        Screens.until(() -> background.getDrawable() != null);
    }

    /**
     * Logout is confirmed in its alert. Home must then start Login, and no user may stay logged
     * in.
     */
    @Test
    public void logoutFromTheDrawerWipesTheDataAndReturnsToLogin() throws Exception {
        server.addUser(email, "secret12", "Ann");
        Home home = (Home) next(loginByEmail(email, "secret12"));
        ListView drawer = (ListView) home.findViewById(R.id.navigationList);
        // Logout is the drawer's last item: with 9 items it is position 8.
        int logout = drawer.getAdapter().getCount() - 1;
        drawer.performItemClick(drawer.getChildAt(logout), logout, logout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(User.getLogged());
    }

    /**
     * A profile update signed with the stored key must get RESPONSE_OK. After the key is
     * overwritten, the same request must get RESPONSE_ERROR.
     */
    @Test
    public void signedRequestsAreAcceptedAndAWrongSignatureIsRefused() throws Exception {
        server.addUser(email, "secret12", "Ann");
        assertTrue(next(loginByEmail(email, "secret12")) instanceof Home);
        AtomicReference<Message> reply = new AtomicReference<>();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns.
                reply.set(Message.obtain(msg));
            }
        };
        RequestParams params = new RequestParams();
        params.put("name", "Ann Smith");
        params.put("description", "Sales & more");
        API.updateProfile(handler, params);
        Screens.until(() -> reply.get() != null);
        assertEquals(API.RESPONSE_OK, reply.get().what);

        User user = User.getLogged();
        // privateKey is private, so reflection overwrites it, and save stores the change for the
        // next request to use.
        java.lang.reflect.Field key = User.class.getDeclaredField("privateKey");
        key.setAccessible(true);
        key.set(user, "not-the-key");
        user.save();
        // Clearing the reply makes the wait below see only the second answer.
        reply.set(null);
        API.updateProfile(handler, params);
        Screens.until(() -> reply.get() != null);
        assertEquals(API.RESPONSE_ERROR, reply.get().what);
    }
}
