/*
 * Covers the public metrics screen and the templates screen reached from Home's toolbar.
 * openFromHome signs in a new user, adds one metric of the user's own so Home opens without the
 * first-run slides, taps a toolbar icon and returns the activity that starts. names and shown read
 * card titles, and card finds a card by name. publishZetas and withEtas have another user publish
 * metrics first. Tests search, filter by category, page by scrolling to the bottom, refresh, use
 * the backend's malform switch to fail a reply, and subscribe or add templates, checking cards and
 * stored Metrics. Sleeps and idles give replies from background threads time to reach the main
 * looper.
 */
package com.brinono;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.brinono.activities.Home;
import com.brinono.activities.Login;
import com.brinono.activities.MetricsTemplatesActivity;
import com.brinono.activities.Public;
import com.brinono.activities.PublicFirst;
import com.brinono.async.MetricsTemplateTask;
import com.brinono.click.LogoutClick;
import com.brinono.models.Metrics;
import com.brinono.models.MetricsTemplate;
import com.brinono.models.PublicCategory;
import com.handmark.pulltorefresh.library.PullAndLoadScrollView;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.brinono.SharingTest.dialog;
import static com.brinono.SharingTest.tap;
import static com.brinono.SharingTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32-J34: browsing public metrics, subscribing to them, adding templates. */
@RunWith(RobolectricTestRunner.class)
public class PublicTest {

    /** Signs in with one metric of one's own (no first-run slides) and opens a toolbar icon's screen. */
    static Activity openFromHome(String email, int icon) throws Exception {
        // This variant opens a new Login first; the other variant reuses one, such as the Login
        // left by a sign-out.
        return openFromHome(Screens.open(Login.class, new Intent()), email, icon);
    }

    static Activity openFromHome(Login start, String email, int icon) throws Exception {
        Login login = SharingTest.login(start, email);
        SharingTest.addMetric("Own");
        Home home = (Home) Screens.follow(login);
        // The icon is looked for until it exists, because the toolbar gets it after Home loads.
        Screens.until(() -> home.findViewById(icon) != null);
        Screens.click(home, icon);
        return Screens.follow(home);
    }

    /** The names on the cards of a list, once the list has its rows. */
    static List<String> names(Activity a, int list) throws Exception {
        ViewGroup cards = (ViewGroup) a.findViewById(list);
        // The list counts as loaded when it has cards and the loader is hidden. The 300 ms sleep
        // and idle that follow let late posts land before reading.
        Screens.until(() -> cards.getChildCount() > 0 && a.findViewById(R.id.brinonoLoader).getVisibility() != View.VISIBLE);
        Thread.sleep(300);
        Screens.idle();
        return shown(a, list);
    }

    static List<String> shown(Activity a, int list) {
        ViewGroup cards = (ViewGroup) a.findViewById(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++)
            names.add(SharingTest.texts(cards.getChildAt(i).findViewById(R.id.metricName)).replace("|", ""));
        return names;
    }

    static View card(Activity a, String name) {
        ViewGroup cards = (ViewGroup) a.findViewById(R.id.publicMetricsList);
        for (int i = 0; i < cards.getChildCount(); i++)
            if (SharingTest.texts(cards.getChildAt(i)).startsWith(name + "|")) return cards.getChildAt(i);
        throw new AssertionError("no card " + name);
    }

