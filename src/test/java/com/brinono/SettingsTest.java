/*
 * Drives the settings area end to end under Robolectric against the shared backend that Screens
 * starts. signUp registers a fresh account through Login and lands on Home. openSettings picks the
 * drawer item second from the end and follows the Settings screen it starts, and each test then
 * acts on that screen. Each email carries System.nanoTime, so every test gets its own account on
 * the backend that lives for the whole run. Assertions check stored preferences, the backend's
 * record of the account and the logged-in User model. Native graphics mode lets the avatar test
 * encode, crop and read back real pixels.
 */
package com.brinono;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.brinono.activities.FAQ;
import com.brinono.activities.Home;
import com.brinono.activities.Login;
import com.brinono.activities.Settings;
import com.brinono.models.User;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35-J39: settings, change password, avatar, profile, FAQ and links; real images for the avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /** A new user registered and logged in through Login; returns Home. */
    static Home signUp(String email) throws Exception {
        // Screens.backend starts the shared server on first use and lets replies left over from an
        // earlier test finish before Login opens.
        Screens.backend();
        Login login = Screens.open(Login.class, new Intent());
        Screens.click(login, R.id.goToRegister);
        Screens.type(login, R.id.registerEmail, email);
        Screens.type(login, R.id.registerPassword, "secret12");
        Screens.click(login, R.id.registerBtn);
        // Registration is answered on the backend's threads, so the looper is run until Login has
        // queued its next screen. Peeking leaves that intent in place for follow to take.
        Screens.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return (Home) Screens.follow(login);
    }

    /** Settings as the drawer's item opens it (the first-run slideshow Home started is left aside). */
    static Settings openSettings(String email) throws Exception {
        Home home = signUp(email);
        ListView list = (ListView) home.findViewById(R.id.navigationList);
        // The drawer's adapter is not there at once, and the position clicked below depends on its
        // count, so the test waits for it.
        Screens.until(() -> list.getAdapter() != null);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Draining the queue of started activities first (a new user's Home starts the first-run
        // slideshow) makes follow find Settings. Position getCount() - 2 is the item just above
        // the last one: with 8 items, position 6 is clicked.
        list.performItemClick(null, list.getCount() - 2, 0);
        Screens.idle();
        return (Settings) Screens.follow(home);
    }

    static String email(String what) {
        return what + "-" + System.nanoTime() + "@example.com";
    }

    /**
     * Turns both switches off from their default of on and picks spinner position 3, then reads
     * the preferences back. The defaults passed to the getters (true, true, 0) make a missing key
     * fail the assertions.
     */
    @Test
    public void switchesAndSyncAreStoredAndThePushReceiverReadsThem() throws Exception {
        String email = email("switches");
        Settings settings = openSettings(email);
        assertEquals(email, Screens.text(settings, R.id.accountEmail));
        assertEquals("1.0", Screens.text(settings, R.id.appVersion));

        Screens.click(settings, R.id.pushSwitch);
        Screens.click(settings, R.id.notificationSwitch);
        ((Spinner) settings.findViewById(R.id.synchronisationSpinner)).setSelection(3);
        // Idling lets the spinner's selection callback run before the preferences are read.
        Screens.idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertFalse(prefs.getBoolean(Settings.PUSH, true));
        assertFalse(prefs.getBoolean(Settings.NOTIFICATION, true));
        assertEquals(3, prefs.getInt(Settings.SYNCHRONISATION, 0));

        // The broadcast carries an avatarChanged push. With push switched off, the logged user's
        // avatar must stay the same. After the switch is clicked back on, the same broadcast must
        // set the new link.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(settings.getPackageName())
                .putExtra("message", "{\"action\":\"avatarChanged\",\"avatar\":\"http://127.0.0.1/new.png\"}");
        String before = User.getLogged().getAvatar();
        settings.sendBroadcast(push);
        Screens.idle();
        assertEquals(before, User.getLogged().getAvatar());
        // The second click turns push back on.
        Screens.click(settings, R.id.pushSwitch);
        settings.sendBroadcast(push);
        Screens.idle();
        assertEquals("http://127.0.0.1/new.png", User.getLogged().getAvatar());
    }

    /**
     * Clicking reset shows a dialog titled changingPassword. The test then waits until the backend
     * holds a reset token for this account, which shows that the request reached the server.
     */
    @Test
    public void changePasswordAsksTheServerForAResetMail() throws Exception {
        String email = email("password");
        Settings settings = openSettings(email);
        Screens.click(settings, R.id.resetPassword);
        assertEquals(settings.getString(R.string.changingPassword),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        Screens.until(() -> Screens.server.resetToken(email) != null);
    }

    /**
     * Matches pixels near the fill colour rgb(230, 120, 20) with some leeway for scaling and
     * encoding: red above 200, green within 11 of 120, blue under 40. The fill itself passes; grey
     * 128,128,128 fails on red.
     */
    static boolean isOrange(int pixel) {
        return Color.red(pixel) > 200 && Math.abs(Color.green(pixel) - 120) < 12 && Color.blue(pixel) < 40;
    }

    /**
     * Follows the whole avatar path: a picked orange image is cropped, uploaded and shown. At the
     * end the test checks the stored blob and its width, the logged user's link, and a pixel of
     * the avatar view.
     */
    @Test
    public void avatarMadeOnTheSpotIsCroppedUploadedAndShown() throws Exception {
        // The backend's storage is set up with the same secret the app reads under "azure.key", so
        // both sides share it.
        Screens.backend().useStorage(BrinoNo.getSecret(RuntimeEnvironment.getApplication(), "azure.key"));
        String email = email("avatar");
        Settings settings = openSettings(email);

        Screens.click(settings, R.id.accountAvatarOver);
        // Clicking the avatar overlay must start an activity for a result. Keeping its intent lets
        // receiveResult below match the pending request.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A single flat colour means any part the crop keeps is still orange.
        Bitmap made = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(made).drawColor(Color.rgb(230, 120, 20));
        File file = new File(settings.getCacheDir(), "made.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            made.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked image comes back as a file URI in the result data.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Screens.idle();

        // Handling the pick starts the crop screen for a result. A real CropImageActivity is built
        // from that intent so the library does the cropping.
        Intent cropIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        View done = crop.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        // Done does nothing until the crop frame is ready; the user taps again.
        Screens.until(() -> done.performClick() && crop.isFinishing());
        // The phone turned while the crop screen was open: Settings is made anew.
        settings = Screens.open(Settings.class, new Intent());
        // The crop's result code and data are returned against the crop intent, so the new
        // Settings treats them as the answer to its crop request.
        shadowOf(settings).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The upload runs off the main thread. The profile's avatar stops ending in default.png
        // once the server has recorded the new link.
        Screens.until(() -> !String.valueOf(Screens.server.profile(email).get("avatar")).endsWith("default.png"));
        String link = (String) Screens.server.profile(email).get("avatar");
        // The link must sit under the blob base URL the backend published as a system property.
        // The stored image must be 120 pixels wide, so it is not the 300-pixel original.
        assertTrue(link, link.startsWith(System.getProperty("brinono.blob")));
        try (InputStream in = new URL(link).openStream()) {
            assertEquals(120, BitmapFactory.decodeStream(in).getWidth());
        }
        // Waits until the logged user holds the link. Then it waits for a BitmapDrawable whose
        // pixel at 10,10 is orange, which proves the view shows the uploaded image.
        Screens.until(() -> link.equals(User.getLogged().getAvatar()));
        ImageView avatar = (ImageView) settings.findViewById(R.id.accountAvatar);
        Screens.until(() -> avatar.getDrawable() instanceof BitmapDrawable
                && isOrange(((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(10, 10)));
    }

    /**
     * Saves a name and description on the profile screen. Then it checks that both the backend's
     * profile and the logged user carry them.
     */
    @Test
    public void profileIsUpdatedOnTheServerAndShown() throws Exception {
        String email = email("profile");
        Settings settings = openSettings(email);
        Screens.click(settings, R.id.updateProfile);
        Activity profile = Screens.follow(settings);
        Screens.type(profile, R.id.profileName, "Ann Smith");
        Screens.type(profile, R.id.profileDescription, "Runs the shop");
        Screens.click(profile, R.id.saveProfile);
        // Saving is asynchronous, so the status text is awaited as the sign that the reply has
        // been handled.
        Screens.until(() -> Screens.text(profile, R.id.profileStatus).equals("Profile saved: Ann Smith"));
        assertEquals("Ann Smith", Screens.server.profile(email).get("name"));
        assertEquals("Runs the shop", Screens.server.profile(email).get("description"));
        assertEquals("Ann Smith", User.getLogged().getName());
    }

    /**
     * Each link button must start its activity at once: a VIEW intent, a URL ending in goterms,
     * and a chooser for reporting an issue. The FAQ screen then lists 15 entries whose answers
     * open and close when their titles are clicked.
     */
    @Test
    public void faqAnswersExpandAndTheLinksOpen() throws Exception {
        Settings settings = openSettings(email("faq"));
        Screens.click(settings, R.id.goPrivacy);
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        Screens.click(settings, R.id.goTerms);
        assertTrue(shadowOf(settings).getNextStartedActivity().getData().toString().endsWith("goterms"));
        Screens.click(settings, R.id.reportIssue);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());

        Screens.click(settings, R.id.goFAQ);
        FAQ faq = (FAQ) Screens.follow(settings);
        LinearLayout content = (LinearLayout) faq.findViewById(R.id.faqContent);
        // After entries 0 and 3 are opened, exactly those two answers must be shown. A second
        // click on entry 0 sets it back to GONE.
        assertEquals(15, content.getChildCount());
        content.getChildAt(0).findViewById(R.id.faqTitle).performClick();
        content.getChildAt(3).findViewById(R.id.faqTitle).performClick();
        for (int i = 0; i < 15; i++) {
            assertEquals(i == 0 || i == 3, content.getChildAt(i).findViewById(R.id.faqText).isShown());
        }
        content.getChildAt(0).findViewById(R.id.faqTitle).performClick();
        assertEquals(View.GONE, content.getChildAt(0).findViewById(R.id.faqText).getVisibility());
    }
}
