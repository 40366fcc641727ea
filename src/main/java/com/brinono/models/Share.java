/*
 * Stores a sharing of a Metrics row with a User, plus a status, filled from server JSON. If the
 * user is not stored yet, setFromJson builds one from a second JSON object and saves it.
 * saveWithUpdate, updateAll and deleteWithUpdate pass shares to BrinoNo.shareController when it is
 * set, and skip it when it is null.
 */
package com.brinono.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brinono.BrinoNo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Share")
public class Share extends Model {

    @Column(name = "ceoId", unique = true)
    private int ceoId;

    /**
     * CASCADE: deleting the metric deletes its shares.
     */
    @Column(name = "metrics", onDelete = Column.ForeignKeyAction.CASCADE)
    private Metrics metrics;

    @Column(name = "user")
    private User user;

    @Column(name = "status")
    public int status;

    public Share() {
        super();
    }

    public Share(int ceoId, Metrics metrics, User user, int status) {
        super();
        this.ceoId = ceoId;
        this.metrics = metrics;
        this.user = user;
        this.status = status;
    }

    /**
     * A parse error is only printed, so the object can come back partly filled.
     */
    public Share(JSONObject json, JSONObject userJson) {
        super();

        try {
            setFromJson(json, userJson);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setFromJson(JSONObject json, JSONObject userJson) throws JSONException {

        this.ceoId = json.getInt("shareId");
        // metrics is null unless that metric is already stored.
        this.metrics = Metrics.getByCeoId(json.getInt("metricsId"));
        this.user = User.getByCeoId(json.getInt("userId"));
        if(this.user == null) {
            // Saved at once, so the user has a row id before this share stores it as a foreign
            // key.
            this.user = new User(userJson, false);
            this.user.save();
        }

        this.status = json.getInt("status");
    }

    public static Share getByCeoId(int id) {
        return new Select()
                .from(Share.class)
                .where("ceoId = ?", id)
                .executeSingle();
    }

    public static List<Share> getSharedUsers() {
        return new Select()
                .from(Share.class)
                .execute();

    }

    public void saveWithUpdate() {
        // Saved before the controller call, so the share already has a row id when update runs.
        this.save();

        if(BrinoNo.shareController != null) {
            BrinoNo.shareController.update(this);
        }
    }

    /**
     * Passes every share of the metric to the controller without saving any of them; nothing
     * happens when no controller is set.
     */
    public static void updateAll(Metrics metrics) {
        if(BrinoNo.shareController != null) {
            List<Share> shares = metrics.getShares();
            for(Share s : shares)
                BrinoNo.shareController.update(s);
        }
    }

    public void deleteWithUpdate() {
        if(BrinoNo.shareController != null) {
            // The controller receives the share before its row is deleted.
            BrinoNo.shareController.remove(this);
        }

        this.delete();
    }

    public int getCeoId() {
        return ceoId;
    }

    public Metrics getMetrics() {
        return metrics;
    }

    public User getUser() {
        return user;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
