package com.amazon.firelauncher.itemsuppression.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.templatedatasources.CardKey;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Data Access Object to insert, delete and query entries from item suppression db.
 */
@NotThreadSafe
public class ItemSuppressionDao {
    private static final String TAG = FireLog.getTag(ItemSuppressionDao.class);
    private final ItemSuppressionDbHelper dbHelper;
    private final SQLiteTableHelper tableHelper;
    private SQLiteStatement insertStatement;
    private SQLiteDatabase insertStatementDb;
    private SQLiteStatement deleteStatement;
    private SQLiteDatabase deleteStatementDb;

    /**
     * Constructs an ItemSuppressionDao.
     * @param context The Android application context for initialization.
     */
    public ItemSuppressionDao(final Context context) {
        this.dbHelper = ItemSuppressionDbHelper.getInstance(context);
        this.tableHelper = new ItemSuppressionTableHelper();
    }

    /** insertOrUpdate the {@code suppressedItems} table with the parameters provided. Replace old rows.
     *
     * @param producerId              The {@code producer_id} for this entry.
     * @param cardId                  The {@code card_id} for this entry.
     * @param itemSuppressionId       The {@code item_suppression_id} for this entry.
     * @param suppressTime            The epoch time of the insert for this entry.
     *
     * @see com.amazon.firelauncher.itemsuppression.db.ItemSuppressionTableHelper
     */
    public void insertOrUpdate(final String producerId, final String cardId,
                               final String itemSuppressionId, final long suppressTime) {
        try {
            SQLiteDatabase rawDb = dbHelper.getWritableDatabase();
            // The compiled statement is cached while the database stays the same. Calls must stay
            // on one thread, as the class is not thread safe.
            SQLiteStatement statement = getInsertStatement(rawDb);
            statement.clearBindings();

            // Bind positions must match the placeholders in the helper's insert statement. Card id
            // binds first, unlike the parameter order.
            statement.bindString(1, cardId);
            statement.bindString(2, producerId);
            statement.bindString(3, itemSuppressionId);
            statement.bindLong(4, suppressTime);
            statement.executeInsert();

        } catch (Exception e) {
            // If these is a db corruption exception, then it the db is rebuilt and new data copied over.
            if (!dbHelper.handleDbRebuildWorthyException(e)) {
                RuntimeUtils.wtfOrDie(TAG, "Exception while adding entry.", e);
            }
        }
    }

    /**
     * Delete any entries in the {@code suppressedItems} table, that match the {@code cardId}, {@code producerId},
     * and {@code itemSuppressionIds} provided.
     *
     * @param cardId                  The {@code card_id} to match to the row.
     * @param producerId              The {@code producer_id} to match to the row.
     * @param itemSuppressionIds      The set if {@code itemSuppressionIds} to delete.
     */
    public void delete(final String cardId, final String producerId,
                       final Set<String> itemSuppressionIds) {
        // Opening the database and compiling the statement happen outside the try, so their
        // failures propagate to the caller.
        SQLiteDatabase rawDb = dbHelper.getWritableDatabase();
        SQLiteStatement statement = getDeleteStatement(rawDb);

        // One transaction covers all ids, so either all rows for the card are removed or none are.
        // An empty set commits with no change.
        rawDb.beginTransaction();
        try {
            for (String itemSuppressionId : itemSuppressionIds) {
                statement.clearBindings();

                statement.bindString(1, cardId);
                statement.bindString(2, producerId);
                statement.bindString(3, itemSuppressionId);
                statement.executeUpdateDelete();
            }
            rawDb.setTransactionSuccessful();
        } catch (Exception e) {
            // If these is a db corruption exception, then the db is rebuilt and new data copied over.
            if (!dbHelper.handleDbRebuildWorthyException(e)) {
                RuntimeUtils.wtfOrDie(TAG, "Exception while removing entry.", e);
            }
        } finally {
            // Without setTransactionSuccessful, as after an exception, endTransaction rolls back
            // every delete in the loop.
            rawDb.endTransaction();
        }
    }

    /**
     * Delete all table entries in the suppressedItems table.
     */
    public void deleteAll() {
        SQLiteDatabase rawDb = dbHelper.getWritableDatabase();
        try {
            rawDb.delete(tableHelper.tableName(), null, null);
        } catch (Exception e) {
            // If these is a db corruption exception, then the db is rebuilt and new data copied over.
            if (!dbHelper.handleDbRebuildWorthyException(e)) {
                RuntimeUtils.wtfOrDie(TAG, "Exception while removing all entries.", e);
            }
        }
    }

    /**
     * Return a map of each {@link CardKey} to the set of item suppression ids each card has.
     *
     * @return a map of {@link CardKey} to item suppression id set.
     * @see com.amazon.firelauncher.itemsuppression.db.ItemSuppressionTableHelper
     */
    public Map<CardKey, Set<String>> queryAll() {
        SQLiteDatabase rawDb = dbHelper.getReadableDatabase();
        Map<CardKey, Set<String>> result = new HashMap<>();

        // Columns are read by position: 0 card id, 1 producer id, 2 item suppression id.
        // QUERY_ALL_ENTRIES must select them in that order. The cursor is closed by
        // try-with-resources.
        try (Cursor row = rawDb.rawQuery(ItemSuppressionTableHelper.QUERY_ALL_ENTRIES, null)) {
            if (row != null && row.getCount() > 0) {
                row.moveToFirst();

                while (!row.isAfterLast()) {
                    String cardId = row.getString(0);
                    String producerId = row.getString(1);
                    String itemSuppressionId = row.getString(2);

                    CardKey key = new CardKey.Builder()
                            .withProducerId(producerId)
                            .withCardId(cardId)
                            .build();
                    // Rows sharing a card and producer are grouped into one set, and duplicate
                    // item ids collapse.
                    if (result.containsKey(key)) {
                        result.get(key).add(itemSuppressionId);
                    } else {
                        result.put(key, new HashSet<String>(){{
                            add(itemSuppressionId);
                        }});
                    }
                    row.moveToNext();
                }
            }
        } catch (Exception e) {
            if (!dbHelper.handleDbRebuildWorthyException(e)) {
                RuntimeUtils.wtfOrDie(TAG, "Failed to load suppressed items", e);
            }
        }
        // Never null. After a handled exception this holds only the rows read before the failure,
        // possibly none.
        return result;
    }

    private SQLiteStatement getInsertStatement(final SQLiteDatabase rawDb) {
        if (insertStatement == null || insertStatementDb != rawDb) {
            if (insertStatement != null) {
                insertStatement.close();
            }
            insertStatement = rawDb.compileStatement(tableHelper.insertStatement());
            insertStatementDb = rawDb;
        }
        return insertStatement;
    }

    private SQLiteStatement getDeleteStatement(final SQLiteDatabase rawDb) {
        if (deleteStatement == null || deleteStatementDb != rawDb) {
            if (deleteStatement != null) {
                deleteStatement.close();
            }
            deleteStatement = rawDb.compileStatement(tableHelper.deleteStatement());
            deleteStatementDb = rawDb;
        }
        return deleteStatement;
    }
}
