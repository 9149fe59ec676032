/*
 * Defines what each table must give the database helper: its name, create SQL, optional index SQL
 * (none by default), insert and delete SQL, and its own version-change step. The drop statement is
 * derived from tableName().
 */
package com.amazon.firelauncher.itemsuppression.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base class for all table helpers
 */
public abstract class SQLiteTableHelper {

    public abstract String tableName();

    public String dropTableStatement() {
        return "DROP TABLE IF EXISTS " + tableName();
    }

    public abstract String createStatement();
    public String[] createIndexStatements() { return new String[0]; }

    public abstract String insertStatement();

    public abstract String deleteStatement();

    public abstract void onVersionChange(
            final SQLiteDatabase db,
            final int oldVersion,
            final int newVersion);
}
