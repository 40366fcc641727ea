// Stand-in for the ActiveAndroid library, written from the app's callers: the base class of the
// stored models.
package com.activeandroid;

import com.activeandroid.query.Select;

import java.util.List;

public abstract class Model {

    /** The row id (column "Id"); null until the model is saved or when it is built by hand. */
    Long mId;

    public Long getId() {
        return mId;
    }

    /**
     * Inserts the model when it has no id yet, otherwise updates its row. Returns the row id, or
     * -1 when a constraint (e.g. a unique column) rejects the row.
     */
    public Long save() {
        return TableInfo.of(getClass()).save(this);
    }

    public void delete() {
        if (mId != null) {
            TableInfo.exec("DELETE FROM " + TableInfo.of(getClass()).getName() + " WHERE Id = ?", mId);
            TableInfo.CACHE.remove(TableInfo.of(getClass()).getName() + ":" + mId);
        }
    }

    /** The rows of type whose column foreignKey holds this model's id. */
    protected <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", this).execute();
    }

    /** Two models are equal when they are the same row of the same class. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return mId != null && other != null && other.getClass() == getClass() && mId.equals(((Model) other).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : getClass().hashCode() * 31 + mId.hashCode();
    }
}
