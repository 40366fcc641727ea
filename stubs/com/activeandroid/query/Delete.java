// Stand-in for the ActiveAndroid library, written from the app's callers: starts a DELETE statement.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type, true);
    }
}
