/*
 * Stores a notification about metrics, shares, public entries or premium, filled from server JSON
 * and linked to User and Metrics rows already saved. The content field holds a string code, which
 * getContent maps onto the CONTENT_ constants, returning 0 for any unknown code. The viewed field
 * is text; getViewCount counts rows where it is 0, and setAllViewed sets every row to 1 and
 * refreshes the badge. List queries sort by the date column, which is text, so order follows
 * string comparison.
 */
package com.brinono.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.brinono.BrinoNo;

import java.util.List;

import org.json.JSONObject;

@Table(name = "Notifications")
public class Notification extends Model {

    /**
     * The numeric values do not follow declaration order; for example, CONTENT_METRIC_ACCEPT is 5,
     * between ACCEPTED (4) and REJECTED (6), and getContent returns these values.
     */
    public static final int CONTENT_METRIC_ACCEPT = 5;

    public static final int CONTENT_METRIC_UPDATED = 1;
    public static final int CONTENT_METRIC_REMOVED = 2;
    public static final int CONTENT_METRIC_NEW_VALUE = 3;

    public static final int CONTENT_METRIC_ACCEPTED = 4;
    public static final int CONTENT_METRIC_REJECTED = 6;
    public static final int CONTENT_METRIC_END_FOLLOW = 7;

    public static final int CONTENT_SHARE_STATUS_ON = 8;
    public static final int CONTENT_SHARE_STATUS_OFF = 9;

    public static final int CONTENT_PREMIUM = 10;

    public static final int CONTENT_PUBLIC_SUBSCRIBED = 11;
    public static final int CONTENT_PUBLIC_STATUS_ON = 12;
    public static final int CONTENT_PUBLIC_STATUS_OFF = 13;

    @Column(name = "ceoId", unique = true)
    private int ceoId;

    /**
     * CASCADE: deleting the linked Metrics row also deletes this notification.
     */
    @Column(name = "metrics", onDelete = Column.ForeignKeyAction.CASCADE)
    private Metrics metrics;

    @Column(name = "content")
    private String content;

    @Column(name = "date")
    private String date;

    @Column(name = "user")
    private User user;

    @Column(name = "sender")
    private User sender;

    /**
     * Kept as text; getViewCount compares it with 0 in SQL, and setAllViewed writes 1.
     */
    @Column(name = "viewed")
    private String viewed;

    public Notification() {

    }

    public Notification(JSONObject jsonObject) {
        setFromJson(jsonObject);
    }

    /**
     * id, user.id, content, date and viewed are required, and a missing one throws, so no
     * half-filled row is saved. metrics and sender are optional, missing or null. user, metrics
     * and sender resolve only to rows already stored, and are otherwise null.
     */
    public void setFromJson(JSONObject json) {
        try {
            ceoId = json.getInt("id");
            user = User.getByCeoId(json.getJSONObject("user").getInt("id"));
            // isNull is true for both a missing key and a JSON null, so either case leaves metrics
            // null.
            if(!json.isNull("metrics"))
                metrics = Metrics.getByCeoId(json.getInt("metrics"));
            // Same rule for sender; a sender that is not stored yet also leaves the field null.
            if(!json.isNull("sender"))
                sender = User.getByCeoId(json.getJSONObject("sender").getInt("id"));

            content = json.getString("content");
            date = json.getString("date");
            viewed = json.getString("viewed");
        } catch(Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Notification getByCeoId(int id) {
        return new Select()
                .from(Notification.class)
                .where("ceoId = ?", id)
                .executeSingle();
    }

    /**
     * Newest first only when the stored date strings sort lexically in time order, as ISO-style
     * timestamps do.
     */
    public static List<Notification> getAll() {
        return new Select()
                .from(Notification.class)
                .orderBy("date DESC")
                .execute();
    }

    public static List<Notification> getAllAsc() {
        return new Select()
                .from(Notification.class)
                .orderBy("date ASC")
                .execute();
    }

    /**
     * Counts unviewed notifications in SQL without loading the rows.
     */
    public static int getViewCount() {
        return new Select()
                .from(Notification.class)
                .where("viewed = 0")
                .count();
    }

    public String getBaseContent() {
        return content;
    }

    /**
     * Compares exact strings; for example, "metricNewValue" gives 3, and any code not listed below
     * gives 0.
     */
    public int getContent() {

        if(content.equals("metricUpdated"))
            return CONTENT_METRIC_UPDATED;
        if(content.equals("metricRemoved"))
            return CONTENT_METRIC_REMOVED;
        if(content.equals("metricNewValue"))
            return CONTENT_METRIC_NEW_VALUE;

        if(content.equals("metricAccepted"))
            return CONTENT_METRIC_ACCEPTED;
        if(content.equals("metricAccept"))
            return CONTENT_METRIC_ACCEPT;
        if(content.equals("metricRejected"))
            return CONTENT_METRIC_REJECTED;
        if(content.equals("metricEndFollow"))
            return CONTENT_METRIC_END_FOLLOW;

        if(content.equals("shareStatusOn"))
            return CONTENT_SHARE_STATUS_ON;
        if(content.equals("shareStatusOff"))
            return CONTENT_SHARE_STATUS_OFF;

        if(content.equals("publicSubscribed"))
            return CONTENT_PUBLIC_SUBSCRIBED;
        if(content.equals("publicStatusOn"))
            return CONTENT_PUBLIC_STATUS_ON;
        if(content.equals("publicStatusOff"))
            return CONTENT_PUBLIC_STATUS_OFF;

        if(content.equals("premiumCreated"))
            return CONTENT_PREMIUM;

        return 0;
    }

    public String getContentString() {
        return content;
    }

    /**
     * Counts rows whose content is exactly "metricAccept". It loads every matching row just to
     * take the size.
     */
    public static int getToAcceptCount() {
        return new Select()
                .from(Notification.class)
                .where("content = 'metricAccept'")
                .execute()
                .size();
    }

    public int getCeoId() {
        return ceoId;
    }

    public Metrics getMetrics() {
        return metrics;
    }

    public User getSender() {
        return sender;
    }

    public User getUser() {
        return user;
    }

    /**
     * Changes only this object; the row keeps its old value until save() is called.
     */
    public void setViewed(String viewed) {
        this.viewed = viewed;
    }

    public String getViewed() {
        return viewed;
    }

    /**
     * Marks every stored notification as viewed in one update, then calls setBadgeValue.
     * BrinoNo.notificationController must be set before this runs.
     */
    public static void setAllViewed() {
        // Runs one SQL update without loading rows, so Notification objects already in memory keep
        // their old viewed value.
        new Update(Notification.class)
                .set("viewed = 1")
                .execute();

        BrinoNo.notificationController.setBadgeValue();
    }
}