    /** Another user publishes four "Zeta" metrics in Weather and signs out; the Login it opens is returned. */
    static Login publishZetas() throws Exception {
        Login login = SharingTest.login(user("Pat"));
        // This consumes the Home start that sign-in asked for, so the follow at the end finds the
        // Login started by the sign-out.
        shadowOf(login).getNextStartedActivity();
        int weather = 0;
        // weather stays 0 if no category is named "Weather".
        for (PublicCategory c : PublicCategory.getAll()) if (c.getName().equals("Weather")) weather = c.getCeoId();
        int[] replies = {0};
        // Counts every reply; each metric sends two requests, one for status and one for category.
        Handler counted = new Handler() {
            @Override public void handleMessage(Message msg) {
                replies[0]++;
            }
        };
        for (int i = 1; i <= 4; i++) {
            Metrics m = SharingTest.addMetric("Zeta " + i);
            RequestParams rp = new RequestParams();
            rp.put("status", 1);
            API.setPublicStatus(m, rp, counted);
            API.setPublicCategory(m, weather, counted);
        }
        // Four metrics times two requests give 8 replies.
        Screens.until(() -> replies[0] == 8);
        new LogoutClick(login).onClick(null);
        // The sign-out asks for confirmation, and the confirm button completes it.
        dialog().findViewById(R.id.confirm_button).performClick();
        Screens.idle();
        return (Login) Screens.follow(login);
    }

    @Test
    public void browsesByPhraseCategoryAndPages() throws Exception {
        Public pub = (Public) openFromHome(publishZetas(), user("Vic"), R.id.publicMetrics);
        // The first visit to Public also starts PublicFirst.
        assertEquals(PublicFirst.class.getName(), shadowOf(pub).getNextStartedActivity().getComponent().getClassName());
        // The first page holds 10 cards, and scrolling to the bottom must load more.
        Screens.until(() -> shown(pub, R.id.publicMetricsList).size() == 10);
        PullAndLoadScrollView ptr = (PullAndLoadScrollView) pub.findViewById(R.id.ptrPublic);
        ptr.getRefreshableView().scrollTo(0, 100000);
        Screens.until(() -> ((ViewGroup) pub.findViewById(R.id.publicMetricsList)).getChildCount() > 10);

        Screens.click(pub, R.id.search_button);
        Screens.type(pub, R.id.search_src_text, "zeta");
        // The "zeta" search narrows the list to the four published metrics.
        Screens.until(() -> shown(pub, R.id.publicMetricsList).size() == 4);
        assertEquals(List.of("Zeta 1", "Zeta 2", "Zeta 3", "Zeta 4"), names(pub, R.id.publicMetricsList));

        Spinner categories = (Spinner) pub.findViewById(R.id.publicCategories);
        assertEquals("Top", categories.getSelectedItem());
        int weather = 0;
        while (!"Weather".equals(categories.getItemAtPosition(weather))) weather++;
        categories.setSelection(weather);
        Screens.until(() -> ((ViewGroup) pub.findViewById(R.id.publicMetricsList)).getChildCount() == 5);
        // The Weather category holds one more metric plus the four just published, so five cards.
        assertEquals(List.of("Warsaw temperature", "Zeta 1", "Zeta 2", "Zeta 3", "Zeta 4"), names(pub, R.id.publicMetricsList));

        ptr.setRefreshing();
        Screens.until(() -> ((ViewGroup) pub.findViewById(R.id.publicMetricsList)).getChildCount() == 10);
        // A refresh returns to the Top category and a single 10-card page.
        assertEquals("Top", categories.getSelectedItem());
    }

    /**
     * Another user publishes four metrics named "Eta N" (on their own device), with no category;
     * then a new user of that name opens Public from Home, and its first page is in.
     */
    static Public withEtas(String name) throws Exception {
        String email = user("Pat");
        for (int i = 1; i <= 4; i++) {
            // These metrics are added and made public through the backend directly, so this device
            // has not seen them.
            String added = Screens.server.as(email, "POST", "v3/metrics/add", "name=Eta " + i + "&type=1&inputType=1");
            int id = new org.json.JSONObject(added).getJSONObject("metrics").getInt("id");
            Screens.server.as(email, "POST", "v1/metrics/" + id + "/public", "status=1");
        }
        Public pub = (Public) openFromHome(user(name), R.id.publicMetrics);
        // Waits for the first page so callers start from a loaded list.
        names(pub, R.id.publicMetricsList);
        return pub;
    }

