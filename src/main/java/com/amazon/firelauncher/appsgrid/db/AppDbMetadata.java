package com.amazon.firelauncher.appsgrid.db;

import com.amazon.firelauncher.appsgrid.db.orm.DbMetadata;

/** Database metadata. */
public class AppDbMetadata implements DbMetadata {

    /**
     * Raise this whenever a table schema changes, and make onUpgrade handle the previous value as
     * an oldVersion.
     */
    public static final int VERSION = 7;

    /**
     * Gets the name of the DB.
     *
     * @return db name.
     */
    @Override
    public String databaseName() {
        return "apps_db";
    }

    /**
     * Gets the current version of the DB. Version increments every time the schema in Metadata classes change.
     *
     * @return current version of the database.
     */
    @Override
    public int currentVersion() {
        return VERSION;
    }

}
