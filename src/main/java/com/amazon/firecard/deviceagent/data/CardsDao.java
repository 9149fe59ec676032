/*
 * Reads and writes rows of the CARDS table through a caller-supplied SQLiteDatabase, and returns
 * open cursors, booleans or row counts. Single-table reads use a fixed column list. The general
 * query path joins CARDS to GROUPS on group_id and, when SQLite rejects the statement, retries
 * once after qualifying the first group_id in the selection. Card identity throughout is the pair
 * card_id plus producer_id, which matches the table's unique constraint. The class holds no state
 * of its own, so every returned cursor must be closed by the caller, and any transaction is the
 * caller's to manage.
 */
package com.amazon.firecard.deviceagent.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.template.utils.ValidationUtils;
import com.amazon.firecard.utility.FireLog;

import java.util.List;

public class CardsDao {

    private static final String TAG = FireLog.getTag(CardsDao.class);

    /**
     * Columns returned by the single-table reads. The *_orig columns of CARDS are not read here,
     * and this order fixes the column indexes of the returned cursors.
     */
    private static final String[] PROJECTION = {
        "card_id",
        "producer_id",
        "target",
        "rank",
        "group_id",
        "instance_id",
        "expiry",
        "create_time",
        "presentation_data",
        "presentation_version",
        "aggregate",
        "synced",
        "deleted",
        "syncable",
        "producer_source",
        "extra_data",
        "first_seen"
    };

    /**
     * concatenateWhere wraps each clause in parentheses and joins them with AND, so the arguments
     * bound to it must come in the order card id, then producer id.
     */
    private static final String CARD_KEY_SELECTION =
            DatabaseUtils.concatenateWhere(
                    "card_id=?",
                    "producer_id=?");

    public boolean insert(final SQLiteDatabase db, final ContentValues cardValues) throws SQLiteException {
        // When the validation check fails nothing is written and false is returned, the same
        // result as a failed insert.
        if (!ValidationUtils.validateInputNotNull(db, cardValues)) {
            return false;
        }

        // SQLiteDatabase.insert reports failure as -1 rather than throwing, so a second row with
        // the same card_id and producer_id, which breaks the unique constraint, becomes false
        // here.
        return db.insert("CARDS", "NULL", cardValues) != -1;
    }

    @Nullable
    public Cursor readCard(final SQLiteDatabase db, final String producerId, final String cardId) {
        if (!ValidationUtils.validateInputNotNull(db, producerId)) {
            return null;
        }

        String selection;
        String[] selectionArgs;

        // A null card id widens the read to every card of the producer; otherwise at most one row
        // can match because of the unique key.
        if (cardId != null) {
            selection = CARD_KEY_SELECTION;
            selectionArgs = new String[]{cardId, producerId};
        } else {
            selection = "producer_id=?";
            selectionArgs = new String[]{producerId};
        }

        // The cursor is handed back open, and the caller must close it.
        Cursor cursor = db.query("CARDS", PROJECTION, selection, selectionArgs, null, null, null);

        return cursor;
    }

    @Nullable
    public Cursor queryCardsForGroup(final SQLiteDatabase db, final String groupId) {
        if (!ValidationUtils.validateInputNotNull(db, groupId)) {
            return null;
        }

        // The column is prefixed with its table because group_id also exists in GROUPS, and a bare
        // name would be ambiguous in the join.
        String selection = "CARDS.group_id=?";

        return query(db, null, selection, new String[]{groupId}, null);
    }

    /**
     * Queries the Cards and Group tables. Note that the output Cursor *must* be closed.
     *
     * @param db The database
     * @param selection The selection string
     * @param selectionArgs The selection arguments
     * @return A cursor to Cards joined with Groups
     */
    @Nullable
    public Cursor query(final SQLiteDatabase db, final String selection, final String[] selectionArgs) {
        return query(db, null, selection, selectionArgs, null);
    }

