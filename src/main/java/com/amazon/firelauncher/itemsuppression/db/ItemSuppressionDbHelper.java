/*
 * Opens one SQLite database file that several table helpers share. On first creation it runs each
 * helper's table SQL and then that helper's index SQL. On any version change, up or down, it
 * passes the old and new versions to every helper in turn. One instance is kept per process and is
 * built from the application context. An exception during a version change goes to the parent's
 * rebuild handling and is rethrown only when that handling returns false.
 */
package com.amazon.firelauncher.itemsuppression.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.firecard.utility.RebuildingDatabaseOpenHelper;

/**
 * Open helper for the item suppression database.
 */
public class ItemSuppressionDbHelper extends RebuildingDatabaseOpenHelper {

    private static final String DATABASE_NAME = "item_suppression_tracker.db";
    private static final int DATABASE_VERSION = 3;

    private static ItemSuppressionDbHelper instance;

    private final SQLiteTableHelper[] tableHelpers;

    /**
     * Returns a thread-safe instance of the {@link ItemSuppressionDbHelper}
     *
     * @param context the context to use
     * @return a database open helper object
     */
    public static synchronized ItemSuppressionDbHelper getInstance(Context context) {
        // The check and the assignment both happen inside the synchronized method, so concurrent
        // first calls still build only one helper. Using the application context keeps the
        // singleton from holding on to a shorter-lived context.
        if(instance == null) {
            instance = new ItemSuppressionDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    ItemSuppressionDbHelper(Context context) {
        // The order of the helpers is the order in which tables are created and version changes
        // are applied: item_suppression first, then AdPauseTableHelper.
        this(context,
             new ItemSuppressionTableHelper(),
             new AdPauseTableHelper());
    }

    private ItemSuppressionDbHelper(Context context, SQLiteTableHelper... helpers) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        tableHelpers = helpers;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table is created before its own indexes, because an index statement needs its table
        // to exist.
        for(SQLiteTableHelper tableHelper : tableHelpers) {
            db.execSQL(tableHelper.createStatement());
            for(String statement : tableHelper.createIndexStatements()) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onVersionChange(db, oldVersion, newVersion);

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onVersionChange(db, oldVersion, newVersion);
    }

    /**
     * The loop stops at the first helper that throws, so later helpers get no version-change call
     * for that open.
     */
    private void onVersionChange(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            for(SQLiteTableHelper tableHelper : tableHelpers) {
                tableHelper.onVersionChange(db, oldVersion, newVersion);
            }
        } catch(Exception e) {
            if(!handleDbRebuildWorthyException(e)) {
                throw e;
            }
        }
    }
}
