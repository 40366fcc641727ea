/*
 * Stores a category for metric templates, filled from JSON id and name and found by its server id
 * in the unique ceoId column. MetricsTemplate.setFromJson resolves its categoryId through
 * getByCeoId, so a category must be saved before the templates that refer to it.
 */
package com.brinono.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONObject;

@Table(name = "MetricsTemplateCategory")
public class MetricsTemplateCategory extends Model {

    @Column(name = "name")
    private String name;

    @Column(name = "ceoId", unique = true)
    private int ceoId;

    public MetricsTemplateCategory() {
        super();
    }

    public MetricsTemplateCategory(JSONObject object) {
        super();
        setFromJson(object);
    }

    /**
     * A missing key or wrong type is only printed, not thrown. Fields read before the failure keep
     * their new values and the rest stay at their defaults (ceoId 0, name null), and the
     * constructor still returns the object.
     */
    public void setFromJson(JSONObject json) {
        try {
            this.ceoId = json.getInt("id");
            this.name = json.getString("name");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public int getCeoId() {
        return ceoId;
    }

    public static MetricsTemplateCategory getByCeoId(int id) {
        return new Select()
                .from(MetricsTemplateCategory.class)
                .where("ceoId = ?", id)
                .executeSingle();
    }

    public static List<MetricsTemplateCategory> getAll() {
        return new Select()
                .from(MetricsTemplateCategory.class)
                .execute();
    }


}
