/*
 * Describes the item_links table to the generic table-metadata layer and converts its rows into
 * ItemLink objects. Each row places one item in a container at a position, and the item's id sits
 * in one of three nullable columns chosen by item_type. ITEM_TYPE_TO_ITEM_ID_MAP and
 * transferItemTypeToItemId express the same type-to-column pairing, one for queries and one for
 * reading rows. The UNIQUE (container_id, position) constraint declared here is what makes
 * ItemLinkDao order its position updates.
 */
package com.amazon.firelauncher.appsgrid.db;

import android.database.Cursor;

import com.amazon.firelauncher.appsgrid.db.orm.DbUtils;
import com.amazon.firelauncher.appsgrid.db.orm.TableMetadata;
import com.amazon.firelauncher.appsgrid.model.ItemLink;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ItemLinkMetadata extends TableMetadata<ItemLink> {

    public static final String TABLE_NAME = "item_links";

    /**
     * Maps item types to the column name of the item ID
     */
    static final Map<Integer, String> ITEM_TYPE_TO_ITEM_ID_MAP = Collections.unmodifiableMap(new HashMap<Integer, String>() {
        {
            // Types 1, 3 and 2 pair with app_id, shortcut_id and folder_id. The map is wrapped
            // unmodifiable, and get on a type missing from it returns null, which
            // ItemLinkDao.findByItemId treats as not found.
            put(1, Columns.APP_ID);
            put(3, Columns.SHORTCUT_ID);
            put(2, Columns.FOLDER_ID);
        }
    });

    @Override
    public String tableName() {
        return TABLE_NAME;
    }

    @Override
    public String createTableStatement() {

        // container_id and folder_id both reference folders(ID), so a folder can hold other
        // folders. SQLite never treats a UNIQUE pair containing NULL as a conflict, so each
        // per-item uniqueness rule bites only on rows where that id column is filled. Each
        // container therefore holds an app, shortcut or folder at most once, and each position at
        // most once.
        return "CREATE TABLE IF NOT EXISTS " + tableName() + " ("
                + Columns.ID + " INTEGER PRIMARY KEY, "
                + Columns.CONTAINER_ID + " INTEGER NOT NULL REFERENCES " + FolderMetadata.TABLE_NAME + "(" + FolderMetadata.Columns.ID + "), "
                + Columns.ITEM_TYPE + " INTEGER NOT NULL, "
                + Columns.APP_ID + " INTEGER REFERENCES apps(ID), "
                + Columns.SHORTCUT_ID + " INTEGER REFERENCES shortcuts(ID), "
                + Columns.FOLDER_ID + " INTEGER REFERENCES " + FolderMetadata.TABLE_NAME + "(" + FolderMetadata.Columns.ID + "), "
                + Columns.POSITION + " INTEGER NOT NULL, "
                + Columns.IS_HIDDEN + " INTEGER NOT NULL DEFAULT 0, "
                + "UNIQUE (" + Columns.CONTAINER_ID + ", " + Columns.POSITION + "), "
                + "UNIQUE (" + Columns.CONTAINER_ID + ", " + Columns.APP_ID + ") "
                + "UNIQUE (" + Columns.CONTAINER_ID + ", " + Columns.SHORTCUT_ID + ") "
                + "UNIQUE (" + Columns.CONTAINER_ID + ", " + Columns.FOLDER_ID + ") "
                + " )";
    }

    @Override
    public String[] columns() {
        return new String[] {
                Columns.ID,
                Columns.CONTAINER_ID,
                Columns.ITEM_TYPE,
                Columns.APP_ID,
                Columns.SHORTCUT_ID,
                Columns.FOLDER_ID,
                Columns.POSITION,
                Columns.IS_HIDDEN
        };
    }

    @Override
    public String[] columnsForDiagnosis() {
        return new String[] {
                Columns.ID,
                Columns.CONTAINER_ID,
                Columns.ITEM_TYPE,
                Columns.APP_ID,
                Columns.SHORTCUT_ID,
                Columns.FOLDER_ID,
                Columns.POSITION,
                Columns.IS_HIDDEN
        };
    }

    @Override
    public String idColumnName() {
        return Columns.ID;
    }

    @Override
    public ItemLink fromCursor(final Cursor cursor) {
        return fromCursor(cursor, Collections.emptyMap());
    }

    @Override
    public ItemLink fromCursor(final Cursor cursor, final Map<String, String> aliasedColumns) {
        if (cursor == null) {
            throw new IllegalArgumentException("Cursor is null. Cannot create link between folder and grid item from null cursor.");
        }

        final long dbId = DbUtils.getLongColumn(cursor, Columns.ID, aliasedColumns);
        final long containerId = DbUtils.getLongColumn(cursor, Columns.CONTAINER_ID, aliasedColumns);
        final int itemType = DbUtils.getIntColumn(cursor, Columns.ITEM_TYPE, aliasedColumns);
        final Long appId = DbUtils.getLongColumn(cursor, Columns.APP_ID, aliasedColumns);
        final Long shortcutId = DbUtils.getLongColumn(cursor, Columns.SHORTCUT_ID, aliasedColumns);
        final Long folderId = DbUtils.getLongColumn(cursor, Columns.FOLDER_ID, aliasedColumns);
        final int position = DbUtils.getIntColumn(cursor, Columns.POSITION, aliasedColumns);
        // Any stored value other than 1 reads as not hidden; the column defaults to 0.
        final boolean isHidden = DbUtils.getIntColumn(cursor, Columns.IS_HIDDEN, aliasedColumns).intValue() == 1;

        // The id column is chosen by item_type and unboxed into a long. A row whose chosen column
        // is NULL therefore throws NullPointerException here, and an unknown type throws
        // IllegalArgumentException.
        final long itemId = transferItemTypeToItemId(itemType, appId, shortcutId, folderId);
        ItemLink link = new ItemLink(containerId, itemType, itemId, position, isHidden);

        // databaseId is set after construction because the constructor used takes no row id.
        // updatePosition and the DAO's deletes key on it.
        link.databaseId = dbId;
        return link;
    }

    private Long transferItemTypeToItemId(final Integer itemType, final Long appId, final Long shortcutId, final Long folderId) {
        switch (itemType) {
            case 1: return appId;
            case 3: return shortcutId;
            case 2: return folderId;
            default: throw new IllegalArgumentException("Invalid ItemLink type found: " + itemType);
        }
    }

    public static class Columns {

        public static final String ID = "ID";
        public static final String CONTAINER_ID = "container_id";
        public static final String ITEM_TYPE = "item_type";
        public static final String APP_ID = "app_id";
        public static final String SHORTCUT_ID = "shortcut_id";
        public static final String FOLDER_ID = "folder_id";
        public static final String POSITION = "position";
        public static final String IS_HIDDEN = "is_hidden";


        private Columns() {}
    }
}
