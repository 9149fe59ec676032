/*
 * Supplies the SQL text for a table that records when an item was suppressed, keyed by card,
 * producer and suppression id. The create, insert, delete and read-all strings are built once as
 * constants. They are returned through the base class's accessors, and callers bind the ?
 * placeholders.
 */
package com.amazon.firelauncher.itemsuppression.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Contains the SQL to interact with the item_suppression table
 */
public class ItemSuppressionTableHelper extends SQLiteTableHelper {

    /**
     * The UNIQUE clause makes the three id columns together a key. IF NOT EXISTS lets the
     * statement run again against an existing table without error.
     */
    private static final String CREATE_TABLE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + "item_suppression" + " (" +
            "card_id" + " TEXT NOT NULL, " +
            "producer_id" + " TEXT NOT NULL, " +
            "item_suppression_id" + " TEXT NOT NULL, " +
            "suppress_time" + " INTEGER NOT NULL, " +
            "UNIQUE (" + "card_id" + ", " + "producer_id" + ", " + "item_suppression_id" + ")" +
            " )";

    /**
     * Because of the unique key, inserting an id triple that is already stored replaces that row,
     * for example updating suppress_time, instead of adding a duplicate. Values bind in the order
     * card_id, producer_id, item_suppression_id, suppress_time.
     */
    private static final String INSERT_ENTRY_STATEMENT = String.format("INSERT OR REPLACE INTO %s (%s,%s,%s,%s) VALUES (?,?,?,?)",
                                                                       "item_suppression",
                                                                       "card_id",
                                                                       "producer_id",
                                                                       "item_suppression_id",
                                                                       "suppress_time");

    /**
     * The three placeholders bind in the same order as the key columns. Given the unique key, this
     * removes at most one row.
     */
    private static final String DELETE_ENTRY_STATEMENT = String.format("DELETE FROM %s WHERE %s=? AND %s=? AND %s=?",
                                                                       "item_suppression",
                                                                       "card_id",
                                                                       "producer_id",
                                                                       "item_suppression_id");

    /**
     * Package-private. It reads every row but only the three key columns, so suppress_time is
     * never returned by this query.
     */
    static final String QUERY_ALL_ENTRIES = String.format("SELECT %s,%s,%s FROM %s",
                                                          "card_id",
                                                          "producer_id",
                                                          "item_suppression_id",
                                                          "item_suppression");

    @Override
    public String tableName() {
        return "item_suppression";
    }

    @Override
    public String createStatement() {
        return CREATE_TABLE_STATEMENT;
    }

    @Override
    public String insertStatement() {
        return INSERT_ENTRY_STATEMENT;
    }

    @Override
    public String deleteStatement() {
        return DELETE_ENTRY_STATEMENT;
    }

    @Override
    public void onVersionChange(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only an upgrade from version 1 to version 2 or later is handled. It drops the table
        // with all its rows and recreates it empty. Going from 2 to 3 leaves this table
        // unchanged.
        if (oldVersion == 1 && newVersion >= 2) {
            // The drop text comes from the base class and is built from tableName(), so it targets
            // item_suppression.
            db.execSQL(dropTableStatement());
            db.execSQL(CREATE_TABLE_STATEMENT);
        }
    }
}
