/*
 * Opens the card agent's SQLite database, builds its CARDS, GROUPS and FEEDBACK tables, and moves
 * an existing file to the current schema version. Upgrades and downgrades share one path. Three
 * exact one-step transitions are patched in place, and any other pair of versions drops and
 * recreates every table and asks the synchronizer to refresh all producers. Exceptions during that
 * work go to the parent's rebuild handling and are rethrown when it declines them. After every
 * version change the synchronizer is asked to refresh all if needed, including after a handled
 * exception.
 */
package com.amazon.firecard.deviceagent.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.firecard.deviceagent.session.CardAgentSynchronizer;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RebuildingDatabaseOpenHelper;

import java.util.Locale;

import javax.inject.Inject;

/**
 * The helper class for managing the creation and version changes of the card device agent database.
 */
public class CardsDatabaseHelper extends RebuildingDatabaseOpenHelper {

    private static final String TAG = FireLog.getTag(CardsDatabaseHelper.class);

    /**
     * Raising this makes the next open call onVersionChange with the old and new numbers. Unless a
     * branch matches that exact pair, the change falls to the full rebuild and wipes stored cards.
     */
    private static final int DATABASE_VERSION = 10;

    private static final String CARD_DEVICE_AGENT_DATABASE = "CardDeviceAgentDB";

    /**
     * Used only during version changes, to request producer refreshes once tables have been
     * changed or rebuilt.
     */
    private final CardAgentSynchronizer synchronizer;

    @Inject
    public CardsDatabaseHelper(final Context context, CardAgentSynchronizer synchronizer) {
        // The application context is stored rather than the one passed in, and the null cursor
        // factory selects the default cursors.
        super(context.getApplicationContext(),
                CARD_DEVICE_AGENT_DATABASE,
                null,
                DATABASE_VERSION);
        this.synchronizer = synchronizer;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // A fresh database never passes through onVersionChange, so no producer refresh is
        // requested on this path.
        for (Table table : Table.values()) {
            table.create(db);
        }
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        onVersionChange(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        onVersionChange(db, oldVersion, newVersion);
    }

    private void onVersionChange(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(Locale.US, "Cards database version changed from %d to %d",
                    oldVersion, newVersion));
        }

        try {
            // Branches match exact pairs only. One upgrade call covers the whole jump, so 7 to 10
            // matches none of them and takes the full rebuild.
            if (oldVersion == 7 && newVersion == 8) {
                // New index on the CARDS db
                db.execSQL("CREATE INDEX IF NOT EXISTS cards_expiry_idx ON CARDS (expiry)");
            } else if (oldVersion == 8 && newVersion == 9) {
                // Brings an older table level with the columns onCreate already declares; existing
                // rows get null in each new column.
                db.execSQL("ALTER TABLE CARDS ADD COLUMN synced INTEGER");
                db.execSQL("ALTER TABLE CARDS ADD COLUMN deleted INTEGER");
                db.execSQL("ALTER TABLE CARDS ADD COLUMN syncable INTEGER");
                db.execSQL("ALTER TABLE CARDS ADD COLUMN producer_source TEXT");
            }
            else if (oldVersion == 9 && newVersion == 10) {
                // Rows flagged deleted are removed first, and then the sync flags on the remaining
                // rows are reset to null.
                db.execSQL("DELETE FROM CARDS WHERE deleted = 1");
                db.execSQL("UPDATE CARDS SET synced = null, deleted = null, syncable = null");
            }
            else {
                // Everything else, including every downgrade and any jump of more than one
                // version, loses all stored data in all three tables.
                for (Table table : Table.values()) {
                    // Drop and recreate the table
                    table.drop(db);
                    table.create(db);
                }

                // Refresh all producers after a full rebuild.
                synchronizer.refreshAllProducers();
            }
        } catch (Exception e) {
            // Any exception, not only SQLite ones, reaches the parent's handler. When the handler
            // reports false, the exception propagates and the refresh below is skipped.
            if (!handleDbRebuildWorthyException(e)) {
                throw e;
            }
        }

        // Runs after every branch, including after the full rebuild that has already refreshed all
        // producers.
        synchronizer.refreshAllIfNeeded();
    }

    @Override
    protected boolean useWriteAheadLogging() {
        // Answers true to the parent class's write-ahead-logging hook.
        return true;
    }

    /**
     * Enumeration of constants for all the database tables
     * and their corresponding creation and drop operations
     */
    private enum Table {
        /**
         * Every insert must supply target_orig, rank_orig and first_seen_orig, which are NOT NULL
         * without defaults, along with the other NOT NULL columns that lack a default. A second
         * row with the same card and producer ids is rejected.
         */
        CARDS {
            @Override
            public void create(final SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS CARDS(" +
                        "card_id TEXT NOT NULL," +
                        "producer_id TEXT NOT NULL," +
                        "target TEXT NOT NULL," +
                        "target_orig TEXT NOT NULL," +
                        "rank INTEGER NOT NULL," +
                        "rank_orig INTEGER NOT NULL," +
                        "group_id TEXT," +
                        "group_id_orig TEXT," +
                        "producer_source TEXT," +
                        "instance_id LONG DEFAULT NULL," +
                        "expiry LONG DEFAULT 0," +
                        "create_time LONG DEFAULT 0," +
                        "presentation_data BLOB NOT NULL," +
                        "presentation_version INTEGER NOT NULL DEFAULT 0," +
                        "aggregate INTEGER," +
                        "synced INTEGER," +
                        "deleted INTEGER," +
                        "syncable INTEGER," +
                        "extra_data BLOB," +
                        "first_seen LONG NOT NULL," +
                        "first_seen_orig LONG NOT NULL," +
                        "UNIQUE(card_id,producer_id))");
                db.execSQL("CREATE INDEX IF NOT EXISTS cards_producer_id_idx ON CARDS (producer_id)");
                db.execSQL("CREATE INDEX IF NOT EXISTS cards_group_id_idx ON CARDS (group_id)");
                db.execSQL("CREATE INDEX IF NOT EXISTS cards_expiry_idx ON CARDS (expiry)");
            }

            @Override
            public void drop(final SQLiteDatabase db) {
                db.execSQL("DROP INDEX IF EXISTS cards_producer_id_idx");
                db.execSQL("DROP INDEX IF EXISTS cards_group_id_idx");
                db.execSQL("DROP INDEX IF EXISTS cards_expiry_idx");
                db.execSQL("DROP TABLE IF EXISTS CARDS");
            }
        },
        /**
         * ON CONFLICT REPLACE on group_id makes inserting an existing group id replace the old row
         * instead of failing.
         */
        GROUPS {
            @Override
            public void create(final SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS GROUPS(" +
                        "group_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE," +
                        "group_rank LONG NOT NULL," +
                        "group_producer_rank INTEGER NOT NULL," +
                        "group_first_seen LONG NOT NULL)");
            }

            @Override
            public void drop(final SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS GROUPS");
            }
        },
        /**
         * Holds at most one row for each card and producer pair.
         */
        FEEDBACK {
            @Override
            public void create(final SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS FEEDBACK(" +
                        "producer_id TEXT NOT NULL," +
                        "card_id TEXT NOT NULL," +
                        "instance_id LONG DEFAULT NULL," +
                        "timestamp LONG NOT NULL," +
                        "UNIQUE(card_id,producer_id))");
            }
            @Override
            public void drop(final SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS FEEDBACK");
            }
        };

        /**
         * Each constant supplies both operations, so the create and rebuild loops can handle every
         * table the same way.
         */
        public abstract void create(final SQLiteDatabase db);
        public abstract void drop(final SQLiteDatabase db);
    }
}
