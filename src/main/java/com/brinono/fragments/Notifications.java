/*
 * Shows the notifications screen by handing its views to the shared
 * BrinoNo.notificationController, which owns the list state. onCreateView inflates the layout and
 * registers the layout, list view and accept view with the controller. onViewCreated then plays a
 * slide-down animation, loads every stored notification into the controller, builds the list and
 * runs the count check. Because the controller is static and shared, each new instance of this
 * fragment replaces the views the controller holds.
 */
package com.brinono.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brinono.BrinoNo;
import com.brinono.R;
import com.brinono.models.Notification;

import java.util.Collections;
import java.util.List;

public class Notifications extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notifications, container, false);

        BrinoNo.notificationController.setNotificationLayout((LinearLayout) view.findViewById(R.id.notificationLayout));
        // Assigned as a field directly, unlike the layout and accept view, which go through
        // setters.
        BrinoNo.notificationController.listView = (ListView) view.findViewById(R.id.notificationListView);
        BrinoNo.notificationController.setAcceptView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Animation slide = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        view.startAnimation(slide);
        // Must precede createListView, which builds from whatever the controller's notifications
        // list holds at that point.
        BrinoNo.notificationController.notifications = Notification.getAll();
        BrinoNo.notificationController.createListView();
        // The layout, list view, accept view and adapter are all assigned before checkCount runs
        // on the same root view.
        BrinoNo.notificationController.checkCount(view);
    }

    /**
     * Loads the ascending list on a new thread and reverses it, so the controller receives it in
     * descending order.
     */
    private void initView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this thread a message queue; Looper.loop below then blocks,
                // so the thread keeps running after the assignment.
                Looper.prepare();
                List<Notification> notifications = Notification.getAllAsc();
                Collections.reverse(notifications);
                BrinoNo.notificationController.notifications = notifications;
                Looper.loop();
            }
        }).start();

    }
}
