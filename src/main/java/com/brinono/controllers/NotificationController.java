/*
 * Keeps an activity's notification views in step with a shared list of Notification objects. A
 * ListView shows the list through the inner NotificationsAdapter, and addAccept and addNormal
 * inflate standalone rows into a separate LinearLayout. Callers set the public notifications and
 * listView fields and call createListView before add or removal take effect;
 * setNotificationLayout, setMenuBadge and setAcceptView attach optional views, and several methods
 * skip work while those are null. Every adapter notify also runs checkCount, which toggles the
 * empty-list placeholder and the accept-all button. Row text and icons come from the
 * notification's content code.
 */
package com.brinono.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.brinono.R;
import com.brinono.click.AcceptAllMetricsClick;
import com.brinono.click.NotificationRemoveClick;
import com.brinono.click.metrics_dialog.AcceptClick;
import com.brinono.click.metrics_dialog.CancelClick;
import com.brinono.models.Notification;

import java.util.List;

public class NotificationController {
    /**
     * Backing list shared with the adapter, whose getCount and getView read this field directly;
     * it must be non-null before createListView.
     */
    public List<Notification> notifications;
    /**
     * Assigned by the caller; createListView does nothing while it is null.
     */
    public ListView listView;
    Activity activity;
    NotificationsAdapter adapter;
    /**
     * Container for rows built by addAccept and addNormal, separate from listView;
     * removeNotification(int) does nothing while it is null.
     */
    LinearLayout notificationLayout;
    TextView menuBadge;
    /**
     * The accept-all control, shown by checkAcceptAll only while notifications are waiting to be
     * accepted.
     */
    LinearLayout acceptView;

    public NotificationController(Activity activity) {
        this.activity = activity;
    }

    public void add(Notification notification) {
        add(notification, 0);
    }

