package com.amazon.firelauncher.appsgrid.db.orm;

/**
 * Provides all metadata for the database metadata for FireCard. For definitions on what
 * this information means, please see the documentation of {@link android.database.sqlite.SQLiteOpenHelper}.
 */
public interface DbMetadata {
    String databaseName();

    /**
     * This is passed as the SQLiteOpenHelper version; raising it calls the empty onUpgrade.
     */
    int currentVersion();
}
