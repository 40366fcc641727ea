package com.brinono;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the host's part only. Starts the backend replacement on loopback and points
 * the app at it, opens the manifest's launcher activity in Robolectric, follows the activities it
 * starts, runs the main looper until replies come, prints the texts of the visible views and
 * writes a PNG of the screen under target/.
 *
 * Optional steps (-Dactions="a;b;..."), each done as a user would: click:ID, type:ID=TEXT, back,
 * wait:MS (ID is a view id name of R.id, looked up in an open dialog first, then on the screen),
 * tap:TEXT (taps the shown view with that text as a finger would: its clickable parent or its list
 * row), select:ID=TEXT (picks that entry of a spinner), nav (the toolbar's navigation button). As
 * on a phone, a screen that opens another is paused and stopped, and one that finishes is
 * destroyed and gives way to the one below it, which is restarted and resumed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static Activity current;
    static org.robolectric.android.controller.ActivityController<? extends Activity> controller;
    static final java.util.Deque<org.robolectric.android.controller.ActivityController<? extends Activity>> below = new java.util.ArrayDeque<>();

    @Test
    public void start() throws Exception {
        backend.Backend server = backend.Backend.start(0).setSystemProperties();
        // As on a phone: the manifest's normal permissions are granted; Play services' ad id is absent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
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
            case "tap": tap(parts[1]); break;
            case "select": select(parts[1].split("=", 2)); break;
            case "nav": navigation(current.getWindow().getDecorView()).performClick(); break;
            case "wait": run(Long.parseLong(parts[1])); break;
            default: throw new IllegalArgumentException(action);
        }
        run(1500);
    }

    static View view(String name) {
        int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
        java.util.List<View> found = find(v -> v.getId() == id);
        if (found.isEmpty()) throw new IllegalArgumentException("no view " + name + " on " + current);
        return found.get(0);
    }

    /** The views that pass the test, those of an open dialog first. */
    static java.util.List<View> find(java.util.function.Predicate<View> test) {
        java.util.List<View> found = new java.util.ArrayList<>();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), test, found);
        collect(current.getWindow().getDecorView(), test, found);
        return found;
    }

    static void collect(View view, java.util.function.Predicate<View> test, java.util.List<View> found) {
        if (test.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), test, found);
        }
    }

    static void tap(String text) {
        java.util.function.Predicate<View> shows = v -> v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString());
        java.util.List<View> found = find(shows);
        if (found.isEmpty()) {
            // a list row out of sight: the list is scrolled to it first, as a finger would
            for (View v : find(v -> v.isShown() && v instanceof android.widget.AdapterView)) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
                for (int i = 0; i < list.getCount(); i++) {
                    if (text.equals(String.valueOf(list.getItemAtPosition(i)))) list.setSelection(i);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            found = find(shows);
        }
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

    static void select(String[] field) {
        android.widget.Spinner spinner = (android.widget.Spinner) view(field[0]);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (field[1].equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new IllegalArgumentException("no entry " + field[1] + " in " + field[0]);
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

    static void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (controller != null && !current.isFinishing()) below.push(controller.pause().stop());
        else if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(type, intent).setup();
        current = controller.get();
        run(3000);
    }

    /** Runs the main looper for a while, following each activity the current one starts. */
    static void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                return;
            }
            while (current.isFinishing() && !below.isEmpty()) {
                controller.pause().stop().destroy();
                controller = below.pop().restart().resume();
                current = controller.get();
            }
            Thread.sleep(50);
        }
    }

    static void show(String title) throws Exception {
        View root = current.getWindow().getDecorView();
        System.out.println("=== " + title + ": " + current.getClass().getSimpleName());
        print(root);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  --- dialog");
            print(dialog.getWindow().getDecorView());
        }
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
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
