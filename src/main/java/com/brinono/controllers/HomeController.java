/*
 * Builds the side navigation list, loads the logged user's avatar, and offers two static helpers:
 * one plays the notification sound and one requests a password change. The activity and drag
 * layout sit in static fields, so every instance and every static caller shares whichever values
 * were set last. navigationList needs both statics set first; without them it does nothing. The
 * list it builds is shown through a plain ArrayAdapter, and taps on it go to DragListClick, which
 * receives the same owners list and the drag layout.
 */
package com.brinono.controllers;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.click.DragListClick;
import com.brinono.draglayout.DragLayout;
import com.brinono.elements.RoundedImageView;
import com.brinono.models.Metrics;
import com.brinono.models.User;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeController {
    /**
     * Static and shared: each constructor call or setActivity call replaces it for every other
     * user of this class.
     */
    static Activity activity;
    /**
     * Stays null until setDragLayout is called, and navigationList stays inert until then.
     */
    static DragLayout dragLayout;

    public HomeController(Activity activity) {
        HomeController.activity = activity;
    }

    /* Set */
    public void setActivity(Activity activity) {
        HomeController.activity = activity;
    }

    /* Get */
    public static Activity getActivity() {
        return activity;
    }

    /* Set DragLayout */
    public static void setDragLayout(DragLayout dragLayout) {
        HomeController.dragLayout = dragLayout;
    }

    public void setBackground() {
    }

    public void setAvatar() {
        User loggedUser = User.getLogged();
        RoundedImageView bgView = (RoundedImageView) activity.findViewById(R.id.avatar);
        bgView.setRound(100);
        // The image is loaded asynchronously with the shared BrinoNo options; this throws if no
        // user is logged in, because loggedUser is dereferenced.
        ImageLoader.getInstance().displayImage(loggedUser.getAvatar(), bgView, BrinoNo.imageOptions);
    }

    /* Хедер меню */

    public void navigationList() {
        // Both statics are required; if either is null the list keeps its previous adapter.
        if (activity != null && dragLayout != null) {
            final ListView navigationList = (ListView) activity.findViewById(R.id.navigationList);
            // With two shared owners the rows are: all, mine, owner1, owner2, blank, premium,
            // supply, settings, logout, so owner rows occupy positions 2 to 1+n.
            List<String> array = new ArrayList<String>();
            array.add(activity.getText(R.string.allMetrics).toString());
            array.add(activity.getText(R.string.myMetrics).toString());

            //add metrics shared users
            final List<User> owners = Metrics.getSharedUsers();
            Log.i("useeeee", "" + owners.size());
            for (User owner : owners) {
                array.add(owner.getName());
            }

            // An empty row separates the owner entries from the fixed entries after them.
            array.add("");
            array.add(activity.getText(R.string.goPremium).toString());
            array.add(activity.getText(R.string.supplyCenter).toString());
            array.add(activity.getText(R.string.settings).toString());
            array.add(activity.getText(R.string.logout).toString());
            // Only the adapter and listener are set on the UI thread, so this method may be called
            // from a background thread once the data is ready.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navigationList.setAdapter(new ArrayAdapter<String>(activity, R.layout.navigation_item, array));
                    navigationList.setOnItemClickListener(new DragListClick(activity, owners, dragLayout));
                }
            });
        }
    }

    public static void playNotificationSound(Context context) {
        // Any failure is caught and printed rather than thrown, for example a null Ringtone when
        // no default notification sound exists.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the logged user's email to API.changePassword and shows the info dialog straight away,
     * without waiting for any response; a logged user is required.
     */
    public static void resetPassword(Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("email", (User.getLogged().getEmail()));
        API.changePassword(requestParams);
        SweetAlertDialog sweetAlert = new SweetAlertDialog(context);
        sweetAlert.setTitleText(context.getText(R.string.changingPassword).toString());
        sweetAlert.setContentText(context.getText(R.string.changingPasswordText).toString());
        sweetAlert.show();
    }
}
