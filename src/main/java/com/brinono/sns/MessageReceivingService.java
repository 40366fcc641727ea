/*
 * Turns push payloads into local changes and system notifications. Each payload is a JSON string
 * under the "message" extra with an "action" field. saveToLog, used when the app is not running,
 * only fetches the referenced notification and posts it to the status bar, while sendToApp applies
 * the action directly to stored models and the app's controllers. createNotification builds a
 * status-bar entry that opens the Login activity, taking its id from a static counter.
 */
package com.brinono.sns;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.activeandroid.query.Delete;
import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.activities.Login;
import com.brinono.controllers.HomeController;
import com.brinono.controllers.NotificationController;
import com.brinono.models.Metrics;
import com.brinono.models.Notification;
import com.brinono.models.PublicModel;
import com.brinono.models.Share;
import com.brinono.models.User;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageReceivingService extends Service {

    private GoogleCloudMessaging gcm;
    /**
     * Shared by all calls and incremented before each use, so the first notification gets id 2 and
     * each later one a new id, which keeps earlier entries from being replaced. It restarts at 1
     * in a new process.
     */
    static int notificationId = 1;

    public MessageReceivingService() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        gcm = GoogleCloudMessaging.getInstance(getBaseContext());
        BrinoNo.amazonRegisterSNS(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }

    protected static void saveToLog(Bundle notifData, final Context context) {
        Log.i("saveToLog", "UUU COS JEST");
        try {
            JSONObject jsonObject = new JSONObject(notifData.getString("message"));
            String action = jsonObject.getString("action");

            // removeNotification payloads also carry notificationId but must not produce a
            // status-bar entry, so they are excluded here.
            if (jsonObject.has("notificationId") && !action.equals("removeNotification")) {
                int notificationId = jsonObject.getInt("notificationId");
                // The fetch is asynchronous: this Handler runs on the calling thread's Looper once
                // the reply arrives, and a null message object means nothing is shown.
                API.getNotification(notificationId, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Notification notification = (Notification) msg.obj;
                        if (notification != null) {
                            createNotification(context, context.getString(R.string.brinono), Html.fromHtml(NotificationController.getNotificationText(context, notification)));
                        }
                    }
                });
            }
            Log.i("RECIVER", jsonObject.toString());
        } catch (Exception e) {
            // A null bundle, or a payload without "message" or "action", ends here with only a
            // stack trace.
            e.printStackTrace();
        }
    }

    public static void sendToApp(Bundle notifData, Context context) {
        try {
            JSONObject jsonObject = new JSONObject(notifData.getString("message"));
            String action = jsonObject.getString("action");

            // The notification fetch and sound happen in addition to the action dispatch below, so
            // one payload can trigger both.
            if (jsonObject.has("notificationId") && !action.equals("removeNotification")) {
                int notificationId = jsonObject.getInt("notificationId");
                API.getNotification(notificationId);
                HomeController.playNotificationSound(context);
            }
            Log.i("RECIVER", jsonObject.toString());

            // metricsItem, publicCreate, createShare and setMetricsValue all refetch the metrics
            // item from the server instead of using payload data.
            if (action.equals("metricsItem")) {
                API.getMetricsItem(jsonObject.getInt("metricsId"));
            } else if (action.equals("avatarChanged")) {
                User user = User.getLogged();
                user.setAvatar(jsonObject.getString("avatar"));
                user.save();
                BrinoNo.homeController.setAvatar();
            } else if (action.equals("deleteMetrics")) {
                Metrics metrics = Metrics.getByCeoId(jsonObject.getInt("metricsId"));
                if (metrics != null) {
                    metrics.deleteWithUpdate();
                }
            } else if (action.equals("sortMetrics")) {
                JSONArray sort = new JSONArray(jsonObject.getString("sort"));
                // Walks the list backwards, moving each id to position 0, so the final order
                // matches the array: for [5, 7, 9], 9 moves first, then 7 goes ahead of it, then
                // 5, giving 5, 7, 9.
                for (int index = sort.length() - 1; index >= 0; index--) {
                    BrinoNo.metricsController.changePosition(sort.getInt(index), 0);
                }
            } else if (action.equals("userBackground")) {
                User user = User.getLogged();
                // The server sends the text "null" to clear the background, and it is stored as a
                // real null.
                if (jsonObject.getString("background").equals("null")) {
                    user.setBackground(null);
                } else {
                    user.setBackground(jsonObject.getString("background"));
                }
                user.save();
                BrinoNo.homeController.setBackground();
            } else if (action.equals("removeNotification")) {
                // Rows are deleted by server id before the badge update and the controller
                // removal.
                new Delete().from(Notification.class).where("ceoId = ?", jsonObject.getInt("notificationId")).execute();
                BrinoNo.notificationController.setBadgeValue();
                BrinoNo.notificationController.removeNotification(jsonObject.getInt("notificationId"));
            } else if (action.equals("publicCreate")) {
                API.getMetricsItem(jsonObject.getInt("metricsId"));
            } else if (action.equals("publicDelete")) {
                PublicModel publicModel = PublicModel.getByCeoId(jsonObject.getInt("id"));
                publicModel.deleteWithUpdate();
            } else if (action.equals("shareStatus")) {
                Metrics metrics = Metrics.getByCeoId(jsonObject.getInt("metricsId"));
                // For the owner, the status is kept on the Share row and arrives as a string
                // parsed to an integer. For anyone else, it sits on the Metrics itself and decides
                // whether the item is added to or removed from the metrics list.
                if (metrics.isMyOwn()) {
                    Share share = Share.getByCeoId(jsonObject.getInt("shareId"));
                    share.setStatus(Integer.valueOf(jsonObject.getString("status")));
                    share.save();
                    metrics.saveWithUpdate();
                } else {
                    metrics.setShareStatus(jsonObject.getString("status"));
                    metrics.save();
                    if (metrics.isShared()) {
                        BrinoNo.metricsController.add(metrics);
                    } else {
                        BrinoNo.metricsController.delete(metrics);
                    }
                }
            } else if (action.equals("createShare")) {
                API.getMetricsItem(jsonObject.getInt("metricsId"));
            } else if (action.equals("removeShare")) {
                Share share = Share.getByCeoId(jsonObject.getInt("shareId"));
                // The Metrics is read before the share is deleted, so the controller can still be
                // given the changed item.
                if (share != null) {
                    Metrics metrics = share.getMetrics();
                    share.deleteWithUpdate();
                    BrinoNo.metricsController.update(metrics);
                }
            } else if (action.equals("setMetricsValue")) {
                API.getMetricsItem(jsonObject.getInt("metricsId"));
            }
        } catch (Exception e) {
            // Any exception in any branch stops the rest of the handling for this payload and is
            // only printed.
            e.printStackTrace();
        }
    }

    public static void createNotification(Context context, String title, Spanned text) {
        notificationId++;
        Intent viewIntent = new Intent(context, Login.class);
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, viewIntent, 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(viewPendingIntent);
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);

        notificationManager.notify(notificationId, notificationBuilder.build());

        HomeController.playNotificationSound(context);
    }

    private static int getNotificationIcon() {
        boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // Lollipop and later get the silhouette icon, and earlier versions get the launcher icon.
        return isLollipop ? R.drawable.icon_silhouette : R.drawable.ic_launcher;
    }

    public static void publishNotification(Context context, Bundle notifData) {
    }

    private static String cutUserName(User user) {
        return cutUserName(user.getName());
    }

    private static String cutUserName(String name) {
        // Names longer than 14 characters keep their first 15 characters plus "...", so a
        // 20-character name becomes 18 characters long.
        if (name.length() > 14) {
            name = name.substring(0, 15) + "...";
        }
        return name;
    }
}
