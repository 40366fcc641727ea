// Stand-in for the ActiveAndroid library, written from the app's callers: the FROM part of a
// Select or Delete, with its clauses and the calls that run it.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From<T extends Model> {

    private final Class<T> type;
    private final boolean delete;
    private String where;
    private final List<Object> args = new ArrayList<>();
    private String groupBy;
    private String orderBy;

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /**
     * The WHERE clause, used as given; args fill its "?" in order (a model gives its id, a boolean
     * 1 or 0).
     */
    public From<T> where(String clause, Object... args) {
        this.where = clause;
        Collections.addAll(this.args, args);
        return this;
    }

    public From<T> groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /** For a Select, the matching rows; for a Delete, deletes them and gives an empty list. */
    public List<T> execute() {
        TableInfo table = TableInfo.of(type);
        if (delete) {
            TableInfo.exec("DELETE FROM " + table.getName() + (where != null ? " WHERE " + where : ""),
                    args.toArray());
            return new ArrayList<>();
        }
        return table.query(selectSql(table), args.toArray());
    }

    /** The first matching row, or null. */
    public T executeSingle() {
        TableInfo table = TableInfo.of(type);
        List<T> rows = table.query(selectSql(table) + " LIMIT 1", args.toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The number of rows the Select would give. */
    public int count() {
        String sql = "SELECT COUNT(*) FROM (" + selectSql(TableInfo.of(type)) + ")";
        try (Cursor cursor = TableInfo.rawQuery(sql, args.toArray())) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private String selectSql(TableInfo table) {
        return "SELECT * FROM " + table.getName()
                + (where != null ? " WHERE " + where : "")
                + (groupBy != null ? " GROUP BY " + groupBy : "")
                + (orderBy != null ? " ORDER BY " + orderBy : "");
    }
}
