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
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the host's part only. Starts the backend replacement on loopback and points
 * the app at it, opens the manifest's launcher activity in Robolectric, follows the activities it
 * starts, runs the main looper until replies come, prints the texts of the visible views and
 * writes a PNG of the screen under target/.
 *
 * Optional steps (-Dactions="a;b;..."), each done as a user would: click:ID, type:ID=TEXT, back,
 * wait:MS (ID is a view id name of R.id, or a text shown on the view or inside it; an open dialog
 * is searched first), drag:ID>ID (long-press, then move over the second view until it moves
 * there, and drop), hold:ID>ID (long-press, then hold still over the second view, and drop),
 * swipe:ID=DX,DY (a finger moved across the view by DX,DY pixels).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static Activity current;
    static final Deque<Activity> opened = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        backend.Backend server = backend.Backend.start(0).setSystemProperties();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        open(launch.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        String actions = System.getProperty("actions", "");
        int step = 0;
        for (String action : actions.split(";")) {
            if (action.isEmpty()) continue;
            act(action);
            show("step " + (++step) + " " + action);
        }
        show("screen");
        server.stop();
    }

    static void act(String action) throws Exception {
        String[] parts = action.split(":", 2);
        switch (parts[0]) {
            case "click": view(parts[1]).performClick(); break;
            case "type":
                String[] field = parts[1].split("=", 2);
                ((TextView) view(field[0])).setText(field[1]);
                break;
            case "back": current.onBackPressed(); break;
            case "wait": run(Long.parseLong(parts[1])); break;
            case "drag": case "hold":
                String[] ends = parts[1].split(">", 2);
                drag(view(ends[0]), view(ends[1]), parts[0].equals("hold"));
                break;
            case "swipe":
                String[] by = parts[1].split("=", 2)[1].split(",");
                swipe(view(parts[1].split("=", 2)[0]), Float.parseFloat(by[0]), Float.parseFloat(by[1]));
                break;
            default: throw new IllegalArgumentException(action);
        }
        run(1500);
    }

    static View view(String name) {
        int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
        android.app.Dialog dialog = dialog();
        View[] roots = {dialog != null ? dialog.getWindow().getDecorView() : null,
                current.getWindow().getDecorView()};
        for (View root : roots) {
            View view = root == null ? null : id != 0 ? root.findViewById(id) : withText(root, name);
            if (view != null) return view;
        }
        throw new IllegalArgumentException("no view " + name + " on " + current);
    }

    /** The newest dialog still open, or null. */
    static android.app.Dialog dialog() {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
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

    /** The window's drag events, as the system sends them after a long press on from. */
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

    static void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (current != null) opened.push(current);
        current = Robolectric.buildActivity(type, intent).setup().get();
        run(3000);
    }

    /** Runs the main looper for a while, following each activity the current one starts. */
    static void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A finished activity uncovers the one that started it.
            while (current.isFinishing() && !opened.isEmpty()) current = opened.pop();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                return;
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
        root.draw(canvas);
        if (dialog != null) {
            // The dialog's window over the screen, centred and dimmed behind as Android shows it.
            View top = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((w - top.getWidth()) / 2f, (h - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File file = new File("target/screen-" + title.replaceAll("[^A-Za-z0-9]+", "_") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + file.getAbsolutePath());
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
