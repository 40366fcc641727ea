/*
 * Exercises notifications between two new users per test: one acts only through direct backend
 * calls, the other signs in through the app. setUp starts the backend and adds both users; shared
 * creates a metric for one user and shares it with the other. signIn opens Home for the app user
 * and drops pushes queued earlier, and deliver turns pushes the backend has queued into receive
 * broadcasts. Tests read the board tile, the panel rows and the toolbar badge through helpers, and
 * compare them with the stored models and the server. signIn sets the home field that every view
 * helper reads, so it has to run before any of them.
 */
package com.brinono;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinono.activities.Home;
import com.brinono.activities.Login;
import com.brinono.async.NotificationsTask;
import com.brinono.controllers.NotificationController;
import com.brinono.models.Metrics;
import com.brinono.models.Share;
import com.brinono.sns.MessageReceivingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs J21-J26: user A (backend, as from A's own device) shares metrics with user B, who uses the
 * app; pushes reach the app as the GCM receive broadcast of the payloads the backend queued.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Both users are created with this password.
     */
    static final String PW = "secret12";
    backend.Backend server;
    String a, b;
    Home home;

    @Before
    public void setUp() throws Exception {
        server = Screens.backend();
        // The nanoTime prefix keeps each test's emails unique on the shared backend.
        a = System.nanoTime() + "a@example.com";
        b = System.nanoTime() + "b@example.com";
        server.addUser(a, PW, "Adam");
        server.addUser(b, PW, "Bea");
    }

    JSONObject as(String email, String method, String path, String form) throws Exception {
        // server.as sends the request as that user and returns the body text, which is parsed
        // here.
        return new JSONObject(server.as(email, method, path, form));
    }

    /** A metric of owner, shared with the other user. */
    int shared(String owner, String name, String to) throws Exception {
        // The id comes from the add reply's metrics object. It is the server's id, which tile and
        // Metrics.getByCeoId look up later.
        int id = as(owner, "POST", "v3/metrics/add", "name=" + name + "&type=1&inputType=1&value=10")
                .getJSONObject("metrics").getInt("id");
        // The share names the recipient by email.
        as(owner, "POST", "v1/metrics/" + id + "/share/add", "email=" + to + "&userId=0");
        return id;
    }

    /** Signs in through Login's screens and opens the Home it starts. */
    ActivityController<Home> signIn(String email) throws Exception {
        Login login = SharingTest.login(email);
        // The Home that Login asked to start is built from that intent and run through setup.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, shadowOf(login).getNextStartedActivity()).setup();
        home = controller.get();
        Screens.idle();
        // Draining here means a later deliver sends only pushes caused by the test's own actions.
        server.takePushes(email); // queued before this device signed in
        return controller;
    }

    /** Broadcasts the pushes queued for the user, as GCM delivers them, and waits for the fetches. */
    void deliver(String email) throws Exception {
        // Each queued payload becomes one broadcast with the receive action, the app's category
        // and the payload in the "message" extra.
        for (String payload : server.takePushes(email)) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .addCategory("com.brinono").putExtra("message", payload));
        }
        // Twenty rounds of idling plus 50 ms sleeps give about a second for the fetches a push
        // starts to come back from their threads and post to the main looper.
        for (int i = 0; i < 20; i++) {
            Screens.idle();
            Thread.sleep(50);
        }
    }

    String tile(int id) {
        View tile = BrinoNo.metricsController.getMetricsViewById(id);
        // Null means there is no tile for the id, for example before a share is accepted or after
        // it is rejected.
        return tile == null ? null : ((TextView) tile.findViewById(R.id.metricValue)).getText().toString();
    }

    void openPanel() throws Exception {
        Screens.click(home, R.id.notification);
        // The panel is ready when it shows as many rows as there are stored notifications.
        Screens.until(() -> rows().size() == com.brinono.models.Notification.getAll().size());
    }

    /** The texts of the panel's rows. */
    List<String> rows() {
        List<String> texts = new ArrayList<>();
        ListView list = (ListView) home.findViewById(R.id.notificationListView);
        // The null check makes rows return an empty list while the panel is not open. Only child
        // views that currently exist are counted.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.notificationText)).getText().toString());
        }
        return texts;
    }

    void clickRow(int row, int button) throws Exception {
        ListView list = (ListView) home.findViewById(R.id.notificationListView);
        list.getChildAt(row).findViewById(button).performClick();
        Screens.idle();
    }

    String badge() {
        TextView badge = (TextView) home.findViewById(R.id.notification).findViewById(R.id.badge);
        // A hidden badge reads as the empty string, so badge().isEmpty() means no count is shown.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void panelShowsRequestsMarksThemViewedAndCloses() throws Exception {
        shared(a, "Sales", b);
        shared(a, "Leads", b);
        signIn(b);
        // Two shares made before sign-in give two unviewed requests, so the badge reads "2".
        assertEquals("2", badge());

        openPanel();
        assertEquals(2, rows().size());
        assertTrue(rows().contains("Adam wants to share the metric Sales with you."));
        assertEquals(View.VISIBLE, home.findViewById(R.id.acceptAll).getVisibility());
        // Opening the panel marks every notification viewed: the badge hides and the stored view
        // count drops to zero.
        Screens.until(() -> badge().isEmpty());
        assertEquals(0, com.brinono.models.Notification.getViewCount());

        Screens.click(home, R.id.closeNotification);
        // Two seconds of looper time let the closing transition finish before the back stack and
        // the close button are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, home.getFragmentManager().getBackStackEntryCount());
        assertEquals(View.GONE, home.findViewById(R.id.closeNotification).getVisibility());

        openPanel();
        // Back must close the panel and leave Home running, which the last three assertions check.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, home.getFragmentManager().getBackStackEntryCount());
        assertEquals(View.GONE, home.findViewById(R.id.closeNotification).getVisibility());
        assertFalse(home.isFinishing());
    }

    @Test
    public void acceptPutsTheMetricOnTheBoardAndRejectDropsIt() throws Exception {
        int sales = shared(a, "Sales", b);
        int leads = shared(a, "Leads", b);
        signIn(b);
        openPanel();
        // The Sales row is found by its text, so the test does not depend on row order.
        int salesRow = rows().indexOf("Adam wants to share the metric Sales with you.");

        clickRow(salesRow, R.id.acceptButton);
        Screens.until(() -> "10".equals(tile(sales)));
        assertEquals(1, rows().size());
        // Accepting stores the metric locally with its accepted flag set to 1.
        assertEquals(1, Metrics.getByCeoId(sales).getAccepted());

        // The only row left is the Leads request. Cancel rejects it: the row goes, no local metric
        // exists, and with no requests left the accept-all bar hides.
        clickRow(0, R.id.cancelButton);
        assertTrue(rows().isEmpty());
        assertNull(Metrics.getByCeoId(leads));
        assertEquals(View.GONE, home.findViewById(R.id.acceptAll).getVisibility());
        // The owner's notifications are polled until the rejection arrives; the acceptance was
        // sent earlier, so it is checked without waiting.
        Screens.until(() -> server.as(a, "GET", "v1/notifications", "").contains("metricRejected"));
        assertTrue(server.as(a, "GET", "v1/notifications", "").contains("metricAccepted"));
        // The app user's simple endpoint must list no notifications after both requests are
        // handled.
        assertTrue(as(b, "GET", "v3/simple", "").getJSONArray("notifications").length() == 0);
    }

    @Test
    public void acceptingTheLastRequestHidesTheAcceptAllBar() throws Exception {
        int sales = shared(a, "Sales", b);
        signIn(b);
        openPanel();
        // One pending request is enough to show the accept-all bar.
        assertEquals(View.VISIBLE, home.findViewById(R.id.acceptAll).getVisibility());

        clickRow(0, R.id.acceptButton);
        Screens.until(() -> "10".equals(tile(sales)));
        // Accepting the single request removes the last one, so the bar hides.
        assertEquals(View.GONE, home.findViewById(R.id.acceptAll).getVisibility());
    }

    @Test
    public void acceptAllTakesEveryRequest() throws Exception {
        int sales = shared(a, "Sales", b);
        int leads = shared(a, "Leads", b);
        signIn(b);
        openPanel();

        // One tap accepts both requests, and the test waits until both tiles exist.
        Screens.click(home, R.id.acceptAll);
        Screens.until(() -> tile(sales) != null && tile(leads) != null);
        assertTrue(rows().isEmpty());
        assertEquals(0, com.brinono.models.Notification.getToAcceptCount());
        assertEquals(View.GONE, home.findViewById(R.id.acceptAll).getVisibility());
    }

    @Test
    public void dismissRemovesTheNotificationHereAndOnTheServer() throws Exception {
        int sales = shared(a, "Sales", b);
        // The request is accepted on the server before sign-in, so the owner's edit leaves a
        // single update notice as the only row.
        as(b, "POST", "v1/metrics/accept/all", "");
        as(a, "POST", "v1/metrics/edit/" + sales, "name=Sales&type=1&inputType=1");
        signIn(b);
        openPanel();
        assertEquals(List.of("Metric Sales was updated."), rows());

        // For a non-request row, the accept button dismisses the row; it is checked locally at
        // once and on the server by polling.
        clickRow(0, R.id.acceptButton);
        assertTrue(rows().isEmpty());
        assertEquals(0, com.brinono.models.Notification.getAll().size());
        Screens.until(() -> server.as(b, "GET", "v1/notifications", "").contains("\"notifications\":[]"));
    }

    @Test
    public void pushWhileOpenUpdatesTheBoardAndThePanel() throws Exception {
        int sales = shared(a, "Sales", b);
        // The app user accepts Sales, then shares Costs with the other user, who accepts it. This
        // gives the other user something to unfollow later.
        as(b, "POST", "v1/metrics/accept/all", "");
        int mine = shared(b, "Costs", a);
        as(a, "POST", "v1/metrics/accept/all", "");
        signIn(b);
        // Signing in must start the push-receiving service.
        assertEquals(MessageReceivingService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Screens.until(() -> "10".equals(tile(sales)));
        openPanel();
        // The row count is taken here so each push can be checked as exactly one added row.
        int before = rows().size();

        as(a, "POST", "v1/metrics/" + sales + "/value", "metricsValue=42");
        deliver(b);
        Screens.until(() -> "42".equals(tile(sales)) && rows().size() == before + 1);
        // The newest notification is shown first, at row 0.
        assertEquals("Metric Sales was updated.", rows().get(0));

        // The id of the first share on the app user's own metric, which the other user's delete
        // must remove locally.
        int shareId = Metrics.getByCeoId(mine).getShares().get(0).getCeoId();
        as(a, "DELETE", "v1/share/delete/metrics/" + mine, "");
        deliver(b);
        Screens.until(() -> Share.getByCeoId(shareId) == null && rows().size() == before + 2);
        assertEquals("Adam stopped following your metric Costs.", rows().get(0));

        int note = com.brinono.models.Notification.getAll().get(0).getCeoId();
        // The notification is deleted on the server and the push delivered; no until is used, so
        // the test relies on the wait inside deliver.
        as(b, "DELETE", "v1/notifications/delete/" + note, "");
        deliver(b);
        assertFalse(rows().contains("Adam stopped following your metric Costs."));
        assertNull(com.brinono.models.Notification.getByCeoId(note));
    }

    @Test
    public void pushWhileClosedPostsANotificationThatOpensLogin() throws Exception {
        int sales = shared(a, "Sales", b);
        as(b, "POST", "v1/metrics/accept/all", "");
        // Home is taken all the way to destroyed, so the app is not running and the push must post
        // a system notification.
        signIn(b).pause().stop().destroy();
        assertFalse(BrinoNo.isRunning());

        as(a, "POST", "v1/metrics/" + sales + "/value", "metricsValue=42");
        deliver(b);
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Screens.until(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Metric Sales was updated.", shadowOf(posted.get(0)).getContentText().toString());
        // Tapping the posted notification opens Login, not Home.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Login.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void settingsSwitchesGateBothPushPaths() throws Exception {
        int sales = shared(a, "Sales", b);
        as(b, "POST", "v1/metrics/accept/all", "");
        ActivityController<Home> controller = signIn(b);
        Screens.until(() -> "10".equals(tile(sales)));
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("PUSH", false)
                .putBoolean("NOTIFICATION", false).commit();

        as(a, "POST", "v1/metrics/" + sales + "/value", "metricsValue=42");
        deliver(b);
        // deliver has already waited about a second, so a tile still at 10 means the open-app path
        // ignored the push.
        assertEquals("10", tile(sales));

        // Closing Home switches to the closed-app path, which must not post a system notification
        // either.
        controller.pause().stop().destroy();
        as(a, "POST", "v1/metrics/" + sales + "/value", "metricsValue=43");
        deliver(b);
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void acceptOverTheLimitShowsThePremiumAlert() throws Exception {
        shared(a, "Sales", b);
        signIn(b);
        // The limit is set to zero after sign-in, so the next accept is over the limit.
        server.setMaxMetrics(b, 0);
        openPanel();

        clickRow(0, R.id.acceptButton);
        Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.goPremium), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // After the alert is dismissed, the request row must still be there.
        assertEquals(1, rows().size());

        Screens.click(home, R.id.acceptAll);
        Screens.until(() -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.goPremium), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        // Accept all is refused the same way, and one request is still pending.
        assertEquals(1, com.brinono.models.Notification.getToAcceptCount());
    }

    @Test
    public void eachContentTypeHasItsText() throws Exception {
        int sales = shared(a, "Sales", b);
        as(b, "POST", "v1/metrics/accept/all", "");
        signIn(b);
        int adam = Metrics.getByCeoId(sales).getOwner().getCeoId();
        // Each pair is a content name and its expected text; the last name is unknown, so the
        // expected text is the name itself.
        String[][] cases = {
                {"metricUpdated", "Metric Sales was updated."},
                {"metricRemoved", "Metric Sales was removed."},
                {"metricNewValue", "Metric Sales was updated."},
                {"metricAccepted", "Adam accepted your metric Sales."},
                {"metricAccept", "Adam wants to share the metric Sales with you."},
                {"metricRejected", "Adam rejected your metric Sales."},
                {"metricEndFollow", "Adam stopped following your metric Sales."},
                {"shareStatusOn", "Sharing of Sales was turned on."},
                {"shareStatusOff", "Sharing of Sales was turned off."},
                {"premiumCreated", "Your premium account is now active."},
                {"publicSubscribed", "Adam subscribed to your public metric Sales."},
                {"publicStatusOn", "Metric Sales is now public."},
                {"publicStatusOff", "Metric Sales is no longer public."},
                {"somethingNew", "somethingNew"}};
        for (int i = 0; i < cases.length; i++) {
            // Each notification uses the metric's owner as both user and sender, and the shared
            // metric's id.
            JSONObject json = new JSONObject().put("id", 9000 + i).put("user", new JSONObject().put("id", adam))
                    .put("metrics", sales).put("sender", new JSONObject().put("id", adam))
                    .put("content", cases[i][0]).put("date", "2026-01-01 10:00:00").put("viewed", "0");
            com.brinono.models.Notification n = new com.brinono.models.Notification(json);
            // Known names must map to their table position plus one, and the unknown last name to
            // 0. For example, "metricAccept" at i = 4 gives content 5.
            assertEquals(cases[i][0], i + 1 == cases.length ? 0 : i + 1, n.getContent());
            // Html.fromHtml drops markup in the text, so only plain words are compared.
            assertEquals(cases[i][1], android.text.Html.fromHtml(NotificationController.getNotificationText(home, n)).toString());
        }
    }

    @Test
    public void anImportWithABadNotificationKeepsTheStoredOnesAndANullMetricIsNone() throws Exception {
        shared(a, "Sales", b);
        signIn(b);
        // After sign-in the one share request is stored.
        Screens.until(() -> com.brinono.models.Notification.getAll().size() == 1);
        JSONObject note = new JSONObject().put("id", 1);
        // A notification holding only an id makes importing return 2, and the stored request is
        // still the only one afterwards.
        assertEquals(2, Screens.importing(NotificationsTask::new, new JSONArray().put(note)));
        assertEquals("metricAccept", com.brinono.models.Notification.getAll().get(0).getBaseContent());

        // With user, a null metric, content, date and viewed filled in, the same import returns 1.
        // The premium notification is then the first stored one.
        note.put("user", new JSONObject().put("id", com.brinono.models.User.getLogged().getCeoId())).put("metrics", JSONObject.NULL)
                .put("content", "premiumCreated").put("date", "2025-01-01 10:00:00").put("viewed", "0");
        assertEquals(1, Screens.importing(NotificationsTask::new, new JSONArray().put(note)));
        assertEquals(com.brinono.models.Notification.CONTENT_PREMIUM, com.brinono.models.Notification.getAll().get(0).getContent());
    }
}
