/*
 * Removes a notification from the shown list, from local storage and from the server, in that
 * order.
 */
package com.brinono.click;

import android.app.Activity;
import android.view.View;

import com.activeandroid.query.Delete;
import com.brinono.API;
import com.brinono.BrinoNo;
import com.brinono.handlers.StatusHandler;
import com.brinono.models.Notification;

public class NotificationRemoveClick implements View.OnClickListener {

    Activity activity;
    Notification notification;

    public NotificationRemoveClick(Activity activity, Notification notification){
        this.activity = activity;
        this.notification = notification;

    }

    @Override
    public void onClick(View v) {

        BrinoNo.notificationController.removeNotification(notification);
        // Deletes every stored Notification with the same ceoId, not just this object.
        new Delete().from(Notification.class).where("ceoId = ?",notification.getCeoId()).execute();
        BrinoNo.notificationController.setBadgeValue();
        // The server is told last; the local removal does not wait for its reply, which goes to a
        // StatusHandler.
        API.removeNotification(notification,new StatusHandler(activity));
    }

}
