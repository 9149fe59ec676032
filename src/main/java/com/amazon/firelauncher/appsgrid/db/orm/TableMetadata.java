/*
 * Describes one table for entity type T: its name, create and drop SQL, id column, column lists,
 * and how a cursor row is turned into an entity.
 */
package com.amazon.firelauncher.appsgrid.db.orm;

import android.database.Cursor;

import java.util.Map;

public abstract class TableMetadata<T extends DbEntity> {

    public static final String DELIMITER = ",";

    public abstract String tableName();

    public abstract String createTableStatement();

    /**
     * IF EXISTS keeps the drop from failing when the table is absent; a table named apps yields
     * DROP TABLE IF EXISTS apps.
     */
    public String dropTableStatement() {
        return "DROP TABLE IF EXISTS " + tableName();
    }

    public abstract String idColumnName();

    public abstract String[] columns();

    public abstract String[] columnsForDiagnosis();

    public abstract T fromCursor(final Cursor cursor);

    public abstract T fromCursor(final Cursor cursor, Map<String, String> columnMapping);
}
