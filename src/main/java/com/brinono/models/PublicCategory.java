/*
 * Stores a category for public entries, filled from JSON id and name and found by its server id in
 * the unique ceoId column. PublicModel.setFromJson resolves its publicCategory through getByCeoId,
 * so categories need saving first.
 */
package com.brinono.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONObject;

@Table(name = "PublicCategory")
public class PublicCategory extends Model {

    @Column(name = "name")
    private String name;

    @Column(name = "ceoId", unique = true)
    private int ceoId;

    public PublicCategory() {
        super();
    }

    public PublicCategory(JSONObject object) {
        super();
        setFromJson(object);
    }

    /**
     * Errors are printed, not thrown; a failed parse leaves ceoId 0 or name null, and the
     * constructor still returns the object.
     */
    public void setFromJson(JSONObject json) {
        try {
            ceoId = json.getInt("id");
            name = json.getString("name");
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

    public static PublicCategory getByCeoId(int id) {
        return new Select()
                .from(PublicCategory.class)
                .where("ceoId = ?", id)
                .executeSingle();
    }

    /**
     * getMany matches PublicModel rows whose publicCategory column holds this row's local id, so
     * an unsaved category finds none.
     */
    public List<PublicModel> getPublics() {
        return getMany(PublicModel.class, "publicCategory");
    }

    public static List<PublicCategory> getAll() {
        return new Select()
                .from(PublicCategory.class)
                .execute();
    }
}
