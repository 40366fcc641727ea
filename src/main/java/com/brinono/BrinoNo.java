/*
 * Keeps app-wide state in static fields and offers helpers that any screen calls without an
 * instance. Fields start as null, 0 or empty, and hold a value only once something assigns them:
 * screenWidth after initScreenSize, and registrationID after amazonRegisterSNS's background call
 * returns. ActiveAndroid has to be initialised through initializeDB before any model is read or
 * saved. LinkedIn sign-in uses randomString for its request state and sha1 for the external key.
 * LoaderDialog keeps one loading dialog for the whole app, so init on one screen closes the dialog
 * that another screen opened.
 */
package com.brinono;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.activeandroid.ActiveAndroid;
import com.brinono.activities.Home;
import com.brinono.controllers.HomeController;
import com.brinono.controllers.LoginController;
import com.brinono.controllers.MetricsController;
import com.brinono.controllers.MetricsTemplatesController;
import com.brinono.controllers.NotificationController;
import com.brinono.controllers.PublicController;
import com.brinono.controllers.ShareController;
import com.brinono.external.GooglePlusConnection;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The app's shared state and helpers, used statically only: the controllers of the open screens,
 * the sign-in connection, the push registration id and the small tools the screens share.
 */
public class BrinoNo {

    public static final String PREFERENCES = "BrinoNoPreferences";
    /**
     * Sender id the push registration is made for.
     */
    private static final String SENDER_ID = "brinono";

    /**
     * Each controller field stays null until it is assigned from outside this class. Because the
     * fields are static, a value set by one screen is the value that every other screen reads.
     */
    public static MetricsController metricsController;
    public static NotificationController notificationController;
    public static HomeController homeController;
    public static ShareController shareController;
    public static PublicController publicController;
    public static MetricsTemplatesController metricsTemplateController;
    public static LoginController loginController;
    public static GooglePlusConnection googlePlusConnection;

    /**
     * Null until amazonRegisterSNS's background registration returns a token. A failed
     * registration leaves the earlier value in place.
     */
    public static String registrationID = null;
    public static String version = "";
    /**
     * Stays 0 until initScreenSize has run.
     */
    public static int screenWidth = 0;

    /**
     * Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
     * instead of ARGB_8888's 4 and has no alpha channel.
     */
    public static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Stays 0 until setMaxMetrics is called. maxMetricsAlert prints whatever value is held at the
     * time.
     */
    private static int maxMetrics = 0;
    private static int brinonoUser = 0;

    /**
     * ActiveAndroid must be initialised before any model query or save, such as User.getLogged().
     */
    public static void initializeDB(Context context) {
        ActiveAndroid.initialize(context);
    }

    /**
     * Reads the default display's pixel width at the moment of the call. A later rotation does not
     * update screenWidth unless this runs again.
     */
    public static void initScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    /**
     * Analytics are not sent anywhere: the screen and events are logged.
     */
    public static void sendAnalytics(Activity activity) {
        Log.i("analytics", activity.getClass().getSimpleName());
    }

    public static void sendAnalytics(Activity activity, String category, String action) {
        Log.i("analytics", category + ": " + action);
    }

    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static int getMaxMetrics() {
        return maxMetrics;
    }

    public static void setMaxMetrics(int max) {
        maxMetrics = max;
    }

    public static void setBrinoNoUser(int user) {
        brinonoUser = user;
    }

    /**
     * The count is formatted into the maxMetricsText resource. For example, after setMaxMetrics(5)
     * the warning shows 5.
     */
    public static void maxMetricsAlert(Activity activity) {
        new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(getString(activity, R.string.goPremium))
                .setContentText(activity.getString(R.string.maxMetricsText, maxMetrics))
                .show();
    }

