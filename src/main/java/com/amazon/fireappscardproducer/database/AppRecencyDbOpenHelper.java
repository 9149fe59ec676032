/*
 * Defines and creates the APP_RECENCY table, which holds one row per package/activity pair with
 * its ASIN, last usage time, accessed and suppressed flags, image path, type and label. Version 1
 * databases are moved to version 2 by adding the ASIN column.
 */
package com.amazon.fireappscardproducer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.firecard.utility.RebuildingDatabaseOpenHelper;

/**
 * Database open helper for the app recency database
 */
public class AppRecencyDbOpenHelper extends RebuildingDatabaseOpenHelper {

    // NOTE: ALL DATABASE OPS MUST REMAIN THREAD SAFE

    private static final String DATABASE_NAME = "app_recency.db";
    /**
     * Raising this number makes onUpgrade run on existing databases.
     */
    private static final int DATABASE_VERSION = 2;

    static final String TABLE_NAME = "APP_RECENCY";

    public AppRecencyDbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String appRecencyTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                "package_name TEXT NOT NULL," +
                "activity_name TEXT NOT NULL," +
                "asin TEXT DEFAULT NULL," +
                "last_usage_time INTEGER DEFAULT NULL," +
                "accessed INTEGER DEFAULT 0," +
                "suppressed INTEGER DEFAULT 0," +
                "image_path TEXT NOT NULL," +
                "type TEXT NOT NULL," +
                "label TEXT NOT NULL," +
                "PRIMARY KEY(package_name,activity_name));";
        db.execSQL(appRecencyTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact 1 to 2 step changes the schema; any other version pair leaves the table
        // as it is.
        if (oldVersion == 1 && newVersion == 2) {
            // Add the ASIN column
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN asin TEXT DEFAULT NULL");
        }
    }
}
