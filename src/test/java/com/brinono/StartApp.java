package com.brinono;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the host's part only. Starts the backend replacement on loopback and points
 * the app at it, opens the manifest's launcher activity in Robolectric, follows the activities it
 * starts, runs the main looper until replies come, prints the texts of the visible views and
 * writes a PNG of the screen, an open dialog drawn over it, under target/.
 *
 * Optional steps (-Dactions="a;b;..."), each done as a user would: click:ID, type:ID=TEXT, back,
 * wait:MS (ID is a view id name of R.id, looked up in an open dialog first, then on the screen;
 * ID#N takes the N-th shown view of that id), tap:TEXT (taps the shown view with that text, as a
 * finger would: its clickable parent or its list row), pull:ID (drags the view down and lets go),
 * nav (the toolbar's navigation button). A screen that finishes gives way to the one below it;
 * the main looper's clock goes on with the real one, so delayed work runs as on a device.
 * Also: item:ID=POSITION (a row of a list) and
 * web:EMAIL: the page a WebView shows is sent the member's email as its form
 * would, and its redirect handed back to the WebView's client, as the web engine Robolectric lacks
 * would do.
 * Also: close (the user leaves the app: the activity is destroyed); launch (after close, the app's
 * icon is tapped again: the launcher activity opens anew with what the store keeps); as:EMAIL=METHOD PATH FORM (what
 * that user does on their own device, run by the backend, e.g. as:a@b.c=POST v1/metrics/7/value
 * metricsValue=5; EMAIL "-" for unsigned routes); push (GCM delivers the pushes queued for the
 * signed-in user: the receive broadcast of each); select:ID=TEXT picks an entry of a spinner;
 * done:ID presses the keyboard's Done in a field; pick answers the last request to another app
 * (the image picker) with an image made on the spot; malform:PATH has the backend cut its next
 * reply on that API path short. A finished activity hands its result back to the one below it.
 * The blob storage (Azurite) is started too, and the webhook's messages are printed at the end.
 * Also: drag:ID>ID (long-press, then move over the second view until it moves there, and drop),
 * hold:ID>ID (long-press, then hold still over the second view, and drop), swipe:ID=DX,DY (a finger
 * moved across the view by DX,DY pixels); an ID that names no view id is a text the view shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static Activity current;
    static org.robolectric.android.controller.ActivityController<? extends Activity> controller;
    static final java.util.Deque<org.robolectric.android.controller.ActivityController<? extends Activity>> below = new java.util.ArrayDeque<>();
    static backend.Backend server;
    static org.robolectric.shadows.ShadowActivity.IntentForResult currentStart, outside;
    static final java.util.Deque<org.robolectric.shadows.ShadowActivity.IntentForResult> starts = new java.util.ArrayDeque<>();

    @Test
    public void start() throws Exception {
        for (File old : new File("target").listFiles((dir, name) -> name.startsWith("screen-"))) old.delete();
        server = backend.Backend.start(0).setSystemProperties()
                .useStorage(BrinoNo.getSecret(RuntimeEnvironment.getApplication(), "azure.key"));
        // A device has an ANDROID_ID; Robolectric's has none until one is set.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "device-1");
        // As on a phone: the manifest's normal permissions are granted; Play services' ad id is absent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        launch();
        String actions = System.getProperty("actions", "");
        int step = 0;
        for (String action : actions.split(";")) {
            if (action.isEmpty()) continue;
            act(action);
            show("step " + (++step) + " " + action);
        }
        show("screen");
        for (String message : server.slackMessages()) System.out.println("webhook: " + message);
        server.stop();
    }

    /** Opens the manifest's launcher activity, as a tap on the app's icon does. */
    static void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        open(new org.robolectric.shadows.ShadowActivity.IntentForResult(launch.setClassName(info.activityInfo.packageName, info.activityInfo.name), -1, null));
    }

    static void act(String action) throws Exception {
        String[] parts = action.split(":", 2);
        switch (parts[0]) {
            case "click": view(parts[1]).performClick(); break;
            case "type":
                String[] field = parts[1].split("=", 2);
                ((TextView) view(field[0])).setText(field[1]);
                break;
            case "item":
                String[] row = parts[1].split("=", 2);
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view(row[0]);
                int position = Integer.parseInt(row[1]);
                list.performItemClick(list.getChildAt(position), position, position);
                break;
            case "web":
                android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) current.findViewById(android.R.id.content)).getChildAt(0);
                // web:EMAIL is the member signing in on the page's form.
                String url = shadowOf(web).getLastLoadedUrl() + (parts.length > 1 ? "&email=" + android.net.Uri.encode(parts[1]) : "");
                java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                page.setInstanceFollowRedirects(false);
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
                break;
            case "back": current.onBackPressed(); break;
            case "tap": tap(parts[1]); break;
            case "pull": pull(view(parts[1])); break;
            case "nav": navigation(current.getWindow().getDecorView()).performClick(); break;
            case "wait": run(Long.parseLong(parts[1])); break;
            case "close": controller.pause().stop().destroy(); break;
            case "launch":
                // The screens left below the closed one go with it; the store and the process stay.
                while (!below.isEmpty()) below.pop().destroy();
                starts.clear();
                controller = null;
                launch();
                break;
            case "as":
                String[] call = parts[1].split("=", 2), words = call[1].split(" ", 3);
                System.out.println("  reply: " + server.as(call[0], words[0], words[1], words.length > 2 ? words[2] : ""));
                break;
            case "push":
                String email = com.brinono.models.User.getLogged().getEmail();
                for (String payload : server.takePushes(email)) {
                    System.out.println("  push to " + email + ": " + payload);
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                            .addCategory("com.brinono").putExtra("message", payload));
                }
                run(3000);
                android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment
                        .getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                for (android.app.Notification n : shadowOf(manager).getAllNotifications()) {
                    System.out.println("  system notification: " + shadowOf(n).getContentTitle() + " | "
                            + shadowOf(n).getContentText() + " -> " + shadowOf(n.contentIntent).getSavedIntent().getComponent());
                }
                break;
            case "drag": case "hold":
                String[] ends = parts[1].split(">", 2);
                drag(view(ends[0]), view(ends[1]), parts[0].equals("hold"));
                break;
            case "swipe":
                String[] by = parts[1].split("=", 2)[1].split(",");
                swipe(view(parts[1].split("=", 2)[0]), Float.parseFloat(by[0]), Float.parseFloat(by[1]));
                break;
            case "done": ((TextView) view(parts[1])).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE); break;
            case "malform": server.malform(parts[1]); break;
            case "select":
                String[] choice = parts[1].split("=", 2);
                android.widget.AdapterView<?> spinner = (android.widget.AdapterView<?>) view(choice[0]);
                for (int i = 0; i < spinner.getCount(); i++) {
                    if (choice[1].equals(String.valueOf(spinner.getItemAtPosition(i)))) spinner.setSelection(i);
                }
                break;
            case "pick":
                Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(image);
                canvas.drawColor(android.graphics.Color.rgb(230, 120, 20));
                android.graphics.Paint paint = new android.graphics.Paint();
                paint.setColor(android.graphics.Color.WHITE);
                canvas.drawCircle(150, 120, 60, paint);
                File picked = new File(current.getCacheDir(), "picked.png");
                try (FileOutputStream out = new FileOutputStream(picked)) {
                    image.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                shadowOf(current).receiveResult(outside.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
                break;
            default: throw new IllegalArgumentException(action);
        }
        run(1500);
    }

    static View view(String name) {
        String[] nth = name.split("#", 2);
        int id = current.getResources().getIdentifier(nth[0], "id", current.getPackageName());
        if (id == 0) {
            android.app.Dialog open = dialog();
            View byText = open == null ? null : withText(open.getWindow().getDecorView(), name);
            byText = byText != null ? byText : withText(current.getWindow().getDecorView(), name);
            if (byText != null) return byText;
        }
        java.util.List<View> found = find(v -> v.getId() == id && (nth.length == 1 || v.isShown()));
        int n = nth.length == 1 ? 1 : Integer.parseInt(nth[1]);
        if (found.size() < n) throw new IllegalArgumentException("no view " + name + " on " + current);
        return found.get(n - 1);
    }

    /** The views that match, those of an open dialog first. */
    static java.util.List<View> find(java.util.function.Predicate<View> test) {
        java.util.List<View> found = new java.util.ArrayList<>();
        android.app.Dialog dialog = dialog();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), test, found);
        collect(current.getWindow().getDecorView(), test, found);
        return found;
    }

    /** The dialog open over the current screen, the last shown that is still open (one of a screen that has gone goes with it). */
    static android.app.Dialog dialog() {
        android.app.Dialog dialog = null;
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown.isShowing()) dialog = shown;
        }
        android.content.Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        return dialog != null && dialog.isShowing() && (!(owner instanceof Activity) || owner == current) ? dialog : null;
    }

    static void collect(View view, java.util.function.Predicate<View> test, java.util.List<View> found) {
        if (test.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), test, found);
        }
    }

    static void tap(String text) {
        java.util.List<View> found = find(v -> v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        if (found.isEmpty()) throw new IllegalArgumentException("no text " + text + " on " + current);
        View view = found.get(0);
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    static void pull(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, h = view.getHeight();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, x, 5 + h * i / 20, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, 5 + h / 2, 0));
    }

    static View navigation(View view) {
        if (view instanceof android.support.v7.widget.Toolbar) {
            android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) view;
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof android.widget.ImageButton && ((android.widget.ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) return child;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View nav = navigation(((ViewGroup) view).getChildAt(i));
                if (nav != null) return nav;
            }
        }
        if (view == current.getWindow().getDecorView()) throw new IllegalArgumentException("no navigation button on " + current);
        return null;
    }

    /** The visible view showing text, or the clickable view holding it. */
    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            View v = view;
            while (!v.isClickable() && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v.isClickable() || v.isLongClickable() ? v : view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    static void drag(View from, View to, boolean hold) throws Exception {
        from.performLongClick();
        to.requestRectangleOnScreen(new Rect(0, 0, to.getWidth(), to.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        float[] p = centre(to);
        dragEvent(to, DragEvent.ACTION_DRAG_STARTED, p[0], p[1]);
        for (int i = 0; i < (hold ? 3 : 32); i++) {
            if (hold && i == 2) Thread.sleep(600);
            dragEvent(to, DragEvent.ACTION_DRAG_LOCATION, p[0] + (hold ? (i == 0 ? 20 : 0) : i % 2 == 0 ? 15 : -15), p[1]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        float[] q = centre(to);
        dragEvent(to, DragEvent.ACTION_DROP, q[0], q[1]);
        dragEvent(to, DragEvent.ACTION_DRAG_ENDED, q[0], q[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void dragEvent(View in, int action, float x, float y) {
        in.getRootView().getViewRootImpl().dispatchDragEvent(
                DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void swipe(View view, float dx, float dy) {
        float[] p = centre(view);
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, p[0] + dx * i / 10, p[1] + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, p[0] + dx, p[1] + dy, 0));
    }

    static void open(org.robolectric.shadows.ShadowActivity.IntentForResult start) throws Exception {
        Intent intent = start.intent;
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        org.robolectric.android.controller.ActivityController<? extends Activity> under = controller;
        if (under != null) under.pause();
        controller = Robolectric.buildActivity(type, intent).setup();
        current = controller.get();
        if (under != null) {
            under.stop();
            if (under.get().isFinishing()) under.destroy(); else { below.push(under); starts.push(currentStart); }
        }
        currentStart = start;
        run(3000);
    }

    /** Runs the main looper for a while, following each activity the current one starts. */
    static void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(current).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                open(next);
                return;
            }
            if (next != null) outside = next;
            if (current.isFinishing() && !below.isEmpty()) {
                org.robolectric.android.controller.ActivityController<? extends Activity> done = controller;
                done.pause();
                controller = below.pop().restart().resume();
                current = controller.get();
                if (currentStart.requestCode >= 0) {
                    shadowOf(current).receiveResult(currentStart.intent, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                }
                currentStart = starts.pop();
                done.stop().destroy();
            }
            Thread.sleep(50);
        }
    }

    static void show(String title) throws Exception {
        View root = current.getWindow().getDecorView();
        System.out.println("=== " + title + ": " + current.getClass().getSimpleName());
        print(root);
        android.app.Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("  --- dialog");
            print(dialog.getWindow().getDecorView());
        }
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(root, canvas);
        if (dialog != null) {
            // The open dialog's window over the screen, centred and dimmed behind as a phone shows it.
            View top = dialog.getWindow().getDecorView();
            android.view.WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
            if ((attrs.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Math.round(attrs.dimAmount * 255) << 24);
            }
            canvas.translate((w - top.getWidth()) / 2f, (h - top.getHeight()) / 2f);
            draw(top, canvas);
        }
        File file = new File("target/screen-" + title.replaceAll("[^A-Za-z0-9]+", "_") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + file.getAbsolutePath());
    }

    /** Draws a window's view at this frame's time, as the display does, so an animation shows where it is now;
     *  a window no longer attached (a closed activity's) is drawn as it is. */
    static void draw(View root, Canvas canvas) {
        if (root.isAttachedToWindow()) org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"),
                "mDrawingTime", SystemClock.uptimeMillis());
        root.draw(canvas);
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? safeName(view) : "";
            System.out.println("  [" + view.getClass().getSimpleName() + id + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    static String safeName(View view) {
        try {
            return " " + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
