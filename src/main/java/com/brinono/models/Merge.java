/*
 * ActiveAndroid model of a merge: a server-defined group of metrics with its own name,
 * description, type and value and one base metric. Members point at a merge through their mergeId,
 * not the other way round, so they are found by querying Metrics. Deleting a merge first detaches
 * every member and then removes its row.
 */
package com.brinono.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import org.json.JSONObject;

@Table(name = "Merges")
public class Merge extends Model {

    /**
     * Server id; it is unique, so getByCeoId matches at most one row.
     */
    @Column(name = "ceoId", unique = true)
    private int ceoId;

    @Column(name = "name")
    private String name;

    @Column(name = "description")
    private String description;

    @Column(name = "type")
    private int type;

    @Column(name = "value")
    private String value;

    @Column(name = "baseMetric")
    private Metrics baseMetric;

    public Merge() {
        super();
    }

    public Merge(JSONObject jsonObject) {
        super();
        setFromJson(jsonObject);
    }

    public void setFromJson(JSONObject jsonObject)
    {
        try {
            this.ceoId = jsonObject.getInt("id");
            this.name = jsonObject.getString("name");
            this.description = jsonObject.getString("description");
            this.type = jsonObject.getInt("type");
            this.value = jsonObject.getString("value");
            // The base metric is resolved from the local Metrics table, so it is null if that
            // metric was not stored before this merge was parsed. A missing earlier key skips this
            // lookup too.
            this.baseMetric = Metrics.getByCeoId(jsonObject.getInt("baseMetricId"));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public Metrics getBaseMetric()
    {
        return baseMetric;
    }



    public static Merge getByCeoId(int ceoId) {
        return new Select().from(Merge.class).where("ceoId = ?", ceoId).executeSingle();
    }

    /**
     * Each member gets mergeId 0 and goes through saveWithUpdate. Its getMerge then returns null,
     * so the refresh of this merge's base metric is skipped for that member. The merge row is
     * deleted only after all members are detached.
     */
    public void deleteWithUpdate() {
        List<Metrics> metricsList = Metrics.getByMerge(this);
        for(Metrics m: metricsList) {
            m.setMergeId(0);
            m.saveWithUpdate();
        }
        delete();
    }

    public int getCeoId() {
        return this.ceoId;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public String getValue() {
        return this.value;
    }

    public int getType() {
        return this.type;
    }
}
