package com.brinono;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the host's part only. Starts the backend replacement on loopback and points
 * the app at it, opens the manifest's launcher activity in Robolectric, follows the activities it
 * starts, runs the main looper until replies come, prints the texts of the visible views and
 * writes a PNG of the screen under target/.
 *
 * Optional steps (-Dactions="a;b;..."), each done as a user would: click:ID, type:ID=TEXT, back,
 * wait:MS (ID is a view id name of R.id); tap:TEXT taps the shown text (its clickable view or list
 * item), nav the toolbar's navigation button (drawer, up), select:ID=TEXT picks an entry of a spinner, done:ID presses the keyboard's Done in a field, pick answers the last request to another
 * app (the image picker) with an image made on the spot, malform:PATH has the backend cut its next
 * reply on that API path short. A finished activity hands its result back to the one below it.
 * The blob storage (Azurite) is started too, and the webhook's messages are printed at the end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static Activity current;
    static IntentForResult currentStart, outside;
    static final Deque<Object[]> below = new ArrayDeque<>();
    static backend.Backend server;

    @Test
    public void start() throws Exception {
        server = backend.Backend.start(0).setSystemProperties()
                .useStorage(BrinoNo.getSecret(RuntimeEnvironment.getApplication(), "azure.key"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        open(new IntentForResult(launch.setClassName(info.activityInfo.packageName, info.activityInfo.name), -1, null));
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
            case "tap":
                if (!tap(current.getWindow().getDecorView(), parts[1])) throw new IllegalArgumentException("no text " + parts[1]);
                break;
            case "nav": navigation(current.getWindow().getDecorView()).performClick(); break;
            case "done": ((TextView) view(parts[1])).onEditorAction(EditorInfo.IME_ACTION_DONE); break;
            case "malform": server.malform(parts[1]); break;
            case "select":
                String[] choice = parts[1].split("=", 2);
                AdapterView<?> list = (AdapterView<?>) view(choice[0]);
                for (int i = 0; i < list.getCount(); i++) {
                    if (choice[1].equals(String.valueOf(list.getItemAtPosition(i)))) list.setSelection(i);
                }
                break;
            case "pick":
                Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(image);
                canvas.drawColor(Color.rgb(230, 120, 20));
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                canvas.drawCircle(150, 120, 60, paint);
                File file = new File(current.getCacheDir(), "picked.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    image.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                shadowOf(current).receiveResult(outside.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                break;
            default: throw new IllegalArgumentException(action);
        }
        run(1500);
    }

    static View view(String name) {
        int id = current.getResources().getIdentifier(name, "id", current.getPackageName());
        View view = current.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + name + " on " + current);
        return view;
    }

    /** The first shown view with this text: the view itself if clickable, else its clickable parent or list item. */
    static boolean tap(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tap(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        if (!(view instanceof TextView) || !text.equals(((TextView) view).getText().toString())) return false;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                return list.performItemClick(v, position, list.getItemIdAtPosition(position)) || true;
            }
            if (v.isClickable()) return v.performClick() || true;
        }
        throw new IllegalArgumentException("nothing to tap on " + text);
    }

    /** The navigation button (drawer or up) of the screen's toolbar. */
    static View navigation(View view) {
        if (view instanceof Toolbar) {
            for (int i = 0; i < ((Toolbar) view).getChildCount(); i++) {
                if (((Toolbar) view).getChildAt(i) instanceof ImageButton) return ((Toolbar) view).getChildAt(i);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = navigation(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static void open(IntentForResult start) throws Exception {
        Class<? extends Activity> type = Class.forName(start.intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (current != null) below.push(new Object[]{current, currentStart});
        current = Robolectric.buildActivity(type, start.intent).setup().get();
        currentStart = start;
        run(3000);
    }

    /** Back to the activity below the finished one, with the finished one's result if it was asked for. */
    static void back() throws Exception {
        Activity done = current;
        IntentForResult start = currentStart;
        Object[] previous = below.pop();
        current = (Activity) previous[0];
        currentStart = (IntentForResult) previous[1];
        if (start.requestCode >= 0) {
            shadowOf(current).receiveResult(start.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
    }

    /** Runs the main looper for a while, its clock in step, following each activity the current one starts. */
    static void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            IntentForResult next = shadowOf(current).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                open(next);
                return;
            }
            if (next != null) outside = next;
            if (current.isFinishing() && !below.isEmpty()) {
                back();
                continue;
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
