/*
 * Stores a public entry with its value, colours, subscriber count, owner, marker and category,
 * built from server JSON. The owner, marker and category are looked up among stored rows by server
 * id. Display text flows getRoundValue → getRV → getEndValue → getValue, where getValue prefers
 * valueInTime over value, type 2 becomes one of two fixed labels, and numbers of a thousand or
 * more get a "k" or "m" suffix. deleteWithUpdate removes the row and then passes the object to
 * BrinoNo.publicController.
 */
package com.brinono.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brinono.BrinoNo;

import java.util.List;

import org.json.JSONObject;

@Table(name = "Public")
public class PublicModel extends Model {

    @Column(name = "ceoId", unique = true)
    private int ceoId;

    @Column(name = "name")
    private String name;

    @Column(name = "type")
    private int type;

    @Column(name = "owner")
    private User owner;

    @Column(name = "description")
    private String description;

    /**
     * SET_NULL: deleting the referenced category, or the marker below, leaves this row's reference
     * null instead of deleting it.
     */
    @Column(name = "publicCategory", onDelete = Column.ForeignKeyAction.SET_NULL)
    private PublicCategory publicCategory;

    @Column(name = "marker", onDelete = Column.ForeignKeyAction.SET_NULL)
    private Marker marker;

    @Column(name = "subCount")
    private int subCount;

    /**
     * Stays 0 when the JSON value is null, because setFromJson then skips the assignment.
     */
    @Column(name = "watermarkType")
    private int watermarkType = 0;

    @Column(name = "reverseReference")
    private int reverseReference;

    @Column(name = "value")
    private String value;

    @Column(name = "backgroundColor")
    private String backgroundColor;

    @Column(name = "textColor")
    private String textColor;

    @Column(name = "valueInTime")
    private String valueInTime;

    @Column(name = "baseValue")
    private double baseValue;

    public PublicModel() {
        super();
    }

    public PublicModel(JSONObject object) {
        super();
        setFromJson(object);
    }

    /**
     * Fields are read in order. Any exception is printed and stops parsing, so later fields keep
     * their defaults. Optional fields are tested with get(...).equals(null): org.json's NULL
     * object equals null, so a JSON null skips the assignment, but a missing key still throws from
     * get.
     */
    public void setFromJson(JSONObject json) {
        try {
            this.ceoId = json.getInt("id");
            // The owner is null unless that user is already stored.
            this.owner = User.getByCeoId(json.getInt("idOwner"));
            this.name = json.getString("name");
            this.value = json.getString("value");
            this.type = json.getInt("type");
            this.backgroundColor = json.getString("backgroundColor");
            this.textColor = json.getString("textColor");
            if(!json.get("marker").equals(null))
                this.marker = Marker.getByCeoId(json.getInt("marker"));
            this.valueInTime = json.getString("valueInTime");
            this.subCount = json.getInt("subscriptionCount");
            this.description = json.getString("description");
            if(!json.get("baseValue").equals(null))
                this.baseValue = json.getDouble("baseValue");
            if(!json.get("watermarkType").equals(null))
                this.watermarkType = json.getInt("watermarkType");
            if(!json.get("reverseReference").equals(null))
                this.reverseReference = json.getInt("reverseReference");
            if(!json.get("publicCategory").equals(null))
                this.publicCategory = PublicCategory.getByCeoId(json.getInt("publicCategory"));
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    public int getCeoId() {
        return ceoId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public PublicCategory getPublicCategory() {
        return publicCategory;
    }

    public Marker getMarker() {
        return marker;
    }

    public String getValueInTime() {
        return valueInTime;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public String getValue() {
        // valueInTime wins unless it is null or the text "null"; for example, valueInTime "null"
        // with value "42" gives "42".
        if(valueInTime != null)
            return !valueInTime.equals("null") ? valueInTime : value;

        return value;
    }

    public String getDescription() {
        // The text "null" is shown as an empty description.
        return description.equals("null") ? "" : description;
    }

    public int getWatermarkType() {
        return watermarkType;
    }

    /**
     * Unlike MetricsTemplate, there is no type 3 branch, so every type except 2 turns an empty
     * value into "0".
     */
    public String getEndValue() {
        if(getType() == 2) return getValue().equals("0") ? "wył" : "wł.";
        return getValue().equals("") ? "0" : getValue();
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public static List<PublicModel> getAll() {
        return new Select()
                .from(PublicModel.class)
                .execute();
    }

    public static PublicModel getByCeoId(int id) {
        return new Select()
                .from(PublicModel.class)
                .where("ceoId = ?", id)
                .executeSingle();
    }

    public void deleteWithUpdate() {
        this.delete();
        BrinoNo.publicController.delete(this);
    }

    public int getSubCount() {
        return subCount;
    }

    /**
     * Integer division truncates: 999 gives "999", 1999 gives "1k", and 2500000 gives "2m",
     * because the second check overrides the first for millions.
     */
    public String getEndSubCount() {
        int count = subCount;
        String sur = "";
        if(subCount >= 1000) {
            count = subCount/1000;
            sur = "k";
        }

        if(subCount >= 1000000) {
            count = subCount/1000000;
            sur = "m";
        }

        return count+sur;
    }

    /**
     * The phrase is a bind argument, but % and _ inside it still act as LIKE wildcards. Both sides
     * are lower-cased, so the match ignores case.
     */
    public static List<PublicModel> getByPhrase(String phrase) {
        return new Select()
                .from(PublicModel.class)
                .where("LOWER(name) LIKE ?", "%"+phrase.toLowerCase()+"%")
                .execute();
    }

    public boolean isValueInTime() {
        return type == 5;
    }

    /**
     * True only for types 1, 4 or 5 with a value that is non-empty, not "null", and numeric by
     * BrinoNo.isNumeric; for example, type 4 with "17" gives true, and any type 2 value gives
     * false.
     */
    public boolean isReference() {
        return (!getValue().equals("") && !getValue().equals("null")) && BrinoNo.isNumeric(getValue()) && ((type == 1 || type == 5 || type == 4));
    }

    public int getReverseReference() {
        return reverseReference;
    }

    /**
     * Same rounding as MetricsTemplate: "3400" gives 3.4 and then "3.4k"; a type 2 label fails
     * parsing and is returned as it is.
     */
    private String getRV() {
        try {
            double value = Double.parseDouble(getEndValue());
            if(value >= 1000000) {
                double newVal = value/1000000;
                return checkModulo(Math.round(newVal*10)/10.0) + "m";
            } else if(value >= 1000) {
                double newVal = value/1000;
                return checkModulo(Math.round(newVal*10)/10.0) + "k";
            }
        } catch(NumberFormatException e) {
            return getEndValue();
        }

        return getEndValue();
    }

    /**
     * 5.0 gives "5" and 3.4 gives "3.4"; inputs are at least 1.0, so v is never zero.
     */
    private String checkModulo(double value) {
        long v = Math.round(value);
        return (value%v == 0) ? String.valueOf(v) : String.valueOf(value);
    }

    public String getRoundValue() {
        String value = getRV();
        // The text "null" from getRV is shown as "0".
        if(value.equals("null")) value = "0";
        return value;
    }
}
