// Stand-in for the LitePal ORM library (org.litepal 1.x): opens the app's SQLite database.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

public class Connector {
    private static SQLiteOpenHelper sHelper;
    private static Context sContext;

    private Connector() {
    }

    /** Creates the database on first use; the tables are made by DataSupport when first used. */
    public static synchronized SQLiteDatabase getDatabase() {
        // a new application context (e.g. a new test) gets its own helper
        if (sHelper == null || sContext != LitePalApplication.getContext()) {
            sContext = LitePalApplication.getContext();
            sHelper = new SQLiteOpenHelper(sContext, "cytalia.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
