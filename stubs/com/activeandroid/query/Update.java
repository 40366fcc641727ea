// Stand-in for the ActiveAndroid library, written from the app's callers: an UPDATE of every row of
// a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

public final class Update {

    private final Class<? extends Model> type;
    private String set;

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    /** The SET clause, used as given, e.g. "viewed = 1". */
    public Update set(String set) {
        this.set = set;
        return this;
    }

    public void execute() {
        TableInfo.exec("UPDATE " + TableInfo.of(type).getName() + " SET " + set);
    }
}
