package com.amazon.firelauncher.itemsuppression.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.amazon.firecard.consumer.util.TimeProvider;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Data Access Object for {@code ad_pause} table.
 */
@NotThreadSafe
public class AdPauseDao {

    private static final String TAG = FireLog.getTag(AdPauseDao.class);

    private final ItemSuppressionDbHelper dbHelper;
    private final SQLiteTableHelper tableHelper;
    private final int pauseDurationInDays;
    private SQLiteStatement insertStatement;
    private SQLiteDatabase insertStatementDb;

    // All column query
    private static final String[] ALL_COLUMNS = {"*"};

    // Where clause for search contentId pause
    private static final String QUERY_WHERE_CLAUSE = new StringBuilder()
            .append("content_id")
            .append("=? AND ")
            .append("event_time")
            .append(" > ?")
            .toString();

    private static final String PRUNE_WHERE_CLAUSE = new StringBuilder()
            .append("event_time")
            .append(" <= ?")
            .toString();

    /**
     * Constructs an AdPauseDao.
     *
     * @param context The Android application context for initialization.
     */
    public AdPauseDao(final Context context) {
        // The default pause window is 30 days.
        this(ItemSuppressionDbHelper.getInstance(context), 30);
    }

    /*package*/ AdPauseDao(
            final ItemSuppressionDbHelper dbHelper,
            final int pauseDurationInDays) {
        this.dbHelper = dbHelper;
        this.tableHelper = new AdPauseTableHelper();
        this.pauseDurationInDays = pauseDurationInDays;
    }

    /**
     * Inserts a new {@code ad_pause} table entry. The pause duration of this entry is controlled by the
     * {@code pauseDurationInDays} constructor parameter.
     *
     * @param contentId The {@code content_id} for this entry.
     *
     * @see AdPauseTableHelper
     */
    public void insert(final String contentId) {
        try {
            SQLiteDatabase rawDb = dbHelper.getWritableDatabase();
            // The compiled statement is cached against the database passed, and reused by later
            // inserts while that database stays the same.
            SQLiteStatement statement = getInsertStatement(rawDb);
            // Clears the previous call's bindings before binding this entry.
            statement.clearBindings();

            statement.bindString(1, contentId);
            statement.bindLong(2, TimeProvider.getCurrentTimeMillis());
            statement.executeInsert();

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Insert entry for content [%s]",
                        RuntimeUtils.obscure(contentId)));
            }
        } catch (Exception e) {
            // If these is a db corruption exception, then the db is rebuilt and new data copied over.
            if (!dbHelper.handleDbRebuildWorthyException(e)) {
                RuntimeUtils.wtfOrDie(TAG, "Exception on insert.", e);
            }
        }
    }

    /**
     * Prune table entries older than the {@code pauseDurationInDays}, defined in class constructor. A prune will
     * remove entries that have an {@code event_time} less-than or equal to the
     * calculated time before the current epoch time.
     *
     * @return integer number of deleted entries
     */
    public int pruneExpiredEntries() {

        // Calculate the timestamp that is {pauseDurationInDays} days before the current time.
        long cutOffTime = System.currentTimeMillis() -
                TimeUnit.DAYS.toMillis(this.pauseDurationInDays);

        String[] whereArgs = {String.valueOf(cutOffTime)};

        // Prune uses "<= cutoff" and the pause check uses "> cutoff". An entry exactly at the
        // boundary is therefore both expired and not paused, so the two never overlap.
        int numDeleted = deleteEntries(whereArgs, PRUNE_WHERE_CLAUSE);

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Pruning %d entries older than %d days ", numDeleted, this.pauseDurationInDays));
        }

        return numDeleted;
    }

    /**
     * Deletes entries that are defined by the {@code whereArgs}.
     *
     * @param whereArgs            The list of whereArgs to delete entries on.
     * @param deleteWhereClause    The where clause to delete items
     * @return  integer number of deleted entries
     */
    public int deleteEntries(final String[] whereArgs, final String deleteWhereClause) {
        // Returns 0 both when nothing matched and when a handled exception occurred.
        try {
            SQLiteDatabase rawDb = dbHelper.getWritableDatabase();
            int numDeleted = rawDb.delete("ad_pause", deleteWhereClause, whereArgs);

            if (numDeleted > 0) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Entries deleted: " + numDeleted);
                }
                return numDeleted;
            }
        } catch (Exception e) {
            // If these is a db corruption exception, then the db is rebuilt and new data copied over.
            if (!dbHelper.handleDbRebuildWorthyException(e)) {
                RuntimeUtils.wtfOrDie(TAG, "Exception while pruning table", e);
            }
        }
        // Also reached after a handled exception.
        return 0;
    }

    /**
     * Checks for any entries in {@code ad_pause} table that match the contentId and were inserted within the
     * last n days, where n is the {@code pauseDurationInDays} given in the class constructor.
     *
     * @param contentId contentId of the AdsCard
     * @return true if there is an active pause for this contentId
     */
    public boolean isContentIdPaused(final String contentId) {
        // Opening the database sits outside the try, so a failure to open propagates to the caller
        // instead of being handled.
        SQLiteDatabase rawDb = dbHelper.getReadableDatabase();

        // Query the {contentId} and consider only pause entries newer than {pauseDurationInDays} days ago.
        String[] whereArgs = {
                contentId,
                String.valueOf(System.currentTimeMillis() -
                        TimeUnit.DAYS.toMillis(this.pauseDurationInDays))
        };

        // Limit "1": only existence matters, so the query stops at the first match.
        try (Cursor row = rawDb.query(tableHelper.tableName(), ALL_COLUMNS, QUERY_WHERE_CLAUSE, whereArgs,
                null, null, null, "1")) {
            if (row != null && row.getCount() > 0) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Found paused content [%s]", RuntimeUtils.obscure(contentId)));
                }
                return true;
            }
        } catch (Exception e) {
            if (!dbHelper.handleDbRebuildWorthyException(e)) {
                RuntimeUtils.wtfOrDie(TAG, "Failed to query table", e);
            }
        }
        return false;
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
}
