package com.brinono;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;
import java.util.function.Function;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one backend replacement for the test run (the app reads its URL once), and the
 * steps a user takes on a screen.
 */
public class Screens {

    public static backend.Backend server;

    public static backend.Backend backend() throws Exception {
        if (server == null) {
            server = backend.Backend.start(0).setSystemProperties();
        }
        settle();
        return server;
    }

    static Object settled;

    /**
     * Once a test: replies to an earlier test's requests (and the requests they lead to) are let
     * through to that test's app, and the screens they start are dropped, before this test's own
     * screens open.
     */
    static void settle() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        if (server == null || settled == app) return;
        settled = app;
        try {
            for (int round = 0; round < 20; round++) {
                int before = server.requests();
                server.awaitIdle();
                Thread.sleep(150);
                try {
                    idle();
                } catch (RuntimeException stale) {
                    // A late reply for an app that is gone.
                }
                Thread.sleep(150);
                if (server.requests() == before) break;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
            // dropped
        }
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        settle();
        // A device has an ANDROID_ID; Robolectric's has none until one is set.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device-1");
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity the given one started, opened as Android would. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from, next != null);
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies come from the backend's threads). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** Runs an import task on the arrays as the replies do; gives the code it sends its handler. */
    static int importing(Function<Handler, AsyncTask<JSONArray, Void, Integer>> task, JSONArray... arrays) throws InterruptedException {
        int[] code = {0};
        task.apply(new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) { code[0] = msg.what; }
        }).execute(arrays);
        until(() -> code[0] != 0);
        return code[0];
    }

    public static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
