/*
 * ActiveAndroid model of a metric tile, filled from the server's JSON and read by the UI for its
 * value, look, sharing and merge state. setFromJson copies the fields inside one try block,
 * turning JSON nulls into defaults. The owner, marker and public category are resolved from other
 * local tables by server id. Display values pass through three layers: getValue prefers the
 * time-based value, getEndValue maps types and blanks, and getRoundValue shortens large numbers.
 * Deletes are soft, and the list queries skip deleted and unaccepted rows. Saves and deletes
 * notify BrinoNo.metricsController and, for merged metrics, the merge's base metric.
 */
package com.brinono.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brinono.BrinoNo;
import com.brinono.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Metrics")
public class Metrics extends Model {
    /**
     * Server id; getByCeoId and Merge's base-metric link look metrics up by it.
     */
    @Column(name = "ceoId", unique = true)
    private int ceoId;

    @Column(name = "owner")
    private User owner;

    @Column(name = "name")
    private String name;

    @Column(name = "description")
    private String description;

    @Column(name = "type")
    private int type;

    @Column(name = "inputType")
    private int inputType;

    @Column(name = "value")
    private String value;

    @Column(name = "publicStatus")
    private int publicStatus;

    @Column(name = "social")
    private int social;

    @Column(name = "socialKey")
    private String socialKey;

    @Column(name = "socialLink")
    private String socialLink;

    @Column(name = "lastValueTime")
    private String lastValueTime;

    /**
     * Tile size: 2 picks the big label in getTextBySize, and any other value picks the small one.
     */
    @Column(name = "size")
    private int size;

    @Column(name = "marker", onDelete = Column.ForeignKeyAction.SET_NULL)
    private Marker marker;

    @Column(name = "emailLink")
    private String emailLink;

    @Column(name = "frequencyLink")
    private int frequencyLink;

    @Column(name = "backgroundColor")
    private String backgroundColor;

    @Column(name = "textColor")
    private String textColor;

    @Column(name = "sort")
    private int sort;

    @Column(name = "valueInTime")
    private String valueInTime;

    @Column(name = "shareStatus")
    private String shareStatus;

    @Column(name = "shareCount")
    private int shareCount;

    /**
     * getAll, getSharedUsers and getMetricsCount return only rows with accepted 1; canUpdate needs
     * it only to be non-zero.
     */
    @Column(name = "accepted")
    private int accepted;
    @Column(name = "apiKey")
    private String apiKey;

    /**
     * Soft-delete flag: 1 after deleteWithUpdate, otherwise 0. The list queries filter on deleted
     * = 0.
     */
    @Column(name = "deleted")
    private int deleted = 0;

    @Column(name = "baseValue")
    private double baseValue = 0;

    @Column(name = "watermarkType")
    private int watermarkType = 0;

    @Column(name = "publicCategory")
    private int publicCategory;

    @Column(name = "reverseReference")
    private int reverseReference;

    /**
     * Server id of the Merge this metric belongs to; 0 means none, and getMerge and isMerged rely
     * on that.
     */
    @Column(name = "mergeId")
    private int mergeId = 0;

    public Metrics() {
        super();
    }

    public Metrics(JSONObject jsonObject) {
        super();
        setFromJson(jsonObject);
    }

