// Stand-in for the ActiveAndroid library, written from the app's callers: maps one model class to
// its table (created on first use) and runs the SQL of the query classes.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {

    private static final String TAG = "ActiveAndroid";
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<>();

    private final Class<? extends Model> type;
    private final String name;
    private final List<Field> fields = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        this.type = type;
        this.name = table.name();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    /**
     * The table of type, created (with the tables it references) if it does not exist yet. The
     * database connection is taken before this class's lock, in the order a thread inside a
     * transaction takes them, so two threads never wait on each other.
     */
    public static TableInfo of(Class<? extends Model> type) {
        synchronized (TableInfo.class) {
            TableInfo info = TABLES.get(type);
            if (info != null) {
                return info;
            }
        }
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        db.beginTransaction();
        try {
            TableInfo info = create(type);
            db.setTransactionSuccessful();
            return info;
        } finally {
            db.endTransaction();
        }
    }

    private static synchronized TableInfo create(Class<? extends Model> type) {
        TableInfo info = TABLES.get(type);
        if (info == null) {
            info = new TableInfo(type);
            TABLES.put(type, info); // before creating, so references back to type end here
            try {
                info.create();
            } catch (RuntimeException e) {
                TABLES.remove(type);
                throw e;
            }
        }
        return info;
    }

    static synchronized void reset() {
        TABLES.clear();
    }

    public String getName() {
        return name;
    }

    private void create() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(column.name()).append(' ').append(sqlType(field.getType()));
            if (column.unique()) {
                sql.append(" UNIQUE");
            }
            if (isModel(field.getType()) && column.onDelete() != Column.ForeignKeyAction.NO_ACTION) {
                TableInfo parent = of(field.getType().asSubclass(Model.class));
                sql.append(" REFERENCES ").append(parent.name).append("(Id) ON DELETE ")
                        .append(column.onDelete().toSql());
            }
        }
        ActiveAndroid.getDatabase().execSQL(sql.append(')').toString());
    }

    private static boolean isModel(Class<?> t) {
        return Model.class.isAssignableFrom(t);
    }

    private static String sqlType(Class<?> t) {
        if (isModel(t) || t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        throw new IllegalArgumentException("No column type for " + t.getName());
    }

    /** Inserts or updates m; returns its row id, or -1 when a constraint rejects the row. */
    Long save(Model m) {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            String column = field.getAnnotation(Column.class).name();
            Object value = toSql(get(field, m));
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else {
                values.put(column, value.toString());
            }
        }
        if (m.mId == null) {
            long id = ActiveAndroid.getDatabase().insert(name, null, values); // logs and gives -1 on failure
            if (id == -1) {
                return -1L;
            }
            m.mId = id;
        } else {
            try {
                ActiveAndroid.getDatabase().update(name, values, "Id = ?", new String[] {m.mId.toString()});
            } catch (SQLException e) {
                Log.e(TAG, "Error updating " + name + " row " + m.mId, e);
                return -1L;
            }
        }
        return m.mId;
    }

    /** Runs a SELECT of this table's rows and builds one model per row. */
    public <T extends Model> List<T> query(String sql, Object[] args) {
        List<T> list = new ArrayList<>();
        Map<String, Model> loaded = new HashMap<>();
        try (Cursor cursor = rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T model = (T) fill(cursor, loaded);
                list.add(model);
            }
        }
        return list;
    }

    /** Builds the model of the cursor's current row; loaded keeps the rows already built. */
    private Model fill(Cursor cursor, Map<String, Model> loaded) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        Model model = loaded.get(name + ":" + id);
        if (model != null) {
            return model;
        }
        try {
            model = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        }
        model.mId = id;
        loaded.put(name + ":" + id, model);
        for (Field field : fields) {
            int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
            if (index < 0) {
                continue;
            }
            Class<?> t = field.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    set(field, model, null);
                }
                continue;
            }
            Object value;
            if (isModel(t)) {
                value = load(t.asSubclass(Model.class), cursor.getLong(index), loaded);
            } else if (t == int.class || t == Integer.class) {
                value = cursor.getInt(index);
            } else if (t == long.class || t == Long.class) {
                value = cursor.getLong(index);
            } else if (t == boolean.class || t == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (t == float.class || t == Float.class) {
                value = cursor.getFloat(index);
            } else if (t == double.class || t == Double.class) {
                value = cursor.getDouble(index);
            } else {
                value = cursor.getString(index);
            }
            set(field, model, value);
        }
        return model;
    }

    /** The model of type with row id, or null when there is no such row. */
    private static Model load(Class<? extends Model> type, long id, Map<String, Model> loaded) {
        TableInfo info = of(type);
        Model model = loaded.get(info.name + ":" + id);
        if (model != null) {
            return model;
        }
        try (Cursor cursor = rawQuery("SELECT * FROM " + info.name + " WHERE Id = ?", new Object[] {id})) {
            return cursor.moveToFirst() ? info.fill(cursor, loaded) : null;
        }
    }

    /** A cursor over sql, with args bound by type (see toSql). */
    public static Cursor rawQuery(String sql, Object[] args) {
        return ActiveAndroid.getDatabase().rawQueryWithFactory((db, driver, table, query) -> {
            bind(query, args);
            return new SQLiteCursor(driver, table, query);
        }, sql, null, null);
    }

    /** Runs a statement that returns no rows (DELETE, UPDATE), with args bound by type. */
    public static void exec(String sql, Object... args) {
        SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(sql);
        try {
            bind(statement, args);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; args != null && i < args.length; i++) {
            Object value = toSql(args[i]);
            if (value == null) {
                program.bindNull(i + 1);
            } else if (value instanceof Long) {
                program.bindLong(i + 1, (Long) value);
            } else if (value instanceof Double) {
                program.bindDouble(i + 1, (Double) value);
            } else {
                program.bindString(i + 1, value.toString());
            }
        }
    }

    /** A model becomes its row id, a boolean 1 or 0, a number a Long or Double. */
    private static Object toSql(Object value) {
        if (value instanceof Model) {
            return ((Model) value).getId();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value;
    }

    private static Object get(Field field, Model model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Model model, Object value) {
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
