// Stand-in for the ActiveAndroid ORM, which no registry serves: opens the app's SQLite database
// and wraps its transactions.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "app.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created per model class on first use (Cache.getTableName).
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        Cache.initialize(context, helper.getWritableDatabase());
    }

    public static void beginTransaction() {
        Cache.getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.getDatabase().endTransaction();
    }
}