    public void setFromJson(JSONObject jsonObject)
    {
        // All reads share one try, so the first missing key or wrong type stops parsing and leaves
        // the later fields as they were. Keys read with get, such as "marker" or "baseValue", must
        // be present even when their value is null.
        try {
            this.ceoId = jsonObject.getInt("id");
            this.owner = User.getByCeoId(jsonObject.getInt("idOwner"));
            this.name = jsonObject.getString("name");
            this.description = jsonObject.getString("description");
            this.type = jsonObject.getInt("type");
            this.inputType = jsonObject.getInt("inputType");
            this.value = jsonObject.getString("value");
            this.backgroundColor = jsonObject.getString("backgroundColor");
            this.textColor = jsonObject.getString("textColor");
            this.size = jsonObject.getInt("size");
            // org.json's NULL object equals null, so this tells a JSON null from a marker id. A
            // null clears any earlier marker.
            if(!jsonObject.get("marker").equals(null)){
                this.marker = Marker.getByCeoId(jsonObject.getInt("marker"));
            } else {
                this.marker = null;
            }
            this.emailLink = jsonObject.getString("emailLink");
            this.frequencyLink = getInt(jsonObject, "frequencyLink");
            // sort is optional: a missing or null key keeps the earlier sort value instead of
            // resetting it.
            if(jsonObject.has("sort") && !jsonObject.get("sort").equals(null))
            {
                this.sort = jsonObject.getInt("sort");
            }
            this.valueInTime = jsonObject.getString("valueInTime");
            this.shareStatus = jsonObject.getString("shareStatus");
            this.publicStatus = getInt(jsonObject, "public");
            this.social = getInt(jsonObject, "isSocial");
            this.socialKey = jsonObject.getString("socialKey");
            this.socialLink = jsonObject.getString("socialLink");
            this.lastValueTime = jsonObject.getString("lastValueTime");
            this.shareCount = jsonObject.getInt("shareCount");
            // Checked through its text form, so a JSON null leaves accepted unchanged instead of
            // failing getInt.
            if(jsonObject.get("accepted") != null && !jsonObject.getString("accepted").equals("null"))
            {
                this.accepted = jsonObject.getInt("accepted");
            }
            if(jsonObject.has("apiKey")) {
                this.apiKey = jsonObject.getString("apiKey");
            }
            if(!jsonObject.get("baseValue").equals(null)) {
                this.baseValue = jsonObject.getDouble("baseValue");
            }
            if(!jsonObject.get("watermarkType").equals(null)) {
                this.watermarkType = jsonObject.getInt("watermarkType");
            }
            if(!jsonObject.get("publicCategory").equals(null)) {
                this.publicCategory = jsonObject.getInt("publicCategory");
            }
            if(!jsonObject.get("reverseReference").equals(null)) {
                this.reverseReference = jsonObject.getInt("reverseReference");
            }
            if(!jsonObject.get("mergeId").equals(null)) {
                this.mergeId = jsonObject.getInt("mergeId");
            }
            // deleted is reset to 0 when absent or null, so re-parsing an object that was
            // soft-deleted locally clears the flag unless the server sends 1.
            if(jsonObject.has("deleted") && !jsonObject.get("deleted").equals(null)) {
                this.deleted = jsonObject.getInt("deleted");
            } else {
                this.deleted = 0;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional integer read: returns 0 for a missing key or a JSON null, and throws only when the
     * value is present but not a number, which the caller's catch absorbs.
     */
    private int getInt(JSONObject jsonObject, String key) throws JSONException {
        if(jsonObject.has(key) && !jsonObject.get(key).equals(null)) {
            return jsonObject.getInt(key);
        }
        return 0;
    }

    public String getName(){
        return this.name;
    }

    public String getDescription(){
        // The text "null" stands for no description and is shown as empty.
        if(this.description.equals("null")) {
            return "";
        }
        return this.description;
    }

    public int getCeoId() {
        return ceoId;
    }

    public int getInputType() {
        return inputType;
    }

    public int getSize() {
        return size;
    }

    public int getSort() {
        return sort;
    }

    public int getType() {
        return type;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getEmailLink() {
        return emailLink;
    }

    public int getFrequencyLink() {
        return frequencyLink;
    }

    public String getTextColor() {
        return textColor;
    }

    public Marker getMarker() {
        return marker;
    }

    public String getValue() {
        // The time-based value wins whenever it is set to anything other than the text "null";
        // otherwise the plain value is returned.
        if(valueInTime != null && !valueInTime.equals("null"))
        {
            return valueInTime;
        }
        return value;
    }

    public int getWatermarkType() {
        return watermarkType;
    }

    // Shortens large numeric values to one decimal with a "k" or "m" suffix
    private String getRV() {
        double value;
        try {
            // Text that is not a number, such as a type-2 label, falls into the catch and comes
            // back unchanged, and so do values under 1000. For example, 1234567 gives 1.234567,
            // then round(12.34567)/10.0 = 1.2, so "1.2m"; 999999 gives 999.999, which rounds to
            // 1000.0, so "1000k".
            value = Double.parseDouble(getEndValue());
            if(value >= 1000000) {
                value = value/1000000;
                value = Math.round(value*10)/10.0;
                return checkModulo(value) + "m";
            } else if(value >= 1000) {
                value = value/1000;
                value = Math.round(value*10)/10.0;
                return checkModulo(value) + "k";
            }
        } catch (NumberFormatException e) {
            return getEndValue();
        }
        return getEndValue();
    }

    /**
     * Drops a trailing ".0": 2.0 has round 2 and 2.0 % 2 = 0, giving "2", while 1.2 % 1 = 0.2
     * gives "1.2". getRV passes only values of at least 1, so round is never 0.
     */
    private String checkModulo(double value) {
        long round = Math.round(value);
        if(value % round == 0) {
            return String.valueOf(round);
        }
        return String.valueOf(value);
    }

    public String getRoundValue() {
        String v = getRV();
        // An end value of "null", which parseDouble rejects, is shown as "0".
        if(v.equals("null")) {
            return "0";
        }
        return v;
    }

    public PublicCategory getPublicCategory() {
        // 0 means no category and skips the lookup.
        return publicCategory == 0 ? null : PublicCategory.getByCeoId(publicCategory);
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setShareStatus(String shareStatus) {
        this.shareStatus = shareStatus;
    }

    public static List<Metrics> getAll() {
        // Returns only accepted metrics that are not soft-deleted, in ascending sort order.
        return new Select().from(Metrics.class).where("accepted = 1 AND deleted = 0").orderBy("sort ASC").execute();
    }

    public static Metrics getByCeoId(int ceoId){
        return new Select().from(Metrics.class).where("ceoId = ?", ceoId).executeSingle();
    }

    public static List<User> getSharedUsers() {
        User loggedUser = User.getLogged();
        // groupBy owner returns one metric per owner, so each other owner appears once and the
        // logged user is left out. The logged user must exist, because its id is read.
        List<Metrics> ownersMetrics = new Select().from(Metrics.class).where("accepted = 1 AND deleted = 0").groupBy("owner").execute();
        List<User> owners = new ArrayList<User>();
        for (Metrics metrics: ownersMetrics) {
            if(metrics.getOwner().getCeoId() != loggedUser.getCeoId()) {
                owners.add(metrics.getOwner());
            }
        }
        return owners;
    }

    public static int getMetricsCount(){
        return new Select().from(Metrics.class).where("accepted = 1 AND deleted = 0").count();
    }

    /**
     * The row is written first. Only when a metrics controller exists are the tile, the merge's
     * base metric and the metric's shares refreshed; without one, this is just a save.
     */
    public void saveWithUpdate() {
        save();
        if(BrinoNo.metricsController != null)
        {
            BrinoNo.metricsController.update(this);
            Merge merge = getMerge();
            if(merge != null) {
                BrinoNo.metricsController.update(merge.getBaseMetric());
            }
            Share.updateAll(this);
        }
    }

    public void deleteWithUpdate() {
        // Soft delete: the row stays with deleted = 1, so getAll and the count stop returning it
        // while getByCeoId still finds it.
        setDeleted(1);
        save();
        Merge merge = getMerge();
        if(merge != null) {
            BrinoNo.metricsController.update(merge.getBaseMetric());
        }
        BrinoNo.metricsController.delete(this);
    }

    public int getTextBySize()
    {
        return getTextBySize(size);
    }

    public static int getTextBySize(int size)
    {
        return size == 2 ? R.string.metricsTileSizeBig : R.string.metricsTileSizeSmall;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public boolean isShared()
    {
        return shareStatus != null && shareStatus.equals("1");
    }

    public String getShareStatus()
    {
        return shareStatus;
    }

    public List<Share> getShares()
    {
        return getMany(Share.class, "metrics");
    }

    public String getSocialLink()
    {
        return socialLink;
    }

    public int getShareCount()
    {
        return shareCount;
    }

    public String getEndValue()
    {
        // Type 2 is shown as one of two fixed labels, the first when the value is "0". For other
        // types an empty value becomes "0".
        if(getType() == 2) {
            return getValue().equals("0") ? "wył" : "wł.";
        } else if(getType() == 2 || getType() == 3) {
            return getValue();
        } else if(getValue().equals("")){
            return "0";
        }
        return getValue();
    }

    public User getOwner() {
        return owner;
    }

    public void setAccepted(int accepted) {
        this.accepted = accepted;
    }
    public int getAccepted() {
        return accepted;
    }

    public String getApiKey() {
        return apiKey;
    }

    public int getPublicStatus() {
        return publicStatus;
    }

    public boolean isPublic() {
        return publicStatus == 1;
    }

    public boolean isFromPublic() {
        User user = User.getLogged();
        return isPublic() && owner.getCeoId() != user.getCeoId();
    }

    public boolean isMyOwn() {
        return owner.isLogged();
    }

    public int getSocial() {
        return social;
    }

    public String getSocialKey() {
        return socialKey;
    }

    public String getLastValueTime() {
        return lastValueTime.equals("null") ? "" : lastValueTime;
    }

    public Calendar getLastValueCalendar() {
        Calendar calendar = null;
        if(!lastValueTime.equals("null")) {
            calendar = Calendar.getInstance();
            // lastValueTime holds seconds, so it is multiplied by 1000 for Calendar's
            // milliseconds. The text "null" gives a null Calendar.
            calendar.setTimeInMillis(Long.parseLong(lastValueTime) * 1000);
        }
        return calendar;
    }

    public boolean isDeleted() {
        return deleted == 1;
    }

    public boolean canUpdate() {
        // Editable only when accepted and not soft-deleted, and when it is owned by the logged
        // user, shared, or public from another owner.
        return getAccepted() != 0 && (isMyOwn() || isShared() || isFromPublic()) && !isDeleted();
    }

    public boolean isValueInTime() {
        return type == 5;
    }

    public boolean isReference() {
        // A reference needs a numeric value that is not empty or "null" and type 1, 4 or 5. The
        // value checked may be the time-based one.
        return !getValue().equals("") && !getValue().equals("null") && BrinoNo.isNumeric(getValue()) && (type == 1 || type == 5 || type == 4);
    }

    public int getReverseReference() {
        return reverseReference;
    }

    public Merge getMerge() {
        // Queried afresh on each call by mergeId; the result is null when the metric is unmerged
        // or no such Merge is stored.
        return !isMerged() ? null : new Select().from(Merge.class).where("ceoId = ?", this.mergeId).executeSingle();
    }


    public boolean isMerged() {
        return this.mergeId != 0;
    }

    public boolean isBaseMerged() {
        Merge merge = getMerge();
        // True only for the metric that its merge names as base, compared by server id.
        return merge != null && merge.getBaseMetric() != null && isMerged() && merge.getBaseMetric().getCeoId() == this.ceoId;
    }

    public static List<Metrics> getByMerge(Merge merge) {
        return new Select().from(Metrics.class).where("mergeId = ?", merge.getCeoId()).execute();
    }

    public Metrics setMergeId(int mergeId) {
        // Only the field changes, so a save is still needed; returning this lets calls chain.
        this.mergeId = mergeId;
        return this;
    }
}
