/*
 * Deletes apps and shortcuts, together with the item_links rows that point to them, inside one
 * write transaction, and loads a folder's visible children with a single joined query. The first
 * static block builds a per-table alias map so that columns shared by apps, shortcuts and folders
 * (ID, path_to_icon and others) get distinct names in the joined result. The second static block
 * reads that map to build the SELECT text once, so the two blocks must stay in this order. The
 * load method reads item_type from each row and passes the row, with that table's alias map, to
 * the matching metadata to build a grid item.
 */
package com.amazon.firelauncher.appsgrid.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.db.AppDao;
import com.amazon.firelauncher.appsgrid.db.AppMetadata;
import com.amazon.firelauncher.appsgrid.db.FolderMetadata;
import com.amazon.firelauncher.appsgrid.db.ItemLinkDao;
import com.amazon.firelauncher.appsgrid.db.ShortcutDao;
import com.amazon.firelauncher.appsgrid.db.ShortcutMetadata;
import com.amazon.firelauncher.appsgrid.db.orm.DbOpenHelper;
import com.amazon.firelauncher.appsgrid.db.orm.DbUtils;
import com.amazon.firelauncher.appsgrid.db.orm.TableMetadata;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.appsgrid.model.ItemLink;
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Some helper functions for working with the db.
 */
public class DbHelper {
    private final static String TAG = FireLog.getTag(DbHelper.class);

    // Metadata used to read table names/columns and to build items from cursors
    private final AppMetadata appMetadata = new AppMetadata();
    /**
     * Shared by every call to the load method; each one turns a joined row into an item using the
     * aliases for its own table.
     */
    private final ShortcutMetadata shortcutMetadata = new ShortcutMetadata();
    private final FolderMetadata folderMetadata = new FolderMetadata();

    // column mapping for query results
    private final static Map<String, Map<String, String>> FOLDER_ITEM_COLUMN_MAPPINGS;

    static {
        // Keys must equal each metadata's tableName(), because both the query builder and the load
        // method look aliases up by that name. A column missing from an inner map keeps its bare
        // name in the result.
        Map<String, Map<String, String>> mapping = new HashMap<String, Map<String, String>>() {{
            put("apps", new HashMap<String, String>() {{
                put("ID", "app_id");
                put("label", "app_label");
                put("path_to_icon", "app_icon");
                put("package_name", "app_package_name");
            }});

            put("shortcuts", new HashMap<String, String>() {{
                put("ID", "shortcut_id");
                put("path_to_icon", "shortcut_icon");
                put("package_name", "shortcut_package_name");
            }});

            put("folders", new HashMap<String, String>() {{
                put("ID", "folder_id");
                put("label", "folder_label");
                put("path_to_icon", "folder_icon");
            }});
        }};

        // Static and shared by all instances, so the outer map is made read-only.
        FOLDER_ITEM_COLUMN_MAPPINGS = Collections.unmodifiableMap(mapping);
    }

    private static final String FOLDER_ITEM_SELECTION;

