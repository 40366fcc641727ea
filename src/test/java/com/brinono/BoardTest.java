/*
 * Drives the Home board end to end under Robolectric: each test creates fresh accounts, then sets
 * up metrics, shares and public subscriptions. It does this either through raw signed HTTP calls
 * (call, rawAdd, share, subscribe) or through the app's own API and screens, then signs in and
 * checks tiles, dialogs and stored Metrics rows. Raw calls act like another device, so the app
 * sees their effects only when it next loads the board, while add() goes through API.addMetrics
 * and places the tile itself. Tiles are found by server id through BrinoNo.metricsController, and
 * dialogs by taking the latest one shown, so each click that opens a dialog must come before that
 * lookup.
 */
package com.brinono;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.brinono.activities.AddMetrics;
import com.brinono.activities.EditMetrics;
import com.brinono.activities.Home;
import com.brinono.async.MetricsTask;
import com.brinono.async.UsersTask;
import com.brinono.models.Metrics;
import com.brinono.models.User;
import com.brinono.response.*;
import com.brinono.sns.SNSResponse;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The board's jobs (J10-J17) on Home, as a logged-in user, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    // ---------------------------------------------------------------- helpers

    static String email(String tag) {
        // nanoTime makes the address differ from call to call, so accounts made by different tests
        // do not collide; the tag's first five characters also become the display name in account,
        // e.g. email("view") gives a name of "view" plus the first digit of the nanoTime.
        return tag + System.nanoTime() + "@example.com";
    }

    /** A request from another device of a user, signed as API.addHeaders signs. */
    static JSONObject call(String[] keys, String method, String path, String form) throws Exception {
        // The path is appended to the backend's base URL as given, so a GET query such as
        // "fill/k?value=42" rides in the path; with a null keys array the request goes out
        // unsigned, as login and fill do.
        HttpURLConnection c = (HttpURLConnection) new URL(Screens.backend().url() + path).openConnection();
        c.setRequestMethod(method);
        if (keys != null) {
            c.setRequestProperty("X-public", keys[0]);
            // keys[0] is the public key and keys[1] the private one, the order account returns;
            // the signature covers "/api/" plus the path plus the raw form text, before its values
            // are URL-encoded below.
            c.setRequestProperty("X-hmac", backend.Backend.sign(keys[1], keys[0], "/api/" + path + form));
        }
        if (!form.isEmpty()) {
            StringBuilder body = new StringBuilder();
            // Each pair is split at its first '=' only, so a value may itself hold '='; only
            // values are URL-encoded, e.g. "metrics=[5]" is sent as "metrics=%5B5%5D". A pair with
            // no '=' throws on p[1].
            for (String kv : form.split("&")) {
                String[] p = kv.split("=", 2);
                body.append(body.length() > 0 ? "&" : "").append(p[0]).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Statuses of 300 and above are read from the error stream instead, and either body must
        // parse as a JSON object, so an error reply still comes back as JSON for the caller to
        // inspect, while a non-JSON body throws.
        boolean ok = c.getResponseCode() < 300;
        return new JSONObject(new String((ok ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8));
    }

    static String[] account(String email) throws Exception {
        // Every account gets the password secret12, which the unsigned login below repeats.
        Screens.backend().addUser(email, "secret12", email.substring(0, 5));
        JSONObject r = call(null, "POST", "v1/login", "email=" + email + "&password=secret12");
        // Returned as {publicKey, privateKey}, the index order call expects.
        return new String[]{r.getString("publicKey"), r.getString("privateKey")};
    }

    static int rawAdd(String[] keys, String form) throws Exception {
        // Goes straight to the server, so the app learns of the metric only when it next loads the
        // board.
        return call(keys, "POST", "v3/metrics/add", form).getJSONObject("metrics").getInt("id");
    }

    /** Signs in through Login's own screens and opens the board it starts. */
    static Home login(String email) throws Exception {
        Home home = (Home) Screens.follow(SharingTest.login(email));
        ViewGroup board = (ViewGroup) Screens.view(home, R.id.metricsFlowLayout);
        // The condition is that the board holds one child view per stored Metrics row, i.e. the
        // load after login has been drawn.
        Screens.until(() -> board.getChildCount() == Metrics.getAll().size());
        return home;
    }

    /** Adds a metric as AddMetrics does (API.addMetrics), the tile added by the reply. */
    static int add(String... kv) throws Exception {
        // type and inputType default to 1, and a later pair with the same key replaces them; kv
        // alternates key and value, so an odd count throws on kv[i + 1].
        RequestParams rp = new RequestParams();
        rp.put("type", 1);
        rp.put("inputType", 1);
        for (int i = 0; i < kv.length; i += 2) rp.put(kv[i], kv[i + 1]);
        // A one-element array lets the anonymous handler write the id back.
        int[] id = {0};
        API.addMetrics(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Only a reply with what == 1 carries a Metrics object; it is handed to the
                // controller and its id recorded. Any other reply leaves id[0] at 0, so the wait
                // below never sees its condition met.
                if (msg.what == 1) {
                    BrinoNo.metricsController.add((Metrics) msg.obj);
                    id[0] = ((Metrics) msg.obj).getCeoId();
                }
            }
        }, rp);
        Screens.until(() -> id[0] != 0);
        return id[0];
    }

    static int subscribe(String[] keys, String name) throws Exception {
        // Only the first page of public metrics is searched and the loop has no bound: a name
        // absent from that page ends in a JSONException from getJSONObject once i passes the
        // list's end.
        JSONArray list = call(keys, "POST", "v1/metrics/public", "page=1").getJSONArray("metrics");
        for (int i = 0; ; i++) {
            if (list.getJSONObject(i).getString("name").equals(name)) {
                int id = list.getJSONObject(i).getInt("id");
                // The id is sent as a one-element JSON array in the form.
                call(keys, "POST", "v1/metrics/public/save", "metrics=[" + id + "]");
                return id;
            }
        }
    }

    /** The owner shares the metric and the other user accepts it from their notification. */
    static void share(String[] owner, int id, String email, String[] to) throws Exception {
        call(owner, "POST", "v1/metrics/" + id + "/share/add", "email=" + email + "&userId=0");
        // Every notification with content metricAccept is accepted, not only the one this share
        // created, so any earlier unaccepted share to the same user is accepted too.
        JSONArray notes = call(to, "GET", "v1/notifications", "").getJSONArray("notifications");
        for (int i = 0; i < notes.length(); i++) {
            if (notes.getJSONObject(i).getString("content").equals("metricAccept")) {
                call(to, "GET", "v1/metrics/accept/" + notes.getJSONObject(i).getInt("id"), "");
            }
        }
    }

    static View tile(int id) {
        // Returns null once the metric's tile is gone, which the delete test waits for.
        return BrinoNo.metricsController.getMetricsViewById(id);
    }

    static String text(int id, int view) {
        return ((TextView) tile(id).findViewById(view)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Screens.idle();
    }

    /** Opens the tile's options dialog (onMetricsOption) and the entry dialog behind its input button. */
    static Dialog enter(int id) {
        // The tile click opens the options dialog and its input button opens the entry dialog;
        // since dialog() returns the latest one shown, each lookup must follow its click in this
        // order.
        tile(id).performClick();
        clickIn(dialog(), R.id.metricsButtonInput);
        return dialog();
    }

    static void until(int id, String value) throws Exception {
        // The null check keeps text() from throwing while the tile is not yet drawn.
        Screens.until(() -> tile(id) != null && value.equals(text(id, R.id.metricValue)));
    }

    static String fill(String apiKey, String value) throws Exception {
        // The value is put into the query unencoded, so it must be URL-safe as given; the reply's
        // status field is returned.
        return call(null, "GET", "fill/" + apiKey + "?value=" + value, "").getString("status");
    }

    static void pick(View parent, int index) {
        ((ViewGroup) parent).getChildAt(index).performClick();
        Screens.idle();
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void boardShowsOwnSharedAndPublicTiles() throws Exception {
        // All setup goes through raw calls before login, so the board loads it in one pass: a
        // public subscription, an own metric shared to the friend, and the friend's metric shared
        // back and then made public with status=1.
        String me = email("view"), friend = email("friend");
        String[] mine = account(me), theirs = account(friend);
        int bitcoin = subscribe(mine, "Bitcoin price");
        int weight = rawAdd(mine, "name=Weight&type=1&inputType=1&value=45&baseValue=60");
        share(mine, weight, friend, theirs);
        int orders = rawAdd(theirs, "name=Orders&type=1&inputType=1&value=12");
        share(theirs, orders, me, mine);
        call(theirs, "POST", "v1/metrics/" + orders + "/public", "status=1");

        login(me);

        assertEquals("Weight", text(weight, R.id.metricName));
        assertEquals("45", text(weight, R.id.metricValue));
        // The reference shows the value over the base value: 45 / 60 = 0.75, so 75%.
        assertEquals("75%", text(weight, R.id.referenceValue));
        assertTrue(text(weight, R.id.metricLastUpdate).startsWith("Updated"));
        // One share, the one to the friend made above.
        assertEquals("1", text(weight, R.id.shareCount));
        assertEquals("Orders", text(orders, R.id.metricName));
        // The friend's display name is the first five characters of their address, as account set
        // it.
        assertEquals(friend.substring(0, 5), text(orders, R.id.ownerName));
        assertEquals(View.VISIBLE, tile(orders).findViewById(R.id.globeOver).getVisibility());
        assertEquals("$ 29.1k", text(bitcoin, R.id.metricValue));
        assertEquals("Metrics Team", text(bitcoin, R.id.ownerName));
        assertEquals(View.GONE, tile(weight).findViewById(R.id.externalMetric).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsTheBoard() throws Exception {
        String me = email("pull");
        account(me);
        Home home = login(me);
        int visits = add("name", "Visits", "inputType", "2", "value", "10", "apiKey", "key" + System.nanoTime());
        // The fill changes the value on the server only; the tile keeps the 10 it was added with
        // until the board reloads.
        fill(Metrics.getByCeoId(visits).getApiKey(), "42");
        assertEquals("10", text(visits, R.id.metricValue));

        View ptr = Screens.view(home, R.id.ptrMetrics);
        long t = android.os.SystemClock.uptimeMillis();
        // A press near the top, a drag 295 pixels down and a release; the wait below checks that
        // this gesture brought the filled 42 onto the tile.
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 5, 0));
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10, 300, 0));
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10, 300, 0));
        until(visits, "42");
    }

    @Test
    public void periodicSyncReloadsFromItsSecondRun() throws Exception {
        String me = email("sync");
        account(me);
        Home first = login(me);
        int visits = add("name", "Visits", "inputType", "2", "value", "10", "apiKey", "key" + System.nanoTime());
        // Settings' spinner position 1: every 5 minutes.
        PreferenceManager.getDefaultSharedPreferences(first).edit().putInt("SYNCHRONISATION", 1).commit();
        // Built after the sync preference is committed, so its setup can read the new value; this
        // is also the instance destroyed below.
        org.robolectric.android.controller.ActivityController<Home> second = org.robolectric.Robolectric.buildActivity(Home.class, new Intent()).setup();
        fill(Metrics.getByCeoId(visits).getApiKey(), "77");

        // After the first five minutes the tile still shows 10, as the sync's first run does not
        // reload; the real-time sleep gives any request made off the main looper time to finish
        // before the looper is idled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Thread.sleep(300);
        Screens.idle();
        assertEquals("10", text(visits, R.id.metricValue));
        // The second five-minute step brings the filled 77.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        until(visits, "77");

        // Once that Home is gone, its sync stops.
        second.destroy();
        Screens.idle();
        // With that Home destroyed, ten more minutes, two sync periods, must add no request to the
        // server's count.
        int requests = Screens.server.requests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Thread.sleep(300);
        Screens.idle();
        assertEquals(requests, Screens.server.requests());
    }

    @Test
    public void drawerFiltersByOwnerAndOpensLinks() throws Exception {
        String me = email("filter");
        int bitcoin = subscribe(account(me), "Bitcoin price");
        Home home = login(me);
        int mine = add("name", "Mine");

        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) Screens.view(home, R.id.toolbar);
        // Every ImageButton among the toolbar's children is clicked; the drawer list's parent
        // turning visible shows that one of them opened the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        Screens.idle();
        ListView list = (ListView) Screens.view(home, R.id.navigationList);
        assertEquals(View.VISIBLE, ((View) list.getParent()).getVisibility());
        // Position 2 holds the owner name of the subscribed metric, used as a filter below.
        assertEquals("Metrics Team", list.getItemAtPosition(2));

        // Position 1 keeps only the user's own tiles, position 2 only that owner's, and position 0
        // shows all again and hides the drawer; a filtered-out tile is set GONE, not removed.
        list.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, tile(mine).getVisibility());
        assertEquals(View.GONE, tile(bitcoin).getVisibility());
        list.performItemClick(null, 2, 2);
        assertEquals(View.GONE, tile(mine).getVisibility());
        assertEquals(View.VISIBLE, tile(bitcoin).getVisibility());
        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, tile(mine).getVisibility());
        assertEquals(View.INVISIBLE, ((View) list.getParent()).getVisibility());

        // The link entries are counted from the list's end, so their positions hold however many
        // owner entries come before them; each intent is taken once with getNextStartedActivity.
        int n = list.getCount();
        list.performItemClick(null, n - 4, n - 4);
        Intent premium = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, premium.getAction());
        assertEquals("https://app.example/gopremium", premium.getDataString());
        list.performItemClick(null, n - 3, n - 3);
        assertEquals("http://helpdesk.example", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void valuesOfEachTypeReachTheTile() throws Exception {
        String me = email("enter");
        account(me);
        login(me);
        int number = add("name", "Sales", "value", "100");
        int status = add("name", "Open", "type", "2");
        int label = add("name", "Goal", "type", "3", "value", "Read");
        int counter = add("name", "Coffees", "type", "4", "value", "3");
        int inTime = add("name", "Visits", "type", "5", "value", "5");

        // 1500 is shown shortened as 1.5k, and saving closes the entry dialog.
        Dialog d = enter(number);
        ((TextView) d.findViewById(R.id.metricsEnterTextValue)).setText("1500");
        clickIn(d, R.id.buttonTextSave);
        until(number, "1.5k");
        assertFalse(d.isShowing());

        // A status metric takes on or off from the two switch buttons, and each save puts its own
        // mark on the tile.
        d = enter(status);
        clickIn(d, R.id.metricsEnterSwitchOn);
        clickIn(d, R.id.buttonSwitchSave);
        until(status, "\uf00c");
        d = enter(status);
        clickIn(d, R.id.metricsEnterSwitchOff);
        clickIn(d, R.id.buttonSwitchSave);
        until(status, "\uf00d");

        d = enter(label);
        ((TextView) d.findViewById(R.id.metricsEnterTextValue)).setText("Write a book");
        clickIn(d, R.id.buttonTextSave);
        until(label, "Write a book");

        // The counter's save needs no typed value: each save adds one, 3 to 4 to 5.
        clickIn(enter(counter), R.id.buttonCounterSave);
        until(counter, "4");
        clickIn(enter(counter), R.id.buttonCounterSave);
        until(counter, "5");

        d = enter(inTime);
        ((TextView) d.findViewById(R.id.metricsEnterTextValue)).setText("7");
        clickIn(d, R.id.buttonTextSave);
        until(inTime, "7");
        // Entering a value on a value-in-time tile also makes its Updated line visible.
        assertEquals(View.VISIBLE, tile(inTime).findViewById(R.id.metricLastUpdate).getVisibility());
        assertTrue(text(inTime, R.id.metricLastUpdate).startsWith("Updated"));
    }

    static AddMetrics openAdd(Home home) throws Exception {
        // The add button starts AddMetrics from Home, and Screens.follow returns that activity.
        Screens.click(home, R.id.bottomAddMetric);
        return (AddMetrics) Screens.follow(home);
    }

    static void save(Activity form) throws Exception {
        Screens.click(form, R.id.actionSaveMetric);
    }

    @Test
    public void addMetricWithEachInputWay() throws Exception {
        String me = email("add");
        account(me);
        Home home = login(me);

        AddMetrics form = openAdd(home);
        Screens.type(form, R.id.metricsName, "Weight");
        Screens.click(form, R.id.metricsTypeNumber);
        Screens.type(form, R.id.metricsStartValue, "80");
        // The link way shows its explanation text and ends as inputType 3 on the stored metric.
        Screens.click(form, R.id.metricsPowerWayLink);
        assertEquals("E-mail link: values are read from a link in your e-mail.", Screens.text(form, R.id.metricsInputTypeInfo));
        Screens.type(form, R.id.metricsLinkEmail, "me@example.com");
        // Picking frequency position 1 gives frequencyLink 2 below.
        pick(Screens.view(form, R.id.metricsFrequences), 1);
        Screens.click(form, R.id.metricsBackgroundColor);
        View red = null;
        // The color swatch is found by its content description in the latest alert dialog; if none
        // matches, red stays null and the click throws.
        for (View v : ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().getTouchables()) {
            if ("#e74c3c".contentEquals(String.valueOf(v.getContentDescription()))) red = v;
        }
        red.performClick();
        // One click on size gives the stored size 2.
        Screens.click(form, R.id.metricsSize);
        Screens.click(form, R.id.metricsMarker);
        for (View v : dialog().getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && "kg".contentEquals(((TextView) v).getText())) v.performClick();
        }
        Screens.type(form, R.id.metricsBaseValue, "100");
        // Turning the toggle on stores reverseReference 1.
        Screens.click(form, R.id.reverseToggle);
        save(form);
        Screens.until(form::isFinishing);

        // The first stored row is this metric, since the board was empty before.
        Metrics weight = Metrics.getAll().get(0);
        assertEquals(3, weight.getInputType());
        assertEquals("me@example.com", weight.getEmailLink());
        assertEquals(2, weight.getFrequencyLink());
        assertEquals("#e74c3c", weight.getBackgroundColor());
        assertEquals(2, weight.getSize());
        assertEquals(100.0, weight.getBaseValue(), 0);
        assertEquals(1, weight.getReverseReference());
        assertEquals("80 kg", text(weight.getCeoId(), R.id.metricValue));
        // 80 over the base value of 100 gives 80%, and the tile's value carries the kg marker.
        assertEquals("80%", text(weight.getCeoId(), R.id.referenceValue));

        form = openAdd(home);
        Screens.type(form, R.id.metricsName, "Visits");
        // The value-in-time type with the API way stores inputType 2 and shows a link ending in
        // /fill/ and the new API key, which fill then accepts with status ok.
        Screens.click(form, R.id.metricsTypeValueInTime);
        Screens.click(form, R.id.metricsPowerWayAPI);
        String link = Screens.text(form, R.id.metricsAPILink);
        save(form);
        Screens.until(form::isFinishing);
        Metrics visits = Metrics.getAll().get(1);
        assertEquals(2, visits.getInputType());
        assertTrue(link.endsWith("/fill/" + visits.getApiKey()));
        assertEquals("ok", fill(visits.getApiKey(), "9"));

        form = openAdd(home);
        Screens.type(form, R.id.metricsName, "Goal");
        Screens.click(form, R.id.metricsTypeLabel);
        Screens.type(form, R.id.metricsStartValue, "Read more");
        Screens.click(form, R.id.metricsPowerWayMobile);
        save(form);
        Screens.until(form::isFinishing);
        // The label's start value becomes the tile's text, and each of the three saves added one
        // tile.
        assertEquals("Read more", text(Metrics.getAll().get(2).getCeoId(), R.id.metricValue));
        assertEquals(3, ((ViewGroup) Screens.view(home, R.id.metricsFlowLayout)).getChildCount());
    }

    @Test
    public void serverFieldErrorsShowOnTheForm() throws Exception {
        String me = email("errors");
        account(me);
        AddMetrics form = openAdd(login(me));
        // The link way with a malformed address and no name or type: the server's field errors
        // come back onto the form, which stays open.
        Screens.click(form, R.id.metricsPowerWayLink);
        Screens.type(form, R.id.metricsLinkEmail, "not-an-email");
        save(form);
        Screens.until(() -> Screens.view(form, R.id.metricsTypeError).getVisibility() == View.VISIBLE);

        // R.array.blood is the theme the name and e-mail fields switch to on error.
        assertEquals(R.array.blood, ((com.cengalabs.flatui.views.FlatEditText) Screens.view(form, R.id.metricsName)).getAttributes().getTheme());
        assertEquals(R.array.blood, ((com.cengalabs.flatui.views.FlatEditText) Screens.view(form, R.id.metricsLinkEmail)).getAttributes().getTheme());
        assertEquals(View.VISIBLE, Screens.view(form, R.id.metricsFrequencyLinkError).getVisibility());
        assertFalse(form.isFinishing());

        // Fixed and saved again: the errors clear and the metric is added.
        Screens.type(form, R.id.metricsName, "Fixed");
        // With a name, a type and the mobile way set, the save goes through, the form finishes and
        // the type error is hidden again.
        Screens.click(form, R.id.metricsTypeNumber);
        Screens.click(form, R.id.metricsPowerWayMobile);
        save(form);
        Screens.until(form::isFinishing);
        assertEquals(View.GONE, Screens.view(form, R.id.metricsTypeError).getVisibility());
        assertEquals("Fixed", Metrics.getAll().get(0).getName());
    }

    @Test
    public void theLimitStopsOpeningAndSaving() throws Exception {
        String me = email("limit");
        account(me);
        // The backend's limit of 1 reaches the app on login, as getMaxMetrics shows.
        Screens.backend().setMaxMetrics(me, 1);
        Home home = login(me);
        assertEquals(1, BrinoNo.getMaxMetrics());

        // Below the limit the empty board's button opens the form; the server still refuses past
        // its own count.
        assertEquals(View.VISIBLE, Screens.view(home, R.id.emptyMetrics).getVisibility());
        Screens.click(home, R.id.noneMetricsButton);
        AddMetrics form = (AddMetrics) Screens.follow(home);
        // Adding through the API while the form is open puts the board at the limit and hides the
        // empty view, so the form's save is then refused by the server.
        add("name", "Only");
        assertEquals(View.GONE, Screens.view(home, R.id.emptyMetrics).getVisibility());
        Screens.type(form, R.id.metricsName, "Second");
        Screens.click(form, R.id.metricsTypeNumber);
        Screens.click(form, R.id.metricsPowerWayMobile);
        save(form);
        // The refusal shows a SweetAlert titled Go premium, and the form is not finished.
        Screens.until(() -> dialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog
                && "Go premium".equals(((TextView) dialog().findViewById(R.id.title_text)).getText().toString()));
        assertFalse(form.isFinishing());

        // At the limit OpenClick shows the alert instead of the form.
        while (shadowOf(home).getNextStartedActivity() != null) ;
        Screens.click(home, R.id.bottomAddMetric);
        // At the limit the add button starts nothing and the alert names the limit.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("You have reached the limit of 1 metrics. Go premium to add more.",
                ((TextView) dialog().findViewById(R.id.content_text)).getText().toString());
    }

    @Test
    public void editMetricUpdatesTheTile() throws Exception {
        String me = email("edit");
        account(me);
        Home home = login(me);
        int sales = add("name", "Sales", "value", "100");

        tile(sales).performClick();
        clickIn(dialog(), R.id.metricsButtonEdit);
        EditMetrics form = (EditMetrics) Screens.follow(home);
        assertEquals("Sales", Screens.text(form, R.id.metricsName));
        // A new size alone is asked about before Back drops it.
        Screens.click(form, R.id.metricsSize);
        form.onBackPressed();
        assertFalse(form.isFinishing());
        clickIn(dialog(), R.id.cancel_button);
        Screens.type(form, R.id.metricsName, "Revenue");
        save(form);
        Screens.until(form::isFinishing);

        assertEquals("Revenue", text(sales, R.id.metricName));
        // The value is left as it was by the edit.
        assertEquals("100", text(sales, R.id.metricValue));
        assertEquals("2", text(sales, R.id.metricsSize));
        assertEquals("Revenue", Metrics.getByCeoId(sales).getName());
    }

    @Test
    public void deleteOwnLeaveSharedAndUnsubscribePublic() throws Exception {
        String me = email("delete"), friend = email("owner");
        String[] mine = account(me), theirs = account(friend);
        int own = rawAdd(mine, "name=Own&type=1&inputType=1&value=1");
        int shared = rawAdd(theirs, "name=Shared&type=1&inputType=1&value=2");
        share(theirs, shared, me, mine);
        int bitcoin = subscribe(mine, "Bitcoin price");
        login(me);

        // The same three clicks remove each kind: an own metric, one shared by the friend and a
        // public subscription. The local row stays with its deleted flag set rather than being
        // removed, and a Deleted dialog follows.
        for (int id : new int[]{own, shared, bitcoin}) {
            tile(id).performClick();
            clickIn(dialog(), R.id.metricsButtonDelete);
            clickIn(dialog(), R.id.confirm_button);
            Screens.until(() -> tile(id) == null);
            assertTrue(Metrics.getByCeoId(id).isDeleted());
            assertEquals("Deleted", ((TextView) dialog().findViewById(R.id.title_text)).getText().toString());
        }
        // The server has left all three off this user's board, and the owner keeps theirs.
        JSONArray board = call(mine, "GET", "v3/simple", "").getJSONArray("metrics");
        // The server's board for this user is empty, while the friend's shared metric is still not
        // deleted for its owner.
        assertEquals(0, board.length());
        assertEquals(0, call(theirs, "GET", "v1/metrics/" + shared, "").getJSONObject("metrics").getInt("deleted"));
    }

    @Test
    public void failuresWithoutABodyStillSendTwo() throws Exception {
        // As loopj calls back on an error reply with no entity (e.g. 304): a status and a null body.
        List<Integer> got = new ArrayList<>();
        // Records the what of every message posted to this main-looper handler.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
            }
        };
        // Nine of the eleven replies are given the handler; RemoveNotificationResponse gets null
        // and SNSResponse an int, so they post nothing here, and the test needs only that they do
        // not throw.
        AsyncHttpResponseHandler[] replies = {new AddMetricsResponse(handler), new EditMetricsResponse(handler),
                new DeleteMetricsResponse(handler), new SetValueMetricsResponse(handler), new StatusResponse(handler),
                new AddShareResponse(handler), new SavePublicResponse(handler), new AcceptMetricsResponse(null, handler),
                new CancelMetricsResponse(null, handler), new RemoveNotificationResponse(null), new SNSResponse(1)};
        for (AsyncHttpResponseHandler reply : replies) {
            // Status 500 with null headers and a null body.
            reply.onFailure(500, null, null, new Exception("no body"));
        }
        // Idling delivers the posted messages: nine arrive, all with what 2.
        Screens.idle();
        assertEquals(Collections.nCopies(9, 2), got);
    }

    @Test
    public void anImportWithABadEntryKeepsTheStoredMetricsAndUsers() throws Exception {
        String me = email("bad");
        subscribe(account(me), "Bitcoin price");
        login(me);
        // Each import gets a one-entry array with an unusable entry, an empty object for metrics
        // and a JSON null for users. Both return 2, and the rows stored at login remain: the one
        // subscribed metric and two User rows.
        assertEquals(2, Screens.importing(MetricsTask::new, new JSONArray().put(new JSONObject())));
        assertEquals(2, Screens.importing(UsersTask::new, new JSONArray().put(JSONObject.NULL)));
        assertEquals(1, Metrics.getAll().size());
        assertEquals(2, new Select().from(User.class).count());
    }

}
