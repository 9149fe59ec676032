package com.amazon.firelauncher.itemsuppression.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * This table helper will create an {@code ad_pause} table that stores entries for ad-items that have been
 * paused. They will be suppressed a given period of time after the insert date.
 * <p>
 * <p>
 * Table Schema
 * <pre>
 * {@code
 *              ad_pause
 * -----------------------------------------
 * | content_id (TEXT) | event_time( LONG) |
 * -----------------------------------------
 * }
 * </pre>
 * <p>
 * Definitions and Usage:
 * <p>
 * content_id - This unique id is used to identify ad-items with the same content.
 * event_time - (epoch long) is the time of the insert to db. It is populated with the sdk
 * {@link com.amazon.firecard.consumer.util.TimeProvider}.
 *
 * @see com.amazon.firecard.consumer.util.TimeProvider
 */
public class AdPauseTableHelper extends SQLiteTableHelper {

    private static final String TAG = FireLog.getTag(AdPauseTableHelper.class);

    /**
     * content_id is the primary key, so each content has at most one row.
     */
    private static final String CREATE_TABLE_STATEMENT = new StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS ")
            .append("ad_pause")
            .append(" (")
            .append("content_id")
            .append(" TEXT PRIMARY KEY, ")
            .append("event_time")
            .append(" LONG NOT NULL")
            .append(')')
            .toString();

    /**
     * The index serves the range comparisons on event_time used by pruning and by the pause check.
     */
    private static final String CREATE_EVENT_TIME_INDEX_STATEMENT = new StringBuilder()
            .append("CREATE INDEX IF NOT EXISTS ")
            .append("event_time_idx ON ")
            .append("ad_pause")
            .append(" (")
            .append("event_time")
            .append(')')
            .toString();

    // This will only replace items with the same content_id.
    private static final String INSERT_ENTRY_STATEMENT =
            String.format("INSERT OR REPLACE INTO %s (%s,%s) VALUES (?,?)",
                    "ad_pause",
                    "content_id", "event_time");

    private static final String DELETE_ENTRY_STATEMENT =
            String.format("DELETE FROM %s WHERE %s=?",
                    "ad_pause",
                    "content_id");

    public AdPauseTableHelper() {
        super();
    }

    @Override
    public String createStatement() {
        return CREATE_TABLE_STATEMENT;
    }

    @Override
    public String[] createIndexStatements() {
        return new String[]{CREATE_EVENT_TIME_INDEX_STATEMENT};
    }

    @Override
    public String insertStatement() {
        return INSERT_ENTRY_STATEMENT;
    }

    @Override
    public String deleteStatement() {
        return DELETE_ENTRY_STATEMENT;
    }

    /**
     * Runs only for upgrades that end exactly at version 3. "IF NOT EXISTS" makes a repeat run
     * harmless.
     */
    @Override
    public void onVersionChange(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < 3 && newVersion == 3) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Db version change from 2 to 3. Create new ad pause table.");
            }

            db.execSQL(CREATE_TABLE_STATEMENT);
            db.execSQL(CREATE_EVENT_TIME_INDEX_STATEMENT);
        }
    }

    @Override
    public String tableName() {
        return "ad_pause";
    }
}