    static {
        StringBuilder builder = new StringBuilder("SELECT ");
        // item_type comes first and is never aliased; the load method reads it by that exact name
        // to choose which table's columns to use.
        builder.append("item_links" + "." + "item_type");

        // Selection columns
        for (TableMetadata tableMetadata : new TableMetadata[] {
                new AppMetadata(),
                new ShortcutMetadata(),
                new FolderMetadata()
        }) {
            String tableName = tableMetadata.tableName();
            // Every table in the array needs an entry in the alias map; otherwise mappings is
            // null, the next lookup throws, and the class fails to initialize.
            Map<String, String> mappings = FOLDER_ITEM_COLUMN_MAPPINGS.get(tableMetadata.tableName());
            for (String column : tableMetadata.columns()) {
                builder.append(", ")
                        .append(tableName)
                        .append('.')
                        .append(column);

                // Example: the ID column of apps has an alias, so the text becomes "apps.ID AS
                // app_id". A column with no alias is added as plain "apps.column".
                String mapped = mappings.get(column);
                if (mapped != null) {
                    builder.append(" AS ").append(mapped);
                }
            }
        }

        // LEFT JOIN keeps one row per link even though only one of app_id, shortcut_id and
        // folder_id matches, and the other two tables give NULL columns. Hidden links are filtered
        // out, the single ? is bound to the folder id, and rows come back in position order.
        builder.append(" FROM ")
                .append("item_links")
                .append(" LEFT JOIN ")
                .append("apps")
                    .append(" ON ")
                    .append("item_links")
                    .append('.')
                    .append("app_id")
                    .append(" = ")
                    .append("apps")
                    .append('.')
                    .append("ID")
                .append(" LEFT JOIN ")
                .append("shortcuts")
                    .append(" ON ")
                    .append("item_links")
                    .append('.')
                    .append("shortcut_id")
                    .append(" = ")
                    .append("shortcuts")
                    .append('.')
                    .append("ID")
                .append(" LEFT JOIN ")
                .append("folders")
                    .append(" ON ")
                    .append("item_links")
                    .append('.')
                    .append("folder_id")
                    .append(" = ")
                    .append("folders")
                    .append('.')
                    .append("ID")
                .append(" WHERE ")
                .append("item_links")
                .append('.')
                .append("is_hidden")
                .append(" = 0 AND ")
                .append("item_links")
                .append('.')
                .append("container_id")
                .append(" = ?")
                .append(" ORDER BY ")
                .append("item_links")
                .append('.')
                .append("position")
                .append(" ASC");

        // Built once when the class loads; the only parameter to bind is the container id.
        FOLDER_ITEM_SELECTION = builder.toString();
    }

    private final DbOpenHelper dbOpenHelper;
    private final AppDao appDao;
    private final ShortcutDao shortcutDao;
    private final ItemLinkDao linkDao;

    /**
     * All four collaborators are required, and a null one fails here rather than on first use.
     */
    public DbHelper(DbOpenHelper dbOpenHelper, AppDao appDao, ShortcutDao shortcutDao, ItemLinkDao linkDao) {
        this.dbOpenHelper = Objects.requireNonNull(dbOpenHelper);
        this.appDao = Objects.requireNonNull(appDao);
        this.shortcutDao = Objects.requireNonNull(shortcutDao);
        this.linkDao = Objects.requireNonNull(linkDao);
    }

