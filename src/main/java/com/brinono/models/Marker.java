/*
 * ActiveAndroid table "Marker" holding markers that each have a server id and a text value, both
 * unique columns. A marker is filled from a JSON object with "id" and "value" and read back by
 * server id; Metrics uses that lookup to fill its marker column.
 */
package com.brinono.models;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONObject;

@Table(name = "Marker")
public class Marker extends Model {
    @Column(name = "ceoId", unique = true)
    private int ceoId;

    @Column(name = "value", unique = true)
    private String value;

    public Marker(){
        super();
    }

    public Marker(JSONObject jsonObject) {
        super();
        // Logs the whole incoming JSON under the "markers" tag before parsing it.
        Log.i("markers", jsonObject.toString());
        setFromJson(jsonObject);
    }

    public void setFromJson(JSONObject jsonObject)
    {
        // A missing or non-integer "id" aborts parsing before "value" is read, leaving both fields
        // at their defaults, 0 and null.
        try {
            this.ceoId = jsonObject.getInt("id");
            this.value = jsonObject.getString("value");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public int getCeoId() {
        return ceoId;
    }

    public String getValue() {
        return value;
    }

    public static List<Marker> getAll(){
        return new Select().from(Marker.class).execute();
    }

    public static Marker getByCeoId(int ceoId){
        // Matches on the server id, not on the table's own row id.
        return new Select().from(Marker.class).where("ceoId = ?", ceoId).executeSingle();
    }
}
