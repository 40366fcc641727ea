/*
 * Stores a key/value setting with two extra text columns and looks it up by the unique ceoKey. The
 * four-argument constructor upserts: it updates the row with that key, or creates one, and saves
 * it.
 */
package com.brinono.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Settings")
public class Settings extends Model {

    @Column(name = "ceoKey", unique = true)
    private String key;

    @Column(name = "ceoValue")
    private String value;

    /**
     * Field and column names are crossed: field en is stored in column "pl", and field pl in
     * column "en".
     */
    @Column(name = "pl")
    private String en;

    @Column(name = "en")
    private String pl;

    public Settings () { super(); }

    /**
     * The row written is the looked-up or newly made object, not this instance, which keeps no
     * key, value or row id; read the saved setting back with getByKey.
     */
    public Settings(String key, String value, String pl, String en) {
        Settings object = Settings.getByKey(key);
        if(object == null) {
            object = new Settings();
            object.key = key;
        }

        object.value = value;
        object.pl = pl;
        object.en = en;
        object.save();
    }

    public Settings(JSONObject json) throws JSONException {

    }

    public static Settings getByKey(String key) {
        return new Select()
                .from(Settings.class)
                .where("ceoKey = ?", key)
                .executeSingle();
    }

    public String getValue() {
        return value;
    }
}