    /**
     * Remove the given items and their links from the database.  Only removes items that exist.
     * NOTE: This does not clean up any internal data structures.  It is the responsibility of the
     * caller of this function to clean up any in-memory data structures associated with
     * removedApps or removedShortcuts
     */
    public void removeItems(Collection<App> removedApps, Collection<LauncherShortcutInfo> removedShortcuts) {
        // A null argument is treated the same as an empty collection, so callers may pass null for
        // either kind.
        if (removedApps == null) {
            removedApps = Collections.emptyList();
        }
        if (removedShortcuts == null) {
            removedShortcuts = Collections.emptyList();
        }

        // With nothing to remove, it returns before opening a writable database.
        if (removedApps.isEmpty() && removedShortcuts.isEmpty()) {
            return;
        }

        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "removeApps #" + removedApps.size() + " | " + removedApps + ", removeShortcuts #" + removedShortcuts.size() + " | " + removedShortcuts);
        }

        // All deletions share one transaction. If any exception escapes the loops,
        // setTransactionSuccessful is skipped and endTransaction rolls everything back.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.beginTransaction();

        try {
            // Remove the given apps
            for (App removedApp : removedApps) {
                // Any links to the removed app must also be removed from the DB
                Collection<ItemLink> parentLinks = linkDao.findByAppId(db, removedApp.databaseId);
                try {
                    // Links are removed first and sibling positions shifted, so the container has
                    // no link left pointing at the deleted app.
                    linkDao.deleteAndUpdatePositions(db, parentLinks);
                } catch (SQLiteConstraintException e) {
                    RuntimeUtils.warnOrDie(TAG, "Could not delete links", e);
                    // After a failed link delete, positions across the links table are renumbered
                    // so the remaining order stays contiguous.
                    linkDao.normalizePositions(db);
                } finally {
                    // This is in finally, so the app row is deleted even when link removal threw.
                    // A return of 0 means no row matched, which is only logged, in line with
                    // removing only items that exist.
                    if (appDao.delete(db, removedApp) == 0) {
                        if (FireLog.isLoggable(TAG, FireLog.WARN)) {
                            FireLog.w(TAG, "Could not delete app");
                        }
                    }
                }
            }

            // Remove the given shortcuts
            for (LauncherShortcutInfo removedShortcut : removedShortcuts) {
                // Any links to the removed shortcut must also be removed from the DB
                Collection<ItemLink> parentLinks = linkDao.findByShortcutId(db, removedShortcut.databaseId);
                try {
                    // Uses the same link-first order and error recovery as the app loop above.
                    linkDao.deleteAndUpdatePositions(db, parentLinks);
                } catch (SQLiteConstraintException e) {
                    RuntimeUtils.warnOrDie(TAG, "Could not delete links", e);
                    linkDao.normalizePositions(db);
                } finally {
                    // Zero deleted rows means the shortcut was not in the table; this is logged
                    // but not treated as a failure.
                    if (shortcutDao.delete(db, removedShortcut) == 0) {
                        if (FireLog.isLoggable(TAG, FireLog.WARN)) {
                            FireLog.w(TAG, "Could not delete shortcut");
                        }
                    }
                }
            }
            // Reached only when both loops finish without an escaping exception.
            db.setTransactionSuccessful();
        } finally {
            // Always runs, either committing or rolling back, so the transaction is never left
            // open.
            db.endTransaction();
        }
    }

    /**
     * Load the items in the given folder sorted by position, uses ItemLink and eager loading so
     * no more than one database hit will be made
     * @param db the database from which to load data
     * @param folder the folder for which to return items
     */
    public List<GridItem> loadFolderItemsSortedByPosition(final SQLiteDatabase db, final Folder folder) {
        Objects.requireNonNull(db);
        Objects.requireNonNull(folder);
        // The folder must already be stored, because its databaseId is bound as the container id
        // in the query.
        Objects.requireNonNull(folder.databaseId);

        // Make the data hit here - we want just one database query to make this easier on memory
        final String[] selectionArgs = {
                Long.toString(folder.databaseId)
        };

        // try-with-resources closes the cursor on both the return and the exception paths.
        try (Cursor result = db.rawQuery(FOLDER_ITEM_SELECTION, selectionArgs)) {
            // Sized from the row count; rows skipped for an unknown type leave the list shorter
            // than this.
            List<GridItem> items = new ArrayList<>(result.getCount());

            // On an empty result, isAfterLast is immediately true, so the loop does not run and an
            // empty list is returned.
            result.moveToFirst();
            while (!result.isAfterLast()) {
                int itemType = DbUtils.getIntColumn(result, "item_type");
                // 1 = app, 3 = shortcut, 2 = folder
                if (itemType == 1) {
                    // Passing the apps alias map lets fromCursor read app_id, app_label and the
                    // other app aliases instead of ambiguous bare names.
                    items.add(appMetadata.fromCursor(result, FOLDER_ITEM_COLUMN_MAPPINGS.get(appMetadata.tableName())));
                } else if (itemType == 3) {
                    items.add(shortcutMetadata.fromCursor(result, FOLDER_ITEM_COLUMN_MAPPINGS.get(shortcutMetadata.tableName())));
                } else if (itemType == 2) {
                    items.add(folderMetadata.fromCursor(result, FOLDER_ITEM_COLUMN_MAPPINGS.get(folderMetadata.tableName())));
                } else {
                    // A row with any other type adds nothing to the list; if warnOrDie returns,
                    // the loop moves on to the next row.
                    RuntimeUtils.warnOrDie(TAG, "Unexpected item type " + itemType);
                }

                result.moveToNext();
            }

            return items;
        }
    }
}
