/*
 * Reads and rewrites rows of the item_links table, where each row places one app, shortcut or
 * folder at an integer position inside a container, and keeps each container's positions
 * contiguous as links are inserted, moved and deleted. Because the table declares (container_id,
 * position) UNIQUE, the shifting methods update rows in an order chosen so each row moves into a
 * slot already freed, parking a moved row at -1 where needed. Most methods take an SQLiteDatabase
 * so callers can compose them inside one transaction. The db-less overloads open the helper's
 * database themselves, and several hand any exception to handleDbRebuildWorthyException before
 * rethrowing.
 */
package com.amazon.firelauncher.appsgrid.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.CollectionUtils;
import com.amazon.firelauncher.appsgrid.db.orm.BaseDao;
import com.amazon.firelauncher.appsgrid.db.orm.DbOpenHelper;
import com.amazon.firelauncher.appsgrid.db.orm.Optional;
import com.amazon.firelauncher.appsgrid.model.ItemLink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ItemLinkDao extends BaseDao<ItemLink> {

    private static final String TAG = FireLog.getTag(ItemLinkDao.class);

    public ItemLinkDao(final DbOpenHelper dbOpenHelper) {
        // Passes ItemLinkMetadata to the base class; this class later reads it as tableMetadata
        // for the table name and the cursor-to-ItemLink mapping.
        super(TAG, dbOpenHelper, new ItemLinkMetadata());
    }

    /**
     * Temporarily marks the moved item with index of -1 in order to find it later to update;
     * this is also necessary since inserting an item temporarily at an index higher or lower than its final position
     * will violate unique index checks.
     *
     * @param containerId   the repository ID associated with the folder
     * @param start         the start position of the move
     * @param end           the end position of the move
     */
    public void moveItemInFolder(final long containerId, final int start, final int end) {
        // The whole shift runs in one transaction on the writable database. If any single update
        // fails, setTransactionSuccessful is never reached and endTransaction rolls every update
        // back, so no row is left parked at -1.
        try {
            SQLiteDatabase database = getDbOpenHelper().getWritableDatabase();
            try {
                database.beginTransaction();
                moveItemInFolder(database, containerId, start, end);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            // The exception goes to the helper's handleDbRebuildWorthyException and is then
            // rethrown unchanged, so the caller still sees the failure.
            getDbOpenHelper().handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * Temporarily marks the moved item with index of -1 in order to find it later to update;
     * this is also necessary since inserting an item temporarily at an index higher or lower than its final position
     * will violate unique index checks.
     *
     * @param db            the db to use
     * @param containerId   the repository ID associated with the folder
     * @param start         the start position of the move
     * @param end           the end position of the move
     */
    public void moveItemInFolder(final SQLiteDatabase db, final long containerId, final int start, final int end) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "moveItemInFolder start=" + start + ", end=" + end + ", folder=" + containerId);
        }

        // With equal start and end there is nothing to shift, so the method returns before
        // touching the database.
        if (start == end) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "not moving item, start == end");
            }
            return;
        }

        // Fetches every link whose position lies between start and end inclusive, in ascending
        // order, so the row being moved sits at one end of the list. The list must not be empty:
        // get(0) or get(size - 1) below throws IndexOutOfBoundsException when no link lies in the
        // range.
        List<ItemLink> itemLinksToMove = findByContainerIdWithinPositions(db, containerId, start, end);
        // update the items, starting at their end points first because of unique constraint
        ItemLink itemLinkBeingMoved;
        // Example: start=2, end=5 with rows at 2, 3, 4, 5. Row 2 is parked at -1, then rows 3, 4,
        // 5 become 2, 3, 4 in ascending order, so each lands on the slot just vacated. The parked
        // row is finally set to 5.
        if (start < end) { // moving left to right, end is greater than start
            itemLinkBeingMoved = itemLinksToMove.get(0);
            itemLinkBeingMoved.position = -1; // temporary position so the shifts don't violate the unique constraint
            update(db, itemLinkBeingMoved);

            for (int i = 1; i < itemLinksToMove.size(); i++) {
                ItemLink itemLink = itemLinksToMove.get(i);
                itemLink.position--;
                update(db, itemLink);
            }
        } else {
            // Example: start=5, end=2 with rows at 2 through 5. Row 5 is parked at -1, then rows
            // 4, 3, 2 are walked from the top down and become 5, 4, 3, each filling the slot just
            // freed. The parked row finally takes position 2.
            itemLinkBeingMoved = itemLinksToMove.get(itemLinksToMove.size() - 1);
            itemLinkBeingMoved.position = -1; // temporary position so the shifts don't violate the unique constraint
            update(db, itemLinkBeingMoved);

            for (int i = itemLinksToMove.size() - 2; i >= 0; i--) {
                ItemLink itemLink = itemLinksToMove.get(i);
                itemLink.position++;
                update(db, itemLink);
            }
        }
        // The target slot is free only after every neighbour has shifted, so the parked row gets
        // its final position last.
        itemLinkBeingMoved.position = end;
        update(db, itemLinkBeingMoved);
    }

    public void moveItemToEndOfFolder(final SQLiteDatabase db, final Long oldContainerId,
                                      final int itemType,final Long itemId, final Long containerId) {
        // maxPositionForContainer returns -1 for a container with no links, so the item lands at 0
        // in an empty folder and at n when positions run 0..n-1. It is evaluated as an argument,
        // before moveItemToFolder deletes the old link.
        moveItemToFolder(db, oldContainerId, itemType, itemId, containerId, maxPositionForContainer(db, containerId) + 1);
    }

    public long moveItemToEndOfFolderIgnoreConflict(final SQLiteDatabase db, final Long oldContainerId,
                                                    final int itemType, final Long itemId, final Long containerId) {
        // Uses the same end-position calculation; the returned long is whatever
        // saveWithOnConflictStrategy yields for the insert attempt.
        return moveItemToFolderIgnoreConflict(
                db, oldContainerId, itemType, itemId, containerId, maxPositionForContainer(db, containerId) + 1);
    }

    public void moveItemToFolder(final SQLiteDatabase db, final Long oldContainerId, final int itemType,
                                 final Long itemId, final Long containerId, final int newPosition) {
        // findAndDelete compacts the old container's positions after removing the link. If no
        // single matching link exists there, nothing is deleted and the new link is still saved.
        findAndDelete(db, oldContainerId, itemType, itemId);
        save(db, new ItemLink(containerId, itemType, itemId, newPosition));
    }

    public long moveItemToFolderIgnoreConflict(final SQLiteDatabase db, final Long oldContainerId, final int itemType,
                                               final Long itemId, final Long containerId, final int newPosition) {
        // With CONFLICT_IGNORE, SQLite silently skips an insert that would break a UNIQUE
        // constraint, such as an occupied position or the same item already in the target
        // container. By then the old link has already been deleted.
        findAndDelete(db, oldContainerId, itemType, itemId);
        return saveWithOnConflictStrategy(db, new ItemLink(containerId, itemType, itemId, newPosition),
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public Optional<ItemLink> findByItemId(final long containerId, final int itemType, final long itemId) {
        return findByItemId(getDbOpenHelper().getReadableDatabase(), containerId, itemType, itemId);
    }

    public Optional<ItemLink> findByItemId(final SQLiteDatabase db, final long containerId, final int itemType, final long itemId) {
        // The item type picks which of app_id, shortcut_id or folder_id holds the item's id. A
        // type missing from the map yields an empty Optional without running a query.
        String itemIdColumn = ItemLinkMetadata.ITEM_TYPE_TO_ITEM_ID_MAP.get(itemType);
        if (itemIdColumn == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "could not find item column id with item type: " + itemType);
            }
            return new Optional<>(null, false);
        }
        final Collection<ItemLink> itemLinks = findByColumnValues(
                db, new String[] {ItemLinkMetadata.Columns.CONTAINER_ID, ItemLinkMetadata.Columns.ITEM_TYPE, itemIdColumn},
                String.valueOf(containerId), String.valueOf(itemType), String.valueOf(itemId));
        // Zero matches and more than one match are both reported as absent, so a value comes back
        // only when the container holds exactly one link for the item.
        if (itemLinks.size() != 1) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "could not find item in container");
            }
            return new Optional<>(null, false);
        }
        return new Optional<>(itemLinks.iterator().next(), true);
    }

    public Collection<ItemLink> findByAppId(final long itemId) {
        try {
            return findByAppId(getDbOpenHelper().getReadableDatabase(), itemId);
        } catch (Exception e) {
            getDbOpenHelper().handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    public Collection<ItemLink> findByShortcutId(final long itemId) {
        try {
            return findByShortcutId(getDbOpenHelper().getReadableDatabase(), itemId);
        } catch (Exception e) {
            getDbOpenHelper().handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    public Collection<ItemLink> findByAppId(final SQLiteDatabase db, final long itemId) {
        // Item type 1 is the type ITEM_TYPE_TO_ITEM_ID_MAP pairs with app_id. No container filter
        // is applied, so the result holds one link per container that contains the app.
        return findByColumnValues(db, new String[]{ItemLinkMetadata.Columns.ITEM_TYPE, ItemLinkMetadata.Columns.APP_ID}, String.valueOf(1), String.valueOf(itemId));
    }

    public Collection<ItemLink> findByShortcutId(final SQLiteDatabase db, final long itemId) {
        // Type 3 pairs with shortcut_id, giving every container's link to the shortcut.
        return findByColumnValues(db, new String[]{ItemLinkMetadata.Columns.ITEM_TYPE, ItemLinkMetadata.Columns.SHORTCUT_ID}, String.valueOf(3), String.valueOf(itemId));
    }

    public Collection<ItemLink> findByFolderId(final SQLiteDatabase db, final long itemId) {
        // Type 2 pairs with folder_id, so this finds the links that place the given folder inside
        // other containers.
        return findByColumnValues(db, new String[]{ItemLinkMetadata.Columns.ITEM_TYPE, ItemLinkMetadata.Columns.FOLDER_ID}, String.valueOf(2), String.valueOf(itemId));
    }

    public void findAndDelete(final SQLiteDatabase db, final ItemLink itemLink) {
        // A null link makes this a no-op.
        if (itemLink == null) {
            return;
        }

        findAndDelete(db, itemLink.containerId, itemLink.itemType, itemLink.itemId);
    }

    public void findAndDelete(final SQLiteDatabase db, final long containerId, final int itemType, final long itemId) {
        findAndDelete(db, containerId, itemType, itemId, true);
    }

    public void findAndDelete(final SQLiteDatabase db, final long containerId, final int itemType, final long itemId, boolean updatePositions) {
        Optional<ItemLink> itemLinkOptional = findByItemId(db, containerId, itemType, itemId);
        if (itemLinkOptional.hasValue) {
            // With updatePositions false the row is deleted but later links keep their positions,
            // leaving a gap that normalizePositions can close.
            if (updatePositions) {
                deleteAndUpdatePositions(db, itemLinkOptional.value);
            } else {
                delete(db, itemLinkOptional.value);
            }
        }
    }

    public List<ItemLink> findByContainerIdWithinPositions(final SQLiteDatabase db, final Long containerId, final long start, final long end) {
        // start and end may be given in either order, and the range is inclusive at both ends. For
        // example, start=5, end=2 queries positions 2 through 5.
        final long max = Math.max(start, end);
        final long min = Math.min(start, end);

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "findByContainerIdWithinPositions " + tableMetadata.tableName() + ", containerId=" + containerId + ", start=" + start + ", end=" + end);
        }

        // Results come in ascending position order, which the shifting loops in this class rely on
        // to choose their update order. Callers pass Integer.MAX_VALUE as end to mean every
        // position from start upward.
        final String query = "SELECT * FROM " + tableMetadata.tableName()
                + " WHERE " + ItemLinkMetadata.Columns.CONTAINER_ID + " = ? AND " + ItemLinkMetadata.Columns.POSITION + " >= ? AND " + ItemLinkMetadata.Columns.POSITION + " <= ? ORDER BY " + ItemLinkMetadata.Columns.POSITION + " ASC";
        return query(
                db,
                query, String.valueOf(containerId), String.valueOf(min), String.valueOf(max)
        );
    }

    public Collection<ItemLink> findByContainerId(final Long containerId) {
        try {
            return findByContainerId(getDbOpenHelper().getReadableDatabase(), containerId);
        } catch (Exception e) {
            getDbOpenHelper().handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    public Collection<ItemLink> findAppsInContainer(final Long containerId) {
        return findByContainerIdAndItemType(containerId, 1);
    }

    public Collection<ItemLink> findShortcutsInContainer(final Long containerId) {
        return findByContainerIdAndItemType(containerId, 3);
    }

    public Collection<ItemLink> findFoldersInContainer(final Long containerId) {
        return findByContainerIdAndItemType(containerId, 2);
    }

    private Collection<ItemLink> findByContainerIdAndItemType(final Long containerId, final int itemType) {
        // A null container id returns an empty list without running a query.
        if (containerId == null) {
            return new ArrayList<>();
        }
        // Unlike the wrappers above, this query uses the readable database without routing
        // exceptions to handleDbRebuildWorthyException.
        return findByColumnValues(getDbOpenHelper().getReadableDatabase(), new String[]{ItemLinkMetadata.Columns.CONTAINER_ID, ItemLinkMetadata.Columns.ITEM_TYPE}, String.valueOf(containerId), String.valueOf(itemType));
    }

    public Collection<ItemLink> findByContainerId(final SQLiteDatabase db, final Long containerId) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "findByFolderId containerId=" + containerId);
        }
        // Matches on container_id only, so rows of every item type come back and no position order
        // is requested.
        return findByColumnValue(
            db, ItemLinkMetadata.Columns.CONTAINER_ID, String.valueOf(containerId)
        );
    }

    /**
     * Load all ItemLinks for all containers sorting each container's items by their position
     *
     * @return the list of ItemLinks
     */
    public List<ItemLink> loadAllSortedByPosition() {
        return loadAllSortedByPosition(getDbOpenHelper().getReadableDatabase());
    }

    /**
     * Load all ItemLinks for all containers sorting each container's items by their position
     *
     * @return the list of ItemLinks
     */
    public List<ItemLink> loadAllSortedByPosition(SQLiteDatabase db) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "loadAllSortedByPosition " + tableMetadata.tableName());
        }
        List<ItemLink> all = new LinkedList<>();
        Cursor resultCursor = null;
        try {
            // Ordering by container_id first and then position groups each container's links
            // together in position order. ASC applies to position; container_id uses SQLite's
            // default ascending order.
            StringBuilder query = new StringBuilder("SELECT * FROM ");
            query.append(tableMetadata.tableName());
            query.append(" ORDER BY ");
            query.append(ItemLinkMetadata.Columns.CONTAINER_ID);
            query.append(", ");
            query.append(ItemLinkMetadata.Columns.POSITION);
            query.append(" ASC");
            resultCursor = db.rawQuery(query.toString(), null);
            while (resultCursor.moveToNext()) {
                ItemLink fromCursor = tableMetadata.fromCursor(resultCursor);
                all.add(fromCursor);
            }
        } finally {
            // The cursor is closed in finally even when fromCursor throws partway, for example on
            // an unknown item type.
            if (resultCursor != null) {
                resultCursor.close();
            }
        }
        return all;
    }

    /**
     * Load all ItemLinks for the given container sorting each container's items by their position
     *
     * @param containerId the id of the container for which to load the items
     * @return the list of ItemLinks
     */
    public List<ItemLink> loadAllForContainerIdSortedByPosition(final long containerId) {
        return loadAllForContainerIdSortedByPosition(getDbOpenHelper().getReadableDatabase(), containerId);
    }

    /**
     * Load all ItemLinks for the given container sorting each container's items by their position
     *
     * @param db the db to use
     * @param containerId the id of the container for which to load the items
     * @return the list of ItemLinks
     */
    public List<ItemLink> loadAllForContainerIdSortedByPosition(final SQLiteDatabase db, final long containerId) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "loadAllForContainerIdSortedByPosition: " + containerId);
        }
        final String query = "SELECT * FROM "
                + tableMetadata.tableName()
                + " WHERE " + ItemLinkMetadata.Columns.CONTAINER_ID + " = ?"
                + " ORDER BY " + ItemLinkMetadata.Columns.POSITION + " ASC";
        final Cursor itemLinks = db.rawQuery(query, new String[] { Long.toString(containerId) });
        try {
            // The list is sized from the cursor's row count. For an empty result, moveToFirst
            // fails and isAfterLast is already true, so the loop is skipped and an empty list is
            // returned.
            final List<ItemLink> itemLinksList = new ArrayList<>(itemLinks.getCount());
            itemLinks.moveToFirst();
            while (!itemLinks.isAfterLast()) {
                final ItemLink itemLink = tableMetadata.fromCursor(itemLinks);
                itemLinksList.add(itemLink);
                itemLinks.moveToNext();
            }
            return itemLinksList;
        }finally {
            if (itemLinks != null) {
                itemLinks.close();
            }
        }
    }

    public void deleteAndUpdatePositions(final SQLiteDatabase db, final Collection<ItemLink> toDelete) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "deleteAndUpdatePositions links #" + toDelete.size());
        }

        // Each link is deleted by database id in turn, and each deletion re-reads its container,
        // so positions compacted by an earlier deletion are seen by the next one.
        for (ItemLink itemLink : toDelete) {
            deleteAndUpdatePositions(db, itemLink.databaseId);
        }
    }

    public void deleteAndUpdatePositions(final SQLiteDatabase db, final ItemLink toDelete) {
        if (toDelete == null) {
            return;
        }
        deleteAndUpdatePositions(db, toDelete.databaseId);
    }

    public void deleteAndUpdatePositions(final SQLiteDatabase db, final Long toDeleteDbId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "deleteAndUpdatePositions link.id=" + toDeleteDbId);
        }

        // The row is re-read by id, so the position used for compaction is the stored one rather
        // than the caller's copy. A missing row makes this a logged no-op.
        Optional<ItemLink> toDeleteOptional = findById(db, toDeleteDbId);

        if (!toDeleteOptional.hasValue) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "deleteAndUpdatePositions: cannot find link to delete = " + toDeleteDbId);
            }
            return;
        }

        int deleteLinkFlag = delete(db, toDeleteDbId);

        // Neighbours are shifted only when delete reports at least one removed row.
        if (deleteLinkFlag > 0) {
            ItemLink toDelete = toDeleteOptional.value;

            //update sort positions
            int linkSortPosition = toDelete.position + 1;
            // Example: deleting the link at position 2 in a container holding 0..4 fetches the
            // rows at 3 and 4. The ascending loop below moves them to 2 and 3, each into the slot
            // just vacated.
            List<ItemLink> toUpdate = findByContainerIdWithinPositions(db, toDelete.containerId, linkSortPosition, Integer.MAX_VALUE);

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "deleteAndUpdatePositions: link deleted =" + toDeleteOptional);
            }

            if (toUpdate.size() > 0 && FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "decrementing positions of " + toUpdate.size() + "items to the left");
            }

            for (ItemLink linkToUpdate : toUpdate) {
                // The pre-decrement changes the in-memory position first and then writes that new
                // value, so the object and the row agree afterwards.
                updatePosition(db, linkToUpdate, --linkToUpdate.position);
            }
        }
    }

    public int updatePosition(SQLiteDatabase db, ItemLink itemLink, int newPosition) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "updatePosition itemLink=" + itemLink + " with new position: " + newPosition);
        }
        // A link that was never saved has no database id, so nothing is written and 0 rows is
        // returned.
        if (itemLink.databaseId == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "cannot updatePosition for itemLink=" + itemLink + " because the database id is null");
            }
            return 0;
        }
        final ContentValues values = new ContentValues();
        values.put(ItemLinkMetadata.Columns.POSITION, newPosition);
        String whereClause = ItemLinkMetadata.Columns.ID + "=?";
        String[] whereArgs = { itemLink.databaseId.toString() };
        // Writes only the position column, matched by primary key, and returns the number of rows
        // changed. The caller must keep the in-memory position in step.
        return db.update(tableMetadata.tableName(), values, whereClause, whereArgs);
    }

    public void insertAndUpdatePositions(final SQLiteDatabase db, final ItemLink itemLink) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "insertAndUpdatePositions " + itemLink);
        }
        // update all items that shifted to the right
        List<ItemLink> itemsShiftedRight = findByContainerIdWithinPositions(db, itemLink.containerId, itemLink.position, Integer.MAX_VALUE);
        if (itemsShiftedRight.size() > 0 && FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "increment positions of " + itemsShiftedRight.size() + " items to the right.");
        }
        // traverse backwards due to consecutive position
        for (int i = itemsShiftedRight.size() - 1; i >= 0; i--) {
            // Example: inserting at 1 into a container holding 0..3 fetches rows 1, 2, 3 and walks
            // them from the end: 3 becomes 4, 2 becomes 3, 1 becomes 2. The new link is then saved
            // at 1.
            ItemLink shiftedItemLink = itemsShiftedRight.get(i);
            shiftedItemLink.position++;
            // An update that changes no row stops the method before save, so the new link is not
            // inserted; shifts already written stay unless the caller's transaction rolls back.
            if (update(db, shiftedItemLink) == 0) {
                return; // stop if an update fails
            }
        }

        // The new link is saved only once its position has been freed by the shifts above.
        save(db, itemLink);
    }

    /**
     * @return the largest position among item links belonging to the container
     */
    public int maxPositionForContainer(final SQLiteDatabase db, final Long containerId) {
        // GROUP BY container_id makes a container with no links return no row at all, rather than
        // one row holding NULL, and the -1 branch below relies on that. Example: positions 0..3
        // give 3.
        final String query = "SELECT MAX("
                + ItemLinkMetadata.Columns.POSITION
                + ") FROM "
                + tableMetadata.tableName()
                + " WHERE "
                + ItemLinkMetadata.Columns.CONTAINER_ID + " = ?"
                + " GROUP BY " + ItemLinkMetadata.Columns.CONTAINER_ID;
        Cursor result = null;
        try {
            result = db.rawQuery(query, new String[] {String.valueOf(containerId)});
            if (result.moveToFirst()) {
                final int count = result.getInt(0);
                return count;
            } else {
                // Returning -1 for an empty container lets callers use max + 1 as the next
                // position, which yields 0.
                return -1;
            }
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }


    public Optional<ItemLink> findOptionalByAppId(final SQLiteDatabase db, final long itemDbId) {
        Collection<ItemLink> matches = findByAppId(db, itemDbId);

        // An app can be linked in several containers, at most once each under the UNIQUE
        // (container_id, app_id) constraint, so this returns whichever match the collection yields
        // first.
        if (matches == null || matches.isEmpty()) {
            return new Optional<>(null, false);
        } else {
            return new Optional<>(matches.iterator().next(), true);
        }
    }

    public Optional<ItemLink> findOptionalByShortcutId(final SQLiteDatabase db, final long itemDbId) {
        Collection<ItemLink> matches = findByShortcutId(db, itemDbId);

        // Applies the same first-match rule to shortcuts.
        if (matches == null || matches.isEmpty()) {
            return new Optional<>(null, false);
        } else {
            return new Optional<>(matches.iterator().next(), true);
        }
    }

    /**
     * this function is robust against itemlinks with unique constraint against container ID & position
     */
    public void normalizePositions(final SQLiteDatabase db) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "normalizePositions");
        }
        // Every link in the table is loaded and grouped by container id through
        // CollectionUtils.collect, then each group is sorted by position in memory.
        Collection<ItemLink> all = loadAll(db);
        final Map<Long, List<ItemLink>> itemLinksByContainerId = CollectionUtils.collect(all, new CollectionUtils.Mapper<ItemLink, Long>() {
            @Override
            public Long map(ItemLink input) {
                return input.containerId;
            }
        });

        for (Map.Entry<Long, List<ItemLink>> containerIdEntries : itemLinksByContainerId.entrySet()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "normalizePositions for folder " + containerIdEntries.getKey());
            }
            List<ItemLink> value = containerIdEntries.getValue();
            Collections.sort(value, new Comparator<ItemLink>() {
                @Override
                public int compare(ItemLink itemLink, ItemLink itemLink2) {
                    return Integer.valueOf(itemLink.position).compareTo(itemLink2.position);
                }
            });
            // Rewrites positions to 0..n-1 in ascending order, skipping links already in place;
            // for example, positions 0, 2, 5 become 0, 1, 2. When stored positions are distinct
            // and non-negative, the link at index i has a position of at least i, so each write
            // targets a slot no other link still holds.
            for (int i = 0; i < value.size(); i++) {
                ItemLink itemLink = value.get(i);
                if(itemLink.position != i) {
                    itemLink.position = i;
                    updatePosition(db, itemLink, i);
                }
            }
        }
    }
}