    /**
     * Queries the Cards and Group tables. Note that the output Cursor *must* be closed.
     *
     * @param db The database
     * @param projectionIn A list of which columns to return. Passing null will return all columns, which is discouraged to prevent reading from the database more than necessary.
     * @param selection The selection string
     * @param selectionArgs The selection arguments
     * @param sortOrder The sort order
     * @return A cursor to Cards joined with Groups
     */
    @Nullable
    public Cursor query(final SQLiteDatabase db,
                        final String[] projectionIn,
                        final String selection,
                        final String[] selectionArgs,
                        final String sortOrder) {
        // Unlike queryCardsForGroup, selection and selectionArgs may be null here, which gives
        // every joined row.
        if (!ValidationUtils.validateInputNotNull(db)) {
            return null;
        }

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // LEFT OUTER JOIN keeps cards whose group_id has no GROUPS row; their GROUPS columns come
        // back null.
        queryBuilder.setTables("CARDS LEFT OUTER JOIN GROUPS ON (CARDS.group_id = GROUPS.group_id)");

        // Only the column list, where clause and sort order are set, while grouping, having and
        // limit stay empty. The selectionArgs are bound afterwards by rawQuery.
        String query = queryBuilder.buildQuery(projectionIn, selection, null, null, sortOrder, null);
        Cursor cursor;
        try {
            cursor = db.rawQuery(query, selectionArgs);
        } catch (SQLiteException exception) {
            try {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Attempting to fix query \"" + query + "\" by adding qualified group_id column to selection.");
                }
                cursor = addMissingTableToGroup(db, projectionIn, selection, selectionArgs, sortOrder, queryBuilder, exception);
            } catch (SQLiteException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Cannot query due to SQLiteException", e);
                }
                throw e;
            }
        }

        return cursor;
    }

    // group_id exists in both CARDS and GROUPS, so an unqualified group_id
    // makes the joined query fail because of ambiguity.
    @NonNull
    private Cursor addMissingTableToGroup(SQLiteDatabase db,
                                          String[] projectionIn,
                                          String selection,
                                          String[] selectionArgs,
                                          String sortOrder,
                                          SQLiteQueryBuilder queryBuilder,
                                          SQLiteException exception) {
        // A null selection, or one without the text group_id, gives index -1 and cannot be
        // rewritten, so the original exception is rethrown unchanged.
        int index = selection == null ? -1 : selection.indexOf("group_id");
        if (index == -1) {
            throw exception;
        }

        // Only the first occurrence is replaced. For example, "group_id=? AND rank>?" becomes
        // "CARDS.group_id=? AND rank>?", while a second group_id further on stays bare.
        selection = selection.substring(0, index) +
                "CARDS.group_id" +
                selection.substring(index + "group_id".length(), selection.length());

        // The same builder is reused, so the joined tables, columns and sort order match the first
        // attempt and only the where clause differs.
        String query = queryBuilder.buildQuery(projectionIn, selection, null, null, sortOrder, null);
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "New query: " + query);
        }

        // Errors from this second attempt are not caught here; the calling query method logs and
        // rethrows them.
        return db.rawQuery(query, selectionArgs);
    }

    @Nullable
    public Cursor readExpiredCards(final SQLiteDatabase db, final long expiryCutoff) {
        if (!ValidationUtils.validateInputNotNull(db)) {
            return null;
        }

        // Expiry 0 or null marks a card that never expires, and the bound is strict: with cutoff
        // 1000, expiry 999 matches while 1000 and 0 do not. The cutoff is bound as text, and the
        // column's numeric affinity makes SQLite compare it as a number.
        String selection = "expiry IS NOT NULL AND expiry>0 AND expiry<?";
        String[] selectionArgs = new String[]{Long.toString(expiryCutoff)};

        Cursor cursor = db.query("CARDS", PROJECTION, selection, selectionArgs, null, null, null);

        return cursor;
    }

    public boolean update(final SQLiteDatabase db, final ContentValues cardValuesToUpdate) {
        if (!ValidationUtils.validateInputNotNull(db, cardValuesToUpdate)) {
            return false;
        }

        // The key is taken from the values being written, so they must hold card_id and
        // producer_id as strings. Those two columns are rewritten with the same values, and a key
        // that matches no row returns false without inserting anything.
        int updateCount = db.update("CARDS", cardValuesToUpdate, CARD_KEY_SELECTION,
                new String[]{(String) cardValuesToUpdate.get("card_id"),
                        (String) cardValuesToUpdate.get("producer_id")});

        return updateCount > 0;
    }

    public boolean delete(final SQLiteDatabase db, final String producerId, final List<String> cardIdList) {
        if (!ValidationUtils.validateInputNotNull(db, producerId)) {
            return false;
        }

        // A null or empty list removes every card of the producer, not none of them.
        if (cardIdList == null || cardIdList.isEmpty()) {
            int deleteCount = db.delete("CARDS", "producer_id=?",
                    new String[]{producerId});
            return (deleteCount > 0);
        } else {
            int deleteCount = 0;
            // One array is reused across the deletes. Slot 1 keeps the producer id and slot 0 is
            // overwritten with each card id, matching the argument order of CARD_KEY_SELECTION.
            String[] selectionArgs = new String[2];
            selectionArgs[1] = producerId;
            for (String cardId : cardIdList) {
                // Null ids are skipped, so a list holding only nulls deletes nothing and returns
                // false.
                if (cardId != null) {
                    selectionArgs[0] = cardId;
                    deleteCount += db.delete("CARDS", CARD_KEY_SELECTION, selectionArgs);
                }
            }
            // Returns true when at least one id matched; ids that match no row are not reported
            // one by one. For example, ids a, b and c where only b exists give a count of 1 and
            // true.
            return (deleteCount != 0);
        }
    }

    /**
     * No validation is done: the selection and arguments go straight to SQLite, and a null
     * selection deletes every row.
     */
    public int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("CARDS", selection, selectionArgs);
    }

    public int deleteAllExpired(SQLiteDatabase db, long earliestCloudTimeAllowed) {
        if (!ValidationUtils.validateInputNotNull(db)){
            return 0;
        }

        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Deleting expired cards");
            }

            // Same predicate as readExpiredCards, so rows with expiry 0 or null are kept and a row
            // whose expiry equals the cutoff is not deleted.
            String selection = "expiry IS NOT NULL AND expiry>0 AND expiry<?";
            String[] selectionArgs = new String[]{Long.toString(earliestCloudTimeAllowed)};

            return db.delete("CARDS", selection, selectionArgs);
        } catch (SQLiteException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed to delete expired cards from Table Cards", e);
            }
            // A failure is swallowed and reported as 0, which callers cannot tell apart from
            // nothing having expired.
            return 0;
        }
    }

    public int deleteAll(SQLiteDatabase db) {
        if (!ValidationUtils.validateInputNotNull(db)) {
            return 0;
        }

        // The where clause "1" matches every row while still making delete return the number of
        // rows removed.
        return db.delete("CARDS", "1", null);
    }

    public boolean deleteNullExpiryInsiderCards(SQLiteDatabase db) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Deleting Insider cards with null expiry...");
        }
        // This is the reverse of the expiry predicate: it targets the cards of the one hard-coded
        // producer that have no expiry.
        String selection = "producer_id=? AND (expiry IS NULL OR expiry = 0)";
        String[] selectionArgs = new String[] {"MarioInsiderFireCardProducer"};
        try {
            int numberOfCardsDeleted= delete(db, selection, selectionArgs);
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Deleted " + numberOfCardsDeleted + " MarioInsiderFireCardProducer produced cloud cards with null expiry.");
            }
        } catch (SQLiteException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed to delete Insider cards with null expiry", e);
            }
            return false;
        }
        // Returns true even when no row matched; false is returned only when SQLite threw.
        return true;
    }
}