    /**
     * Nothing is caught here, so if no app handles the URL's scheme, startActivity's
     * ActivityNotFoundException reaches the caller.
     */
    public static void openBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * Builds 32 characters, each drawn uniformly from the 62 letters and digits by
     * SecureRandom.nextInt(62). That gives about 32 × 5.95 ≈ 190 bits of randomness.
     */
    public static String randomString() {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    public static String sha1(String text) throws NoSuchAlgorithmException {
        // getBytes() uses the platform default charset, so the digest depends on how the text
        // encodes there.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff turns a signed byte into 0..255 before formatting. For example,
            // byte -1 becomes 255 and prints as "ff", so the 20-byte digest always yields 40
            // lowercase hex characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The named value from the app's own configuration, the manifest's meta-data.
     */
    public static String getSecret(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null in three cases: the manifest declares no meta-data, the name is absent,
            // or the package is not found.
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Gets the push registration token in the background and keeps it in registrationID, which
     * the next login sends as its token.
     */
    public static void amazonRegisterSNS(final Context context) {
        // register blocks on the network, so it runs in doInBackground. onPostExecute runs on the
        // main thread, so registrationID is written there.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token) {
                // A null token, from any exception, keeps the previous registrationID.
                if (token != null) {
                    registrationID = token;
                }
            }
        }.execute();
    }

    public static boolean isRunning() {
        return Home.active;
    }

    /**
     * Accepts anything Double.parseDouble accepts, including "1e3", " 42 " with its surrounding
     * whitespace, "NaN" and "Infinity". Null and "" return false.
     */
    public static boolean isNumeric(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Every view but a text field hides the keyboard when touched.
     */
    public static void setupUI(final Activity activity, View view) {
        // Text fields get no listener, so touching one still brings up the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // view still work.
                    return false;
                }
            });
        }
        // Walks the whole tree depth-first. Call it on the root after the layout is set; views
        // added later get no listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(activity, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Nothing happens when no view has focus, since there is no window token to hide the
        // keyboard from.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * How long ago the calendar's time was, e.g. "5 minutes ago"; empty without a time.
     */
    public static String getTimeDiff(Context context, Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        // With MINUTE_IN_MILLIS as the minimum resolution, spans are reported in minutes or larger
        // units, never seconds. A time in the future reads as "in …".
        return DateUtils.getRelativeTimeSpanString(calendar.getTimeInMillis(),
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Epoch seconds as a date and time; null for an empty or non-numeric value.
     */
    public static String getDateFromTimestamp(String timestamp) {
        if (timestamp == null || !isNumeric(timestamp)) {
            return null;
        }
        // Seconds are scaled to milliseconds before the cast, so fractions survive. For example,
        // "1.5" becomes 1500 ms.
        Date date = new Date((long) (Double.parseDouble(timestamp) * 1000));
        // Uses the device's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * Times the steps of a screen's start: split marks a step, deploy logs them and starts over.
     */
    public static class Timer {
        /**
         * Every split is measured from this start, so values add up. Marks at 100 ms and 250 ms
         * print "a: 100 ms" and "b: 250 ms", not the length of each step.
         */
        private long start = System.currentTimeMillis();
        private final List<String> splits = new ArrayList<String>();

        public void split(String label) {
            splits.add(label + ": " + (System.currentTimeMillis() - start) + " ms");
        }

        public void deploy() {
            for (String split : splits) {
                Log.i("Timer", split);
            }
            // Clearing and resetting start makes the next round measure from the time of deploy.
            splits.clear();
            start = System.currentTimeMillis();
        }
    }

    /**
     * One loading dialog at a time, with a title, shown while a request runs.
     */
    public static class LoaderDialog {
        /**
         * A single static dialog shared by every screen. Dismissing it from any screen closes
         * whichever one is showing.
         */
        private static SweetAlertDialog dialog;

        public static void init(Activity activity, int title) {
            // Closes any earlier dialog first, so at most one loading dialog exists.
            dismiss();
            dialog = new SweetAlertDialog(activity);
            dialog.show();
            dialog.setContentView(R.layout.alert_loading);
            ((TextView) dialog.findViewById(R.id.title_text)).setText(title);
        }

        public static void dismiss() {
            // Nulling the field makes a second dismiss() a no-op.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