    /** Lets the backend answer what was just asked while the main looper is held, so the reply waits in its queue. */
    static void answered() throws Exception {
        // The first sleep lets the request leave, awaitIdle waits for the backend to answer, and
        // the second sleep lets the reply reach the queue.
        Thread.sleep(300);
        Screens.server.awaitIdle();
        Thread.sleep(300);
    }

    @Test
    public void rowThreadsEnd() throws Exception {
        Public pub = (Public) openFromHome(user("Lou"), R.id.publicMetrics);
        names(pub, R.id.publicMetricsList);
        // Passes once no live thread is running code of a class nested in Public, that is one
        // whose name starts with "Public$".
        Screens.until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(e -> e.getClassName().startsWith(Public.class.getName() + "$")));
    }

    @Test
    public void failedRepliesEndTheLoadingAndThePageIsAskedAgain() throws Exception {
        Public pub = withEtas("Ida");
        PullAndLoadScrollView ptr = (PullAndLoadScrollView) pub.findViewById(R.id.ptrPublic);
        // The next public list reply is malformed, so the scroll's page load fails.
        Screens.server.malform("v1/metrics/public");
        ptr.getRefreshableView().scrollTo(0, 100000);
        // The failure must hide the load-more indicator, or the list stays stuck loading.
        Screens.until(() -> pub.findViewById(R.id.publicLoadMore).getVisibility() != View.VISIBLE);
        ptr.getRefreshableView().scrollTo(0, 0);
        // Scrolling up and back down asks for the page again, and the test expects it to bring
        // more than 10 cards.
        ptr.getRefreshableView().scrollTo(0, 100000);
        Screens.until(() -> shown(pub, R.id.publicMetricsList).size() > 10);

        Screens.server.malform("v1/metrics/public");
        // A failed refresh must also end the refresh state and hide the loader.
        ptr.setRefreshing();
        Screens.until(() -> !ptr.isRefreshing() && pub.findViewById(R.id.brinonoLoader).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aNewFilterLoadsItsFirstPageBeforeMore() throws Exception {
        Public pub = withEtas("Max");
        PullAndLoadScrollView ptr = (PullAndLoadScrollView) pub.findViewById(R.id.ptrPublic);
        ptr.getRefreshableView().scrollTo(0, 100000);
        Screens.until(() -> shown(pub, R.id.publicMetricsList).size() > 10);
        ptr.setRefreshing();
        // After page two has loaded, a refresh must reset the list to its first page.
        Screens.until(() -> !ptr.isRefreshing());
        Screens.until(() -> shown(pub, R.id.publicMetricsList).size() >= 10);
        // Any late reply is given time to land; exactly 10 cards proves the refreshed first page
        // was not extended by it.
        answered();
        Screens.idle();
        assertEquals(10, shown(pub, R.id.publicMetricsList).size());
        // Scrolling to the bottom again must still load more, so paging works after the refresh.
        ptr.getRefreshableView().scrollTo(0, 100000);
        Screens.until(() -> shown(pub, R.id.publicMetricsList).size() > 10);
    }

    @Test
    public void repliesToAnEarlierFilterAreDropped() throws Exception {
        Public pub = withEtas("Kim");
        Screens.click(pub, R.id.search_button);
        ((PullAndLoadScrollView) pub.findViewById(R.id.ptrPublic)).getRefreshableView().scrollTo(0, 100000);
        answered();
        Screens.type(pub, R.id.search_src_text, "eta");
        answered();
        // The "open" search gets a malformed reply, so its list must stay empty; replies to the
        // earlier searches must not fill it.
        Screens.server.malform("v1/metrics/public");
        Screens.type(pub, R.id.search_src_text, "open");
        Screens.until(() -> pub.findViewById(R.id.brinonoLoader).getVisibility() != View.VISIBLE);
        Thread.sleep(300);
        Screens.idle();
        assertEquals(List.of(), shown(pub, R.id.publicMetricsList));
    }

    @Test
    public void subscribesToOneAndToSeveral() throws Exception {
        Public pub = (Public) openFromHome(user("Sue"), R.id.publicMetrics);
        assertTrue(names(pub, R.id.publicMetricsList).contains("Open issues"));
        tap(card(pub, "Open issues"));
        // Tapping a card opens a dialog whose name matches the card.
        assertEquals("Open issues", SharingTest.texts(dialog().findViewById(R.id.publicName)).replace("|", ""));
        dialog().findViewById(R.id.buttonSubscribe).performClick();
        // Subscribing stores the metric after the user's own one, making two.
        Screens.until(() -> Metrics.getAll().size() == 2);
        assertEquals("Open issues", Metrics.getAll().get(1).getName());
        // A subscribed metric leaves the public list.
        Screens.until(() -> !shown(pub, R.id.publicMetricsList).contains("Open issues"));

        // Long clicks select cards for saving several at once; a card left unselected is dimmed to
        // half alpha.
        card(pub, "Build status").performLongClick();
        card(pub, "Steps today").performLongClick();
        assertEquals(0.5f, card(pub, "Bitcoin price").getAlpha(), 0);
        Screens.idle();
        // Saving subscribes the selected cards in the order they were chosen.
        Screens.click(pub, R.id.publicSave);
        Screens.until(() -> Metrics.getAll().size() == 4);
        assertEquals(List.of("Own", "Open issues", "Build status", "Steps today"),
                Metrics.getAll().stream().map(Metrics::getName).toList());
        // After saving, the dimmed card is back at full alpha.
        assertEquals(1f, card(pub, "Bitcoin price").getAlpha(), 0);
    }

    @Test
    public void addsTemplatesByCategory() throws Exception {
        Activity templates = openFromHome(user("Tom"), R.id.metricsTemplates);
        assertEquals(MetricsTemplatesActivity.class, templates.getClass());
        // The templates list starts with 8 templates.
        assertEquals(8, names(templates, R.id.metricsTemplatesList).size());
        ((Spinner) templates.findViewById(R.id.metricsTemplatesCategories)).setSelection(2);
        Screens.idle();
        // Category position 2 holds three templates.
        assertEquals(List.of("Weight", "Coffees today", "Current goal"), names(templates, R.id.metricsTemplatesList));
        for (int i = 0; i < 2; i++) {
            tap(((ViewGroup) templates.findViewById(R.id.metricsTemplatesList)).getChildAt(i));
            dialog().findViewById(R.id.buttonSubscribe).performClick();
            // After i + 1 additions there are i + 2 metrics counting the user's own, and i + 1
            // toasts. For example, i = 1 gives 3 metrics and 2 toasts.
            int count = i + 2;
            Screens.until(() -> Metrics.getAll().size() == count && ShadowToast.shownToastCount() == count - 1);
            assertEquals(templates.getString(R.string.metrics_template_added), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(List.of("Own", "Weight", "Coffees today"), Metrics.getAll().stream().map(Metrics::getName).toList());

        ((PullAndLoadScrollView) templates.findViewById(R.id.ptrPublic)).setRefreshing();
        // A refresh shows all 8 templates again.
        Screens.until(() -> ((ViewGroup) templates.findViewById(R.id.metricsTemplatesList)).getChildCount() == 8);
    }

    @Test
    public void anImportWithATemplateMissingItsFieldsKeepsTheStoredTemplates() throws Exception {
        assertEquals(8, names(openFromHome(user("Tia"), R.id.metricsTemplates), R.id.metricsTemplatesList).size());
        JSONArray templates = new JSONArray().put(new JSONObject().put("id", 1).put("name", "Sales"));
        // A template with only an id and a name makes importing return 2, and the stored 8
        // templates are all kept.
        assertEquals(2, Screens.importing(MetricsTemplateTask::new, templates, new JSONArray()));
        assertEquals(8, MetricsTemplate.getAll().size());
    }
}