    /**
     * The insert happens only after createListView has built the adapter; before that the
     * notification is silently dropped. The adapter's notifyDataSetChanged override also reruns
     * checkCount.
     */
    public void add(Notification notification, int position) {
        if(notifications != null) {
            if(adapter != null){
                // New notifications always go to the top of the list.
                notifications.add(0, notification);

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Counts rows in notificationLayout, not adapter rows, so setNotificationLayout must have been
     * called first.
     */
    public int childCount() {
        return notificationLayout.getChildCount();
    }

    public void setAcceptView(View view){
        // Looks for the acceptAll view inside the given view, so the caller passes the root that
        // contains it; it must be a LinearLayout.
        acceptView = (LinearLayout) view.findViewById(R.id.acceptAll);
    }

    public void addAccept(final Notification notification, final int position) {
        // Inflating with the parent but without attaching gives the row the parent's layout
        // params; attaching happens later on the UI thread.
        final LinearLayout notificationItem = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.notification_accept, notificationLayout, false);

        final TextView notificationText = (TextView) notificationItem.findViewById(R.id.notificationText);
        final LinearLayout iconBg = (LinearLayout) notificationItem.findViewById(R.id.iconBg);
        final FontAwesomeText awesomeText = (FontAwesomeText) notificationItem.findViewById(R.id.icon);

        // Needs a non-null sender and metrics; the string resource takes the sender name first and
        // the metric name second, and Html.fromHtml renders its markup.
        String content = String.format(activity.getText(R.string.notificationAccept).toString(), notification.getSender().getName(), notification.getMetrics().getName());

        notificationText.setText(Html.fromHtml(content));
        iconBg.setBackgroundColor(Color.parseColor(notification.getMetrics().getBackgroundColor()));
        awesomeText.setTextColor(Color.parseColor(notification.getMetrics().getTextColor()));

        // Storing ceoId in the row lets getNotificationViewById find this row later.
        setIdByView(notificationItem, notification.getCeoId());

        // ViewGroup.addView counts position from 0, and -1 appends at the end.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notificationLayout.addView(notificationItem, position);
            }
        });
    }

    public void addNormal(final Notification notification, final int position) {

        // A content code of 0 builds no row at all.
        if (notification.getContent() != 0) {
            final LinearLayout notificationItem = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.notification_item, notificationLayout, false);

            final TextView notificationText = (TextView) notificationItem.findViewById(R.id.notificationText);
            final LinearLayout iconBg = (LinearLayout) notificationItem.findViewById(R.id.iconBg);
            final FontAwesomeText removeBtn = (FontAwesomeText) notificationItem.findViewById(R.id.cancelButton);
            final FontAwesomeText awesomeText = (FontAwesomeText) notificationItem.findViewById(R.id.icon);

            notificationText.setText(Html.fromHtml(getNotificationText(notification)));

            awesomeText.setIcon(getNotificationIcon(notification));

            // Premium rows keep the layout's own icon colours; every other code needs non-null
            // metrics whose colour strings Color.parseColor accepts.
            if (notification.getContent() != Notification.CONTENT_PREMIUM) {
                awesomeText.setTextColor(Color.parseColor(notification.getMetrics().getTextColor()));
                iconBg.setBackgroundColor(Color.parseColor(notification.getMetrics().getBackgroundColor()));
            }

            setIdByView(notificationItem, notification.getCeoId());

            // The remove button gets a click handler bound to this notification.
            removeBtn.setOnClickListener(new NotificationRemoveClick(activity, notification));

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notificationLayout.addView(notificationItem, position);
                }
            });
        }
    }

    /**
     * Maps a content code to a Font Awesome icon name. END_FOLLOW and SHARE_STATUS_OFF share
     * fa-pause, the three public codes share fa-globe, and any unlisted code gets fa-bell.
     */
    private String getNotificationIcon(Notification notification) {

        String s;

        switch (notification.getContent()) {
            case Notification.CONTENT_METRIC_UPDATED:
                s = "fa-pencil";
                break;
            case Notification.CONTENT_METRIC_REMOVED:
                s = "fa-trash-o";
                break;
            case Notification.CONTENT_METRIC_NEW_VALUE:
                s = "fa-pencil-square-o";
                break;
            case Notification.CONTENT_METRIC_ACCEPTED:
                s = "fa-check";
                break;
            case Notification.CONTENT_METRIC_ACCEPT:
                s = "fa-sign-in";
                break;
            case Notification.CONTENT_METRIC_REJECTED:
                s = "fa-times";
                break;
            case Notification.CONTENT_METRIC_END_FOLLOW:
                s = "fa-pause";
                break;
            case Notification.CONTENT_SHARE_STATUS_ON:
                s = "fa-play";
                break;
            case Notification.CONTENT_SHARE_STATUS_OFF:
                s = "fa-pause";
                break;
            case Notification.CONTENT_PREMIUM:
                s = "fa-money";
                break;
            case Notification.CONTENT_PUBLIC_SUBSCRIBED:
                s = "fa-globe";
                break;
            case Notification.CONTENT_PUBLIC_STATUS_ON:
                s = "fa-globe";
                break;
            case Notification.CONTENT_PUBLIC_STATUS_OFF:
                s = "fa-globe";
                break;
            default:
                s = "fa-bell";
                break;
        }

        return s;
    }

    public String getNotificationText(Notification notification) {
        return getNotificationText(activity, notification);
    }

    /**
     * Static so it can be called with any Context. Each case fills a string resource with names;
     * for example, CONTENT_SHARE_STATUS_ON with a metric named Sales formats notificationShareOn
     * with "Sales". Every case except premium needs metrics: when metrics is null it breaks out of
     * the switch.
     */
    public static String getNotificationText(Context activity, Notification notification) {

        switch (notification.getContent()) {
            case Notification.CONTENT_METRIC_UPDATED:
                if (notification.getMetrics() != null)
                    return String.format(activity.getText(R.string.notificationUpdated).toString(), notification.getMetrics().getName());
                break;
            case Notification.CONTENT_METRIC_REMOVED:
                if (notification.getMetrics() != null) {
                    Log.i("metricsName", notification.getMetrics().getName());
                    return String.format(activity.getText(R.string.notificationDeleted).toString(), notification.getMetrics().getName());
                }
                break;
            case Notification.CONTENT_METRIC_NEW_VALUE:
                if (notification.getMetrics() != null)
                    return String.format(activity.getText(R.string.notificationUpdated).toString(), notification.getMetrics().getName());
                break;
            case Notification.CONTENT_METRIC_ACCEPTED:
                if (notification.getMetrics() != null)
                    return String.format(activity.getText(R.string.notificationAccepted).toString(), notification.getSender().getName(), notification.getMetrics().getName());
                break;
            case Notification.CONTENT_METRIC_ACCEPT:
                if (notification.getMetrics() != null)
                    return String.format(activity.getText(R.string.notificationAccept).toString(), notification.getSender().getName(), notification.getMetrics().getName());
                break;
            case Notification.CONTENT_METRIC_REJECTED:
                if (notification.getMetrics() != null)
                    return String.format(activity.getText(R.string.notificationCancel).toString(), notification.getSender().getName(), notification.getMetrics().getName());
                break;
            case Notification.CONTENT_METRIC_END_FOLLOW:
                if (notification.getMetrics() != null)
                    return String.format(activity.getText(R.string.notificationEndFollow).toString(), notification.getSender().getName(), notification.getMetrics().getName());
                break;
            case Notification.CONTENT_SHARE_STATUS_ON:
                if (notification.getMetrics() != null)
                    return String.format(activity.getText(R.string.notificationShareOn).toString(), notification.getMetrics().getName());
                break;
            case Notification.CONTENT_SHARE_STATUS_OFF:
                if (notification.getMetrics() != null)
                    return String.format(activity.getText(R.string.notificationShareOff).toString(), notification.getMetrics().getName());
                break;
            // The premium text uses no names, so it needs no metrics.
            case Notification.CONTENT_PREMIUM:
                return activity.getText(R.string.notificationPremium).toString();
            // This case takes the name from getUser, while the accept, accepted, rejected and
            // end-follow cases use getSender.
            case Notification.CONTENT_PUBLIC_SUBSCRIBED:
                if (notification.getMetrics() != null)
                    return String.format(activity.getText(R.string.notificationSubscribed).toString(), notification.getUser().getName(), notification.getMetrics().getName());
                break;
            case Notification.CONTENT_PUBLIC_STATUS_ON:
                if (notification.getMetrics() != null)
                    return String.format(activity.getText(R.string.notificationStatusOn).toString(), notification.getMetrics().getName());
                break;
            case Notification.CONTENT_PUBLIC_STATUS_OFF:
                if (notification.getMetrics() != null)
                    return String.format(activity.getText(R.string.notificationStatusOff).toString(), notification.getMetrics().getName());
                break;
        }
        // Reached for unlisted codes and whenever metrics was null; the raw content string is used
        // instead.
        return notification.getContentString();
    }

    public void setMenuBadge(TextView menuBadge) {
        this.menuBadge = menuBadge;
    }

    public void setNotificationLayout(LinearLayout notificationLayout) {
        this.notificationLayout = notificationLayout;
    }

    public void setBadgeValue() {
        setBadgeValue(Notification.getViewCount());
    }

    /**
     * A size of 1 or more shows that number; 0 or a negative size hides the badge. Nothing happens
     * until setMenuBadge has been called.
     */
    public void setBadgeValue(int size) {

        if (menuBadge != null) {
            if (size > 0) {
                menuBadge.setText(String.valueOf(size));
                menuBadge.setVisibility(View.VISIBLE);
            } else {
                menuBadge.setVisibility(View.GONE);
            }
        }

    }

    /**
     * ArrayAdapter.remove edits the same list object held in notifications, so getCount sees the
     * change. Each notify also runs checkCount, so the placeholder check can run more than once
     * per removal. Assumes createListView has run.
     */
    public void removeNotification(Notification notification) {
        adapter.remove(notification);
        adapter.notifyDataSetChanged();
        checkCount();
    }

    /**
     * The row removal is posted to the UI thread. checkCount is posted after it, so it runs
     * afterwards. It counts adapter rows.
     */
    public void removeNotification(final int id) {
        if (notificationLayout != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first notification with a matching ceoId is removed. The break also
                    // stops the for-each loop from continuing after the list was changed, which
                    // would throw ConcurrentModificationException.
                    for (Notification notification : notifications) {
                        if (notification.getCeoId() == id) {
                            removeNotification(notification);
                            break;
                        }
                    }
                }
            });
            checkCount();
        }

    }

    /**
     * Scans notificationLayout's children in order and returns the first whose stored id matches,
     * or null if none does or no layout is set. Each child must be a LinearLayout holding a
     * notificationId view.
     */
    public LinearLayout getNotificationViewById(int notifiId) {
        if (notificationLayout != null) {
            for (int i = 0; i < notificationLayout.getChildCount(); i++) {
                LinearLayout childAt = (LinearLayout) notificationLayout.getChildAt(i);
                int tagId = getIdByView(childAt);
                if (tagId == notifiId) {
                    return childAt;
                }
            }
        }
        return null;
    }

    // The notification id is stored as text in a view inside the item layout.
    public int getIdByView(View view) {
        TextView mId = (TextView) view.findViewById(R.id.notificationId);
        // Reverses setIdByView: an id of 42 is stored as "42" and parsed back to 42. Text that is
        // not an integer makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(mId.getText().toString());
    }

    public void setIdByView(View view, int id) {
        TextView nId = (TextView) view.findViewById(R.id.notificationId);
        nId.setText(String.valueOf(id));
    }

    /**
     * The check runs on the UI thread because it changes view visibility.
     */
    public void checkCount(final LinearLayout noNotificatons) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // With no placeholder or no adapter the whole check is skipped, including
                // checkAcceptAll.
                if (noNotificatons != null && adapter != null) {
                    if (adapter.getCount() == 0) {
                        noNotificatons.setVisibility(View.VISIBLE);
                    } else {
                        noNotificatons.setVisibility(View.GONE);
                    }
                    checkAcceptAll();
                }
            }
        });

    }

    public void checkCount(View view){
        // Finds the placeholder under a given root view, for layouts where it is not part of the
        // activity's own content.
        LinearLayout noNotificatons = (LinearLayout) view.findViewById(R.id.noNotificatons);
        checkCount(noNotificatons);
    }

    public void checkCount() {
        // Looks up the placeholder in the activity's content view; a null result makes checkCount
        // do nothing.
        final LinearLayout noNotificatons = (LinearLayout) activity.findViewById(R.id.noNotificatons);
        checkCount(noNotificatons);
    }

    public void checkAcceptAll() {

        if (acceptView != null) {
            // Uses Notification's static to-accept count, not the adapter's rows.
            if (Notification.getToAcceptCount() > 0) {
                acceptView.setVisibility(View.VISIBLE);
                // A fresh click handler is attached on every check while the control is visible.
                acceptView.setOnClickListener(new AcceptAllMetricsClick(activity));
            } else {
                acceptView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds the adapter over the same list object as notifications, so changes through the
     * adapter and through the field stay in step. Until this runs, add and the adapter-based
     * removals have no effect.
     */
    public void createListView() {
        if (listView != null) {
            adapter = new NotificationsAdapter(activity, R.layout.notification_item, notifications);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Draws both accept-request rows and normal rows from the notification_item layout. Because a
     * recycled view can be reused for either kind, each branch sets the text, icon, colours,
     * cancel-button visibility and both click listeners again.
     */
    private class NotificationsAdapter extends ArrayAdapter<Notification> {

        public NotificationsAdapter(Context context, int resourceId, List<Notification> objects) {
            super(context, resourceId, objects);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reads the outer list directly instead of calling getItem.
            Notification notification = notifications.get(position);

            // Only newly inflated rows get a ViewHolder; recycled views already carry one in their
            // tag.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.notification_item, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.text = (TextView) view.findViewById(R.id.notificationText);
                viewHolder.iconBg = (LinearLayout) view.findViewById(R.id.iconBg);
                viewHolder.cancelButton = (FontAwesomeText) view.findViewById(R.id.cancelButton);
                viewHolder.acceptButton = (FontAwesomeText) view.findViewById(R.id.acceptButton);
                viewHolder.icon = (FontAwesomeText) view.findViewById(R.id.icon);
                view.setTag(viewHolder);
            }

            // Only CONTENT_METRIC_ACCEPT gets the accept/cancel layout; every other code,
            // including unknown ones, uses the normal layout.
            switch (notification.getContent()) {
                case Notification.CONTENT_METRIC_ACCEPT:
                    view = getAcceptView(view, notification);
                    break;
                default:
                    view = getNormalView(view, notification);
                    break;
            }


            return view;
        }

        private View getNormalView(View view, Notification notification) {
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.text.setText(Html.fromHtml(getNotificationText(notification)));
            holder.icon.setIcon(getNotificationIcon(notification));

            // Normal rows hide the cancel button, and its listener is cleared below so a recycled
            // accept row loses its old handler.
            holder.cancelButton.setVisibility(View.GONE);

            if (notification.getContent() != Notification.CONTENT_PREMIUM && notification.getMetrics() != null) {
                holder.icon.setTextColor(Color.parseColor(notification.getMetrics().getTextColor()));
                holder.iconBg.setBackgroundColor(Color.parseColor(notification.getMetrics().getBackgroundColor()));
            } else {
                // Premium rows and rows without metrics get a white icon on a fully transparent
                // background, since "#00FFFFFF" has zero alpha.
                holder.icon.setTextColor(Color.parseColor("#FFFFFF"));
                holder.iconBg.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            }

            holder.cancelButton.setOnClickListener(null);
            // In a normal row the accept button acts as a remove button for this notification.
            holder.acceptButton.setOnClickListener(new NotificationRemoveClick(activity, notification));

            return view;
        }

        /**
         * Requires non-null sender and metrics, since neither is checked here.
         */
        private View getAcceptView(View view, Notification notification) {
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.text.setText(Html.fromHtml(getNotificationText(notification)));
            holder.icon.setIcon(getNotificationIcon(notification));

            // The text shown is the notificationAccept string filled with the sender and metric
            // names, the same wording addAccept uses.
            String content = String.format(activity.getText(R.string.notificationAccept).toString(), notification.getSender().getName(), notification.getMetrics().getName());
            holder.text.setText(Html.fromHtml(content));

            holder.icon.setTextColor(Color.parseColor(notification.getMetrics().getTextColor()));
            holder.iconBg.setBackgroundColor(Color.parseColor(notification.getMetrics().getBackgroundColor()));

            // The cancel button is shown only for accept requests; getNormalView hides it again
            // when the view is reused.
            holder.cancelButton.setVisibility(View.VISIBLE);

            // Accept and cancel each get a handler bound to this row's notification.
            holder.acceptButton.setOnClickListener(new AcceptClick(notification, activity));
            holder.cancelButton.setOnClickListener(new CancelClick(notification));

            return view;
        }

        /**
         * Runs checkCount after every change so the empty placeholder and the accept-all control
         * follow the list.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            checkCount();
        }

        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
            checkCount();
        }

        @Override
        public int getCount() {
            return notifications.size();
        }

        /**
         * Holds the child views found once per inflated row, so getView avoids repeating
         * findViewById on reuse.
         */
        private class ViewHolder {
            public TextView text;
            public LinearLayout iconBg;
            public FontAwesomeText icon;
            public FontAwesomeText cancelButton;
            public FontAwesomeText acceptButton;
        }
    }
}
