package com.amazon.firelauncher.appsgrid.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RebuildingDatabaseOpenHelper;

import java.util.Arrays;

/**
 * An Android database implementation that supports FK constraints.
 */
public class DbOpenHelper extends RebuildingDatabaseOpenHelper {
    /**
     * The naming tag for the helper.
     */
    private final String TAG = FireLog.getTag(DbOpenHelper.class);

    /**
     * The metadata for all tables stored in the database.
     */
    private final TableMetadata<?>[] tableMetadata;

    /**
     * Creates an instance of this helper for the given version.
     *
     * @param context       The context used to open the database.
     * @param dbMetadata    Metadata for the newly created database.
     * @param tableMetadata The metadata for all tables in the database. Can be left empty.
     */
    public DbOpenHelper(final Context context, final DbMetadata dbMetadata,
                        final TableMetadata<?>... tableMetadata) {
        // A null cursor factory makes SQLiteOpenHelper use its default factory.
        super(context, dbMetadata.databaseName(), null, dbMetadata.currentVersion());
        // A null varargs array becomes empty, so onCreate and onDestroy then do nothing.
        this.tableMetadata = (tableMetadata == null) ? new TableMetadata<?>[0] : tableMetadata;
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite foreign key enforcement is off by default and set per connection, so it is
        // switched on at each open, for writable connections only.
        if (!db.isReadOnly()) {
            // Enable foreign keys constrains
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        for (TableMetadata<?> tDef : tableMetadata) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Creating table '" + tDef.tableName()
                        + "' with statement '" + tDef.createTableStatement() + "'");
            }
            sqLiteDatabase.execSQL(tDef.createTableStatement());
        }
    }

    /**
     * Overriding this stops SQLiteOpenHelper's default, which throws on a version decrease; the
     * schema is left unchanged.
     */
    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // empty by default.
    }

    /**
     * A version increase leaves the existing tables untouched.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion,
                          final int newVersion) {
        // empty by default.
    }

    /**
     * Tables are dropped in array order. With foreign keys on, SQLite deletes a table's rows
     * before dropping it, so this order can matter when other rows reference that table.
     */
    public void onDestroy(final SQLiteDatabase sqLiteDatabase) {
        for (TableMetadata<?> tDef : tableMetadata) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Deleting table '" + tDef.tableName()
                        + "' with statement '" + tDef.dropTableStatement() + "'");
            }
            sqLiteDatabase.execSQL(tDef.dropTableStatement());
        }
    }

    /**
     * Gets the table metadata.
     * @return a copy of the array of table metadata.
     */
    public TableMetadata<?>[] getTableMetadata() {
        // This is a shallow copy: callers cannot replace entries in the helper's array, but they
        // share the same TableMetadata objects.
        return Arrays.copyOf(tableMetadata, tableMetadata.length);
    }
}
