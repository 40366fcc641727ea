/*
 * Robolectric tests that drive Home's metric board like a user would. Each test builds a board
 * with board(): it registers a fresh user through the Login screen, adds metrics through API, and
 * reloads Home. drag() then feeds drag events through the window's view root, either sweeping over
 * a target to sort or resting on it to merge. Results are read from visible tile names and values,
 * from the latest shown dialog, and again after a reload, which shows what the server kept.
 * until() is the only wait: it idles the main looper between polls.
 */
package com.brinono;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.brinono.activities.Home;
import com.brinono.activities.Login;
import com.brinono.async.MergeTask;
import com.brinono.elements.MetricsLayout;
import com.brinono.models.Merge;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 sort by drag and J19 merge, driven on Home's board through the app's drag listener. */
@RunWith(RobolectricTestRunner.class)
public class BoardMergeTest {

    /** Registers a fresh user, adds metrics "name=value[=type]" (number by default) through the API and reloads Home. */
    static Home board(String... metrics) throws Exception {
        Screens.backend();
        Login login = Screens.open(Login.class, new Intent());
        Screens.click(login, R.id.goToRegister);
        // nanoTime makes each email unique, so every call registers a new user whose board starts
        // empty.
        Screens.type(login, R.id.registerEmail, "m" + System.nanoTime() + "@example.com");
        Screens.type(login, R.id.registerPassword, "secret12");
        Screens.click(login, R.id.registerBtn);
        // Registration finishes asynchronously; this waits until Login has queued the next
        // activity before following it to Home.
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        Home home = (Home) Screens.follow(login);
        // A one-element array lets the anonymous Handler count replies; every message counts once,
        // whatever its code.
        final int[] done = {0};
        Handler added = new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) { done[0]++; }
        };
        // Metrics are added one by one, each waiting for its reply, so they reach the server in
        // argument order. For "Open=1=2" the name is Open, the value 1 and the type "2"; "Alpha=1"
        // has only two parts, so the type is "1".
        for (int i = 0; i < metrics.length; i++) {
            String m = metrics[i];
            RequestParams rp = new RequestParams();
            rp.put("name", m.split("=")[0]);
            rp.put("type", m.split("=").length > 2 ? m.split("=")[2] : "1");
            rp.put("inputType", "1");
            rp.put("size", "1");
            rp.put("value", m.split("=")[1]);
            API.addMetrics(added, rp);
            // n copies i + 1 because the lambda needs an effectively final value.
            int n = i + 1;
            until(() -> done[0] == n);
        }
        // Tiles added through the API appear on Home only after this reload.
        reload(home);
        return home;
    }

    static void reload(Home home) throws Exception {
        ((PullToRefreshScrollView) home.findViewById(R.id.ptrMetrics)).setRefreshing();
        until(() -> !((PullToRefreshScrollView) home.findViewById(R.id.ptrMetrics)).isRefreshing());
        Screens.idle();
    }

    static MetricsLayout tiles(Activity a) {
        return (MetricsLayout) a.findViewById(R.id.metricsFlowLayout);
    }

    /**
     * Only VISIBLE tiles are listed, so tiles hidden inside a merge never show up in the expected
     * lists.
     */
    static List<String> names(Activity a) {
        List<String> list = new ArrayList<>();
        MetricsLayout l = tiles(a);
        for (int i = 0; i < l.getChildCount(); i++) {
            if (l.getChildAt(i).getVisibility() == View.VISIBLE)
                list.add(((TextView) l.getChildAt(i).findViewById(R.id.metricName)).getText().toString());
        }
        return list;
    }

    /**
     * Unlike names, this also finds hidden tiles, which lets a test inspect a metric that sat
     * inside a merge.
     */
    static View tile(Activity a, String name) {
        MetricsLayout l = tiles(a);
        for (int i = 0; i < l.getChildCount(); i++) {
            if (((TextView) l.getChildAt(i).findViewById(R.id.metricName)).getText().toString().equals(name))
                return l.getChildAt(i);
        }
        throw new AssertionError("no tile " + name + " in " + names(a));
    }

    static void send(View root, int action, float[] at) {
        // Dispatching through the view root, as the system does, reaches the app's drag listener;
        // idling afterwards runs whatever the listener posts.
        root.getViewRootImpl().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(at[0]).setY(at[1]).build());
        Screens.idle();
    }

    static float[] centre(View v) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        // Centre in window coordinates; for example, a tile at (100, 40) sized 200 by 80 gives
        // (200, 80).
        return new float[]{loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f};
    }

    /** Long-press on from, then the system's drag events: moves over to (sort) or holds on it (merge), drop. */
    static void drag(Activity a, String from, String to, boolean hold) throws Exception {
        View root = a.getWindow().getDecorView(), target = tile(a, to);
        tile(a, from).performLongClick();
        float[] p = centre(target);
        send(root, DragEvent.ACTION_DRAG_STARTED, p);
        // The hold branch moves 20 px off and back, then sends the same point again 600 ms later,
        // so the pointer rests on the target. The sort branch wiggles ±15 px 32 times and never
        // rests.
        if (hold) {
            send(root, DragEvent.ACTION_DRAG_LOCATION, new float[]{p[0] + 20, p[1]});
            send(root, DragEvent.ACTION_DRAG_LOCATION, p);
            Thread.sleep(600);
            send(root, DragEvent.ACTION_DRAG_LOCATION, p);
        } else {
            for (int i = 0; i < 32; i++)
                send(root, DragEvent.ACTION_DRAG_LOCATION, new float[]{p[0] + (i % 2 == 0 ? 15 : -15), p[1]});
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // The drop point is read again because tiles may have moved while the drag passed over
        // them.
        send(root, DragEvent.ACTION_DROP, centre(target));
        send(root, DragEvent.ACTION_DRAG_ENDED, p);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void until(BooleanSupplier c) throws Exception {
        // Polls every 20 ms and fails with "timed out" after 60 s; the time check runs only while
        // the condition is still false.
        long end = System.currentTimeMillis() + 60000;
        while (!c.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Screens.idle();
            Thread.sleep(20);
        }
    }

    static Dialog dialog() {
        // The dialog shown most recently, so calling this right after a click finds the dialog
        // that click opened.
        return ShadowDialog.getLatestDialog();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Fills the open group dialog and saves it. */
    static void group(String name, int type) {
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.groupName)).setText(name);
        // type is the id of the group-type control in the open dialog, clicked before saving.
        d.findViewById(type).performClick();
        d.findViewById(R.id.groupSave).performClick();
    }

    @Test
    public void dragSortsTheBoardAndTheOrderSurvivesAReload() throws Exception {
        Home home = board("Alpha=1", "Beta=2", "Gamma=3");
        assertEquals(List.of("Alpha", "Beta", "Gamma"), names(home));
        // Passing over a tile before any reorder leaves the order as it is.
        View root = home.getWindow().getDecorView();
        tile(home, "Beta").performLongClick();
        send(root, DragEvent.ACTION_DRAG_STARTED, centre(tile(home, "Gamma")));
        send(root, DragEvent.ACTION_DRAG_LOCATION, centre(tile(home, "Gamma")));
        send(root, DragEvent.ACTION_DRAG_LOCATION, centre(tile(home, "Alpha")));
        send(root, DragEvent.ACTION_DRAG_ENDED, centre(tile(home, "Alpha")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("Alpha", "Beta", "Gamma"), names(home));
        // Sweeping Alpha over the last tile, Gamma, moves it to the end: Alpha, Beta, Gamma
        // becomes Beta, Gamma, Alpha.
        drag(home, "Alpha", "Gamma", false);
        assertEquals(List.of("Beta", "Gamma", "Alpha"), names(home));
        // Waits for a log under the "sort" tag before reloading, so the reload follows the sort
        // request.
        until(() -> !ShadowLog.getLogsForTag("sort").isEmpty());
        reload(home);
        assertEquals(List.of("Beta", "Gamma", "Alpha"), names(home));
        // Alpha is swept over Beta, now first, and returns to the front.
        drag(home, "Alpha", "Beta", false);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), names(home));
    }

    /** Holds Costs (4) on Sales (10) and saves the group dialog as the sum "Total". */
    static Home merged() throws Exception {
        Home home = board("Sales=10", "Costs=4");
        drag(home, "Costs", "Sales", true);
        group("Total", R.id.groupSum);
        // Both the single name and the value 14 (10 + 4) are awaited, since the tile may be
        // renamed before its value arrives.
        until(() -> names(home).equals(List.of("Total")) && text(tile(home, "Total"), R.id.metricValue).equals("14"));
        return home;
    }

    @Test
    public void holdingATileOnAnotherMergesThemAsASum() throws Exception {
        Home home = merged();
        // The merge tile shows how many members it has.
        assertEquals("2", text(tile(home, "Total"), R.id.mergedMetricsCount));
        reload(home);
        assertEquals(List.of("Total"), names(home));
        assertEquals("14", text(tile(home, "Total"), R.id.metricValue));
    }

    @Test
    public void aMergeIsEditedToAnAverageAndAMemberIsTakenOut() throws Exception {
        Home home = merged();
        // Clicking the merged tile opens a dialog that lists its two members.
        tile(home, "Total").performClick();
        Dialog merge = dialog();
        ViewGroup members = (ViewGroup) merge.findViewById(R.id.mergeMetricsList);
        assertEquals(2, members.getChildCount());
        merge.findViewById(R.id.mergeEdit).performClick();
        group("Average", R.id.groupAvg);
        until(() -> names(home).equals(List.of("Average")));
        // The average of 10 and 4 is 7; the merge dialog stays open and shows the new name.
        assertEquals("7", text(tile(home, "Average"), R.id.metricValue));
        assertEquals("Average", text(merge.getWindow().getDecorView(), R.id.mergeName));

        // Deleting the second member through its own dialog leaves no merge tile; both metrics are
        // visible again, and Sales keeps its own value 10.
        members.getChildAt(1).performClick();
        dialog().findViewById(R.id.metricsButtonDelete).performClick();
        until(() -> names(home).size() == 2);
        assertEquals(List.of("Sales", "Costs"), names(home));
        assertEquals("10", text(tile(home, "Sales"), R.id.metricValue));
        reload(home);
        assertEquals(List.of("Sales", "Costs"), names(home));
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void aFailedMergeLeavesTheFormOpenAndCancelBringsTheTileBack() throws Exception {
        Home home = board("Width=2", "Height=3");
        // With the merge-create path set by malform, saving the group fails. The form must still
        // be showing once the loader closes, and cancel brings Height back.
        Screens.server.malform("v3/metrics/merge/create");
        drag(home, "Height", "Width", true);
        Dialog form = dialog();
        group("Volume", R.id.groupMun);
        // Taken right after save, so it is the loader, not the form.
        Dialog loader = dialog();
        until(() -> !loader.isShowing());
        assertTrue(form.isShowing());
        form.findViewById(R.id.groupCancel).performClick();
        assertEquals(List.of("Width", "Height"), names(home));
    }

    @Test
    public void aTileDroppedOnAMergeJoinsItAndDeletingTheMergeBringsAllBack() throws Exception {
        Home home = board("Width=2", "Height=3", "Depth=4");
        drag(home, "Height", "Width", true);
        group("Volume", R.id.groupMun);
        // The type chosen by groupMun gives 6 for Width 2 and Height 3.
        until(() -> names(home).equals(List.of("Volume", "Depth")));
        assertEquals("6", text(tile(home, "Volume"), R.id.metricValue));

        // Resting Depth (4) on the existing merge adds it, giving 24 over three members.
        drag(home, "Depth", "Volume", true);
        until(() -> text(tile(home, "Volume"), R.id.metricValue).equals("24"));
        assertEquals(List.of("Volume"), names(home));
        assertEquals("3", text(tile(home, "Volume"), R.id.mergedMetricsCount));

        tile(home, "Volume").performClick();
        // Deleting the merge brings all three tiles back, and Width no longer shows the merged
        // marker.
        dialog().findViewById(R.id.mergeDelete).performClick();
        until(() -> names(home).size() == 3);
        assertEquals(View.GONE, tile(home, "Width").findViewById(R.id.mergedMetrics).getVisibility());
        reload(home);
        assertEquals(List.of("Width", "Height", "Depth"), names(home));
    }

    @Test
    public void aMergeBaseAndOtherTypesThanNumberOrValueInTimeAreNotMerged() throws Exception {
        // "Open=1=2" is added with type 2; One and Two are merged as the sum Both, which is 3.
        Home home = board("One=1", "Two=2", "Open=1=2");
        drag(home, "Two", "One", true);
        group("Both", R.id.groupSum);
        until(() -> names(home).equals(List.of("Both", "Open")));

        // A merge dragged onto a tile is refused with the is-base error, and a type-2 tile dragged
        // onto a merge with the wrong-type error. Neither changes the board.
        drag(home, "Both", "Open", true);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(home.getString(R.string.mergeErrorIsBase)));
        // The first error dialog is closed before the second drag.
        dialog().dismiss();
        drag(home, "Open", "Both", true);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(home.getString(R.string.merteErrorWrongType)));
        assertEquals(List.of("Both", "Open"), names(home));
        assertEquals("3", text(tile(home, "Both"), R.id.metricValue));
    }

    @Test
    public void anImportWithABadMergeKeepsTheStoredMerge() throws Exception {
        merged();
        // An import of one empty object through MergeTask yields 2, and the merge made by merged()
        // stays the only stored one.
        assertEquals(2, Screens.importing(MergeTask::new, new JSONArray().put(new JSONObject())));
        assertEquals(1, new Select().from(Merge.class).count());
    }
}
