/*
 * Persists a metric template from server JSON and links it to a MetricsTemplateCategory through
 * that category's server id. Static lookups read stored rows by server id, by category row, or all
 * at once. Display text flows getRoundValue → getRV → getEndValue → getValue. Type 2 becomes one
 * of two fixed labels, chosen by whether the value is "0". Type 3 passes the raw value, other
 * types turn an empty value into "0", and numbers of a thousand or more are shortened with a "k"
 * or "m" suffix.
 */
package com.brinono.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONObject;

@Table(name = "MetricsTemplate")
public class MetricsTemplate extends Model {

    @Column(name = "name")
    private String name;

    /**
     * Server-side id, in a unique column, so each server id maps to a single stored row and
     * getByCeoId can use executeSingle.
     */
    @Column(name = "ceoId", unique = true)
    private int ceoId;

    @Column(name = "description")
    private String description;

    @Column(name = "type")
    private int type;

    @Column(name = "inputType")
    private int inputType;


    @Column(name = "backgroundColor")
    private String backgroundColor;

    @Column(name = "textColor")
    private String textColor;

    @Column(name = "size")
    private int size;

    @Column(name = "value")
    private String value;

    /**
     * Stored as a foreign key to the category row's local id, which is why getByCategory takes a
     * long row id rather than a server id.
     */
    @Column(name = "category")
    private MetricsTemplateCategory category;

    public MetricsTemplate() {
        super();
    }

    public MetricsTemplate(JSONObject object) {
        super();
        setFromJson(object);
    }

    /**
     * Fields are read in order, and any missing key or wrong type throws, so the caller saves no
     * half-filled template. inputType is never set here. category is looked up among stored rows,
     * so it is null unless the category was saved first.
     */
    public void setFromJson(JSONObject json) {
        try {
            this.ceoId = json.getInt("id");
            this.name = json.getString("name");
            this.description = json.getString("description");
            this.type = json.getInt("type");
            this.backgroundColor = json.getString("backgroundColor");
            this.textColor = json.getString("textColor");
            this.size = json.getInt("size");
            this.value = json.getString("value");
            this.category = MetricsTemplateCategory.getByCeoId(json.getInt("categoryId"));
        } catch(Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getName() {
        return name;
    }

    public int getCeoId() {
        return ceoId;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public int getInputType() {
        return inputType;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getSize() {
        return size;
    }

    public String getValue() {
        return value;
    }

    public MetricsTemplateCategory getCategory() {
        return category;
    }

    public static MetricsTemplate getByCeoId(int id) {
        return new Select()
                .from(MetricsTemplate.class)
                .where("ceoId = ?", id)
                .executeSingle();
    }

    public static List<MetricsTemplate> getAll() {
        return new Select()
                .from(MetricsTemplate.class)
                .execute();
    }

    /**
     * Pass the category's local row id (getId()), not its ceoId, because the category column holds
     * the row id.
     */
    public static List<MetricsTemplate> getByCategory(long category) {
        return new Select()
                .from(MetricsTemplate.class)
                .where("category = ?", category)
                .execute();
    }

    /**
     * Shortens numeric end values to one decimal. For example, "1250000" gives 1.25, then
     * round(12.5) = 13, then 1.3, so "1.3m". "2000" gives 2.0 and then "2k". "950" falls through
     * unchanged. A non-numeric value, such as a type 2 label or "null", throws
     * NumberFormatException and is returned as it is.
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
     * Drops a trailing ".0" from whole numbers: 2.0 gives v = 2 and 2.0 % 2 == 0, so "2"; 1.3
     * gives 1.3 % 1 = 0.3, so "1.3". Callers pass values of at least 1.0, so v is never zero.
     */
    private String checkModulo(double value) {
        long v = Math.round(value);
        return (value%v == 0) ? String.valueOf(v) : String.valueOf(value);
    }

    public String getRoundValue() {
        String value = getRV();
        // The literal text "null" is what getRV returns when the stored value is that text, and it
        // is shown as "0".
        if(value.equals("null")) value = "0";
        return value;
    }

    public String getEndValue() {
        // Type 2 returns first, so the type 2 test on the next line never matches; only type 3
        // reaches that return, and it gives the raw value even when empty.
        if(getType() == 2) return getValue().equals("0") ? "wył" : "wł.";
        if(getType() == 2 || getType() == 3) return getValue();

        // For every type except 2 and 3, an empty value is shown as "0".
        if(getValue().equals("")) return "0";

        return getValue();
    }
}
