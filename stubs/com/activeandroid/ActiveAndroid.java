// Stand-in for the ActiveAndroid library, written from the app's callers: opens the database and
// wraps its transactions.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {

    public static final String DATABASE_NAME = "brinono.db";

    private static SQLiteOpenHelper helper;
    private static Context appContext;

    private ActiveAndroid() {
    }

    /**
     * Opens (or keeps open) the database file in the app's databases directory. Tables are not
     * created here but on the first use of each model class. Calling it again with the same
     * application does nothing.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (helper != null && app == appContext) {
            return;
        }
        if (helper != null) {
            helper.close();
        }
        TableInfo.reset();
        TableInfo.CACHE.clear();
        appContext = app;
        helper = new SQLiteOpenHelper(app, DATABASE_NAME, null, 1) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(context) has not been called");
        }
        return helper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
        // A rolled-back transaction also drops any table created inside it, so check them again.
        TableInfo.reset();
    }

    public static boolean inTransaction() {
        return getDatabase().inTransaction();
    }
}
