/*
 * Describes the folders table to the generic table-metadata layer: its name, its CREATE statement,
 * the columns to select and to show in diagnostics, the primary-key column, and how to turn a
 * cursor row into a Folder. fromCursor(Cursor) passes an empty alias map to the two-argument form,
 * which reads each column through DbUtils and wraps the stored uid in a Folder.FolderId.
 */
package com.amazon.firelauncher.appsgrid.db;

import android.database.Cursor;

import com.amazon.firelauncher.appsgrid.db.orm.DbUtils;
import com.amazon.firelauncher.appsgrid.db.orm.TableMetadata;
import com.amazon.firelauncher.appsgrid.model.Folder;

import java.util.Collections;
import java.util.Map;

/**
 * Metadata class for the folders table
 */
public class FolderMetadata extends TableMetadata<Folder> {

    public static final String TABLE_NAME = "folders";

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public String createTableStatement() {
        // Both path_to_icon and uid are UNIQUE, so SQLite rejects a second folder with the same
        // icon path or the same uid under default conflict handling. IF NOT EXISTS lets the
        // statement run again when the table is already present.
        return "CREATE TABLE IF NOT EXISTS " + tableName() + " ("
                + Columns.ID + " INTEGER PRIMARY KEY, "
                + Columns.LABEL + " TEXT NOT NULL, "
                + Columns.PATH_TO_ICON + " TEXT NOT NULL UNIQUE, "
                + Columns.UNIQUE_ID + " INTEGER NOT NULL UNIQUE "
                + ")";
    }

    @Override
    public String[] columns() {
        return new String[] {
                Columns.ID,
                Columns.LABEL,
                Columns.PATH_TO_ICON,
                Columns.UNIQUE_ID
        };
    }

    @Override
    public String[] columnsForDiagnosis() {
        // label is left out of the diagnostic column set, so diagnostics show only the row id, the
        // icon path and the uid.
        return new String[] {
                Columns.ID,
                Columns.PATH_TO_ICON,
                Columns.UNIQUE_ID
        };
    }

    @Override
    public String idColumnName() {
        return Columns.ID;
    }

    @Override
    public Folder fromCursor(final Cursor cursor) {
        return fromCursor(cursor, Collections.emptyMap());
    }

    @Override
    public Folder fromCursor(final Cursor cursor, final Map<String, String> aliasedColumns) {
        // A null cursor is rejected with IllegalArgumentException before any column is read.
        if (cursor == null) {
            throw new IllegalArgumentException("Cursor is null. Cannot create folder from null cursor.");
        }
        long dbId = DbUtils.getIntColumn(cursor, Columns.ID, aliasedColumns).intValue();
        String label = DbUtils.getStringColumn(cursor, Columns.LABEL, aliasedColumns);
        String pathToIcon =  DbUtils.getStringColumn(cursor, Columns.PATH_TO_ICON, aliasedColumns);
        long uid = DbUtils.getLongColumn(cursor, Columns.UNIQUE_ID, aliasedColumns);

        return new Folder(dbId, label, pathToIcon, new Folder.FolderId(uid));
    }

    public static class Columns {

        public static final String ID = "ID";
        public static final String LABEL = "label";
        public static final String PATH_TO_ICON = "path_to_icon";
        public static final String UNIQUE_ID = "uid";


        private Columns() {};

    }

}
