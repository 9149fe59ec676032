package com.amazon.firelauncher.appsgrid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.db.orm.DbOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** An open helper provides access to a persistent App Database. */
public class AppDbOpenHelper extends DbOpenHelper {
    private static final String TAG = FireLog.getTag(AppDbOpenHelper.class);

    /**
     * Created lazily. Access goes through the synchronized getInstance, so only one helper exists
     * per process.
     */
    private static AppDbOpenHelper instance;

    /**
     * Singleton to get the instance of the AppDbOpenHelper .
     *
     * @param applicationContext application context.
     * @return instance of the AppDbOpenHelper.
     */
    public synchronized static AppDbOpenHelper getInstance(Context applicationContext) {
        if (instance == null) {
            // Only the application context is kept, so the long-lived singleton holds no Activity
            // or other short-lived context.
            instance = new AppDbOpenHelper(applicationContext.getApplicationContext());
        }
        return instance;
    }

    private AppDbOpenHelper(Context context) {
        super(context, new AppDbMetadata(), new AppMetadata(), new ShortcutMetadata(), new FolderMetadata(), new ItemLinkMetadata());
    }

    /**
     * The onUpgrade() method will be called by DbOpenHelper's parent class whenever the db
     * version in AppDbMetadata.VERSION is higher than the db of an existing application.
     *
     * @param db         database to be upgraded.
     * @param oldVersion previous version of the database.
     * @param newVersion new version of the database to upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion);
        }
        final String alterTableStatement = "ALTER TABLE ";
        try {
            // The cases fall through on purpose, so each version also gets every later change. For
            // example, oldVersion 3 adds label, then the three version-4 columns, then the
            // version-5 is_hidden column, then reaches the version-7 block.
            switch (oldVersion) {
                case 1:
                case 2:
                    db.execSQL(alterTableStatement + AppMetadata.TABLE_NAME
                            + " ADD COLUMN " + AppMetadata.Columns.BADGE_COUNT + " INTEGER NOT NULL DEFAULT 0");
                case 3:
                    db.execSQL(alterTableStatement + AppMetadata.TABLE_NAME
                            + " ADD COLUMN " + AppMetadata.Columns.LABEL + " TEXT DEFAULT ''");
                case 4:
                    db.execSQL(alterTableStatement + AppMetadata.TABLE_NAME
                            + " ADD COLUMN " + AppMetadata.Columns.RESTRICTIONS + " TEXT DEFAULT ''");
                    db.execSQL(alterTableStatement + AppMetadata.TABLE_NAME
                            + " ADD COLUMN " + AppMetadata.Columns.PATH_TO_APK + " TEXT DEFAULT ''");
                    db.execSQL(alterTableStatement + AppMetadata.TABLE_NAME
                            + " ADD COLUMN " + AppMetadata.Columns.APPLICATION_FLAGS + " INTEGER NOT NULL DEFAULT 0");
                case 5:
                    Log.wtf(TAG, "Starting the upgrade from a really old database version 5. Upgrading from: "
                            + oldVersion + " new version: " + newVersion);
                    db.execSQL(alterTableStatement + "item_links"
                            + " ADD COLUMN " + "is_hidden" + " INTEGER NOT NULL DEFAULT 0");
                    // Version 5 stops here and, like version 6, continues to the version-7 block
                    // after the switch.
                    break;
                case 6:
                    break;
                default:
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "onUpgrade() with unknown oldVersion" + oldVersion);
                    }
                    // An unknown old version returns without changes and never reaches the
                    // version-7 block.
                    return;
            }
            // Changes of version 7, applied for every known older version
            db.execSQL(new ShortcutMetadata().createTableStatement());
            db.execSQL(alterTableStatement + "item_links" +
                       " ADD COLUMN " + "shortcut_id" + " INTEGER DEFAULT NULL");
        } catch (SQLiteException e) {
            // Any SQLite failure during the upgrade ends with every table dropped and recreated,
            // so the stored data is lost.
            String errorMessage = "Couldn't upgrade apps database from " + oldVersion + " to " + newVersion;
            RuntimeUtils.warnOrDie(TAG, errorMessage, e);
            Log.wtf(TAG, errorMessage, e);
            deleteTables(db);
        }
    }

    /**
     * Handles downgrades.
     * We will delete all the data from all tables
     *
     * @param db         database to be downgraded.
     * @param oldVersion previous version of the database.
     * @param newVersion new version of the database to downgrade to.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Downgrading the database from version " + oldVersion + " to " + newVersion);
        }
        final int fromVersion = oldVersion;
        final int toVersion = newVersion;

        // Only a real downgrade, where the target is below the old version, goes on.
        if (toVersion >= fromVersion) {
            return;
        }

        // There are no per-version cases, so every target version is handled the same way.
        switch (toVersion) {
            default:
                // delete all the data in unknown versions
                if (toVersion <= AppDbMetadata.VERSION) {
                    deleteTables(db);
                }
                break;
        }
    }

    /**
     * Method to be called to delete all tables from a particular database.
     *
     * @param db         database to delete tables.
     */
    private void deleteTables(final SQLiteDatabase db) {
        final List<String> tables = new ArrayList<>();

        // Table names are read from sqlite_master, so tables without metadata are dropped as well.
        // If the read fails, the list stays partial or empty and onCreate still runs.
        try (final Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        } catch (final Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed reading tables", e);
            }
        }

        try {
            // Foreign keys are off so the drop order doesn't matter. The finally block turns them
            // back on even if a drop or onCreate throws.
            db.execSQL("PRAGMA foreign_keys=OFF;");
            for (final String table : tables) {
                // android_metadata is the framework's own locale table, so it is left in place.
                if (!"android_metadata".equals(table)) {
                    FireLog.i(TAG, "Dropping table " + table);
                    db.execSQL("DROP TABLE IF EXISTS " + table);
                }
            }
            onCreate(db);
        } finally {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }

    }

    /**
     * Executes the schema changes of database version 7 forcefully.
     * If one of them fails, the tables are deleted and recreated and an IllegalStateException is thrown.
     */
    public void forceDBUpgradeTo7() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Trying to upgrade the DB to version 7 by executing upgrade statements forcefully");
        }
        // The two steps are tried separately so the exception names the step that failed. Either
        // failure wipes and recreates all tables.
        try {
            getWritableDatabase().execSQL(new ShortcutMetadata().createTableStatement());
        } catch (Exception e) {
            deleteTables(getWritableDatabase());
            throw new IllegalStateException("Deleted tables and recreated db. " +
                    "Error while upgrading the database version to 7, Could not add shortcuts table. " + e, e);
        }
        try {
            // If item_links already has shortcut_id, this ALTER fails and the catch below drops
            // every table.
            getWritableDatabase().execSQL("ALTER TABLE " + "item_links" +
                    " ADD COLUMN " + "shortcut_id" + " INTEGER DEFAULT NULL");
        } catch (Exception e) {
            deleteTables(getWritableDatabase());
            throw new IllegalStateException("Deleted tables and recreated db. " +
                    "Error while upgrading the database version to 7, Could not edit item links table. " + e, e);
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Completed the forceful upgrade to Db 7");
        }
    }
}
