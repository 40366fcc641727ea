/*
 * Tests sharing a metric from its owner's side. user creates accounts directly on the backend, and
 * login signs in through Login's email form. addMetric posts a metric with API.addMetrics and
 * waits for the local Metrics list to grow. openShare taps the first metric tile, picks Share in
 * the options dialog and opens ShareMetrics with the email form selected. Tests then act on that
 * screen and check both the views and the Metrics models that the replies update. texts flattens
 * the visible text under a view into one string, so list contents can be compared in a single
 * assertion.
 */
package com.brinono;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinono.activities.Home;
import com.brinono.activities.Login;
import com.brinono.activities.ShareMetrics;
import com.brinono.activities.SlideShowShare;
import com.brinono.models.Metrics;
import com.facebook.FacebookActivity;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27-J31: sharing a metric with a person, share on/off, public and category, social share. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /** A fresh account with a name (the backend's own createUser). */
    static String user(String name) throws Exception {
        // Lower-casing the name and adding nanoTime keeps addresses unique across the run: "Bea"
        // gives bea<nanos>@example.com. The name is what the share list shows.
        String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        Screens.backend().addUser(email, "secret12", name);
        return email;
    }

    /** Signs in through Login's email form; returns Login once it has started Home. */
    static Login login(String email) throws Exception {
        return login(Screens.open(Login.class, new Intent()), email);
    }

    /**
     * The wait ends when Login has queued Home. The intent is only peeked, so the caller can still
     * follow it after adding metrics.
     */
    static Login login(Login login, String email) throws Exception {
        Screens.click(login, R.id.goToLogin);
        Screens.click(login, R.id.goToLoginByEmail);
        Screens.type(login, R.id.loginEmail, email);
        Screens.type(login, R.id.loginPassword, "secret12");
        Screens.click(login, R.id.loginByEmail);
        Screens.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** Adds a metric with the app's own call, as AddMetrics sends it. */
    static Metrics addMetric(String name) throws Exception {
        RequestParams rp = new RequestParams();
        rp.put("name", name);
        rp.put("description", "");
        rp.put("type", 1);
        rp.put("inputType", 1);
        rp.put("value", "5");
        // The size before the call is the index the code reads after the list grows. For a first
        // metric that index is 0.
        int before = Metrics.getAll().size();
        // The handler's messages are ignored here; completion is seen through the list growing.
        API.addMetrics(new Handler(), rp);
        Screens.until(() -> Metrics.getAll().size() > before);
        return Metrics.getAll().get(before);
    }

    /** Taps the view as a finger would: its nearest clickable ancestor takes the click. */
    static void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        // The looper is idled after the click so any work the listener posts runs before the
        // caller looks.
        v.performClick();
        Screens.idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The shown texts under a view, joined by "|". */
    static String texts(View v) {
        // A view that is not VISIBLE adds nothing, nor do its children. A TextView with text adds
        // that text plus "|", so one row showing "Bea" gives "Bea|".
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + "|" : "";
        // Children are visited depth first in layout order, so the joined string follows the
        // screen's order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** Owner signs in with metrics, taps the first tile and opens Share from its options. */
    static ShareMetrics openShare(String owner, String... metrics) throws Exception {
        // Metrics are added between sign-in and following Home, so they exist locally before Home
        // is created.
        Login login = login(owner);
        for (String m : metrics) addMetric(m);
        Home home = (Home) Screens.follow(login);
        // Tiles appear after Home loads. The first metricName view found is taken as the first
        // tile.
        Screens.until(() -> home.findViewById(R.id.metricName) != null);
        tap(home.findViewById(R.id.metricName));
        // The tap opens an options dialog. Its share button makes Home start ShareMetrics, which
        // follow then opens.
        dialog().findViewById(R.id.metricsButtonShare).performClick();
        ShareMetrics share = (ShareMetrics) Screens.follow(home);
        // Selects the email form that share() fills in.
        Screens.click(share, R.id.shareByEmail);
        return share;
    }

    static ShareMetrics reopen(Activity from, Metrics metrics) {
        // Builds a new ShareMetrics for the given metric, passing its getCeoId value under the
        // "id" extra, as a later visit would.
        return Screens.open(ShareMetrics.class, new Intent(from, ShareMetrics.class).putExtra("id", metrics.getCeoId()));
    }

    static void share(ShareMetrics share, String email) throws Exception {
        Screens.type(share, R.id.metricsShareEmail, email);
        Screens.click(share, R.id.metricsShareButton);
        // The share button shows a dialog while the request runs. The wait ends once it is no
        // longer showing, whatever the outcome, so callers check the result themselves.
        Screens.until(() -> !dialog().isShowing());
    }

    /** Flips a toggle and waits for the reply to enable it again. */
    static void toggle(View toggle) throws Exception {
        // The click leaves the toggle disabled until the reply arrives. Waiting for it to be
        // enabled again makes the model's new state safe to read.
        toggle.performClick();
        Screens.until(toggle::isEnabled);
    }

    /**
     * The first visit starts SlideShowShare. After the share, the field is cleared, the list shows
     * "Bea|" and the metric holds one share. A second visit starts nothing.
     */
    @Test
    public void sharesByEmailAndListsThePerson() throws Exception {
        String b = user("Bea"), a = user("Adam");
        ShareMetrics share = openShare(a, "Revenue");
        assertEquals(SlideShowShare.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        share(share, b);
        assertEquals("", Screens.text(share, R.id.metricsShareEmail));
        assertEquals("Bea|", texts(share.findViewById(R.id.metricsShareList)));
        assertEquals(1, Metrics.getAll().get(0).getShares().size());
        // the intro comes on the first visit only
        assertEquals(null, shadowOf(reopen(share, Metrics.getAll().get(0))).getNextStartedActivity());
    }

    /**
     * The first metric is shared with Bea and Cyril. On the second metric's screen, typing "cy"
     * must leave exactly one suggestion. Picking it fills the field with the name and hides the
     * list.
     */
    @Test
    public void autocompleteOffersPeopleSharedWithBefore() throws Exception {
        String b = user("Bea"), c = user("Cyril"), a = user("Adam");
        ShareMetrics first = openShare(a, "Revenue", "Costs");
        share(first, b);
        share(first, c);
        // Index 1 is "Costs", the second metric added, since addMetric reads each new metric at
        // the old list size.
        ShareMetrics share = reopen(first, Metrics.getAll().get(1));
        Screens.click(share, R.id.shareByEmail);
        Screens.type(share, R.id.metricsShareEmail, "cy");
        Screens.idle();
        ListView list = (ListView) share.findViewById(R.id.autoComplete);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Cyril", Screens.text(share, R.id.metricsShareEmail));
        assertEquals(View.GONE, list.getVisibility());
        Screens.click(share, R.id.metricsShareButton);
        Screens.until(() -> !dialog().isShowing());
        assertEquals("Cyril|", texts(share.findViewById(R.id.metricsShareList)));
    }

    /**
     * Each failure must put its own text under the field: a malformed address, an unknown user,
     * and a person already shared with. A good share hides the error. The metric must end with
     * only one share.
     */
    @Test
    public void shareErrorsAreShownUnderTheField() throws Exception {
        String b = user("Bea"), a = user("Adam");
        ShareMetrics share = openShare(a, "Revenue");
        // With the field empty, no progress dialog may appear.
        Screens.click(share, R.id.metricsShareButton);
        assertFalse(dialog() != null && dialog().isShowing());
        share(share, "not-an-email");
        assertEquals(share.getString(R.string.shareWrongEmail), Screens.text(share, R.id.metricsShareEmailError));
        share(share, "nobody" + System.nanoTime() + "@example.com");
        assertEquals(share.getString(R.string.shareUserNotExist), Screens.text(share, R.id.metricsShareEmailError));
        share(share, b);
        assertEquals(View.GONE, share.findViewById(R.id.metricsShareEmailError).getVisibility());
        // Sharing with the same person a second time must be refused, and the share count must
        // stay at 1.
        share(share, b);
        assertEquals(share.getString(R.string.shareExist), Screens.text(share, R.id.metricsShareEmailError));
        assertEquals(1, Metrics.getAll().get(0).getShares().size());
    }

    /**
     * Turning a share off sets its status to 0 and dims the toggle to half alpha. Turning it on
     * restores status 1 and full alpha.
     */
    @Test
    public void shareTurnsOffAndOn() throws Exception {
        String b = user("Bea"), a = user("Adam");
        ShareMetrics share = openShare(a, "Revenue");
        share(share, b);
        View toggle = share.findViewById(R.id.metricsShareItemStatus);
        toggle(toggle);
        assertEquals(0, Metrics.getAll().get(0).getShares().get(0).getStatus());
        assertEquals(0.5f, toggle.getAlpha(), 0);
        toggle(toggle);
        assertEquals(1, Metrics.getAll().get(0).getShares().get(0).getStatus());
        assertEquals(1f, toggle.getAlpha(), 0);
    }

    /**
     * Clicking publicMetric reveals the category spinner. The public toggle sets publicStatus to
     * 1, and choosing position 2 ("Finance") sets the category. The social toggle sets social to
     * 1, and toggling public again gives 0.
     */
    @Test
    public void makesPublicInACategoryAndSocial() throws Exception {
        ShareMetrics share = openShare(user("Adam"), "Revenue");
        Screens.click(share, R.id.publicMetric);
        Spinner categories = (Spinner) share.findViewById(R.id.publicCategories);
        assertEquals(View.VISIBLE, categories.getVisibility());
        toggle(share.findViewById(R.id.publicToggle));
        assertEquals(1, Metrics.getAll().get(0).getPublicStatus());
        assertEquals("Finance", categories.getAdapter().getItem(2));
        categories.setSelection(2);
        // The category is set only once a reply arrives, so it is awaited instead of read at once.
        Screens.until(() -> Metrics.getAll().get(0).getPublicCategory() != null);
        assertEquals("Finance", Metrics.getAll().get(0).getPublicCategory().getName());
        toggle(share.findViewById(R.id.socialToggle));
        assertEquals(1, Metrics.getAll().get(0).getSocial());
        toggle(share.findViewById(R.id.publicToggle));
        assertEquals(0, Metrics.getAll().get(0).getPublicStatus());
    }

    @Test
    public void socialButtonsShareTheMetricsLink() throws Exception {
        ShareMetrics share = openShare(user("Adam"), "Revenue");
        // Drops the intro screen from the first visit, so each check below reads the activity
        // started by its own button.
        shadowOf(share).getNextStartedActivity();
        // As on a phone: the manifest's normal permissions are granted, Play services' ad id is absent.
        shadowOf(share.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        shadowOf(share.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The link is read once from the model. The Twitter and LinkedIn intents must both carry
        // it.
        String link = Metrics.getAll().get(0).getSocialLink();
        Screens.click(share, R.id.shareFacebook);
        assertEquals(FacebookActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        Screens.click(share, R.id.shareTwitter);
        assertTrue(shadowOf(share).getNextStartedActivity().getData().toString().endsWith("&url=" + link));
        Screens.click(share, R.id.shareLinkedin);
        assertEquals("https://www.linkedin.com/shareArticle?url=" + link, shadowOf(share).getNextStartedActivity().getData().toString());
    }
}
