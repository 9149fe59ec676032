/*
 * Reads, writes and deletes rows of the sync_state table, one row per producer id holding a client
 * hash and a server hash, always against the SQLiteDatabase the caller passes in. Reads run a
 * query and close the cursor through try-with-resources. Saves and deletes take a list, do nothing
 * when it is null or empty, and otherwise push every entry through one cached compiled statement
 * inside a single transaction. The single-item save and delete wrap their argument in a
 * one-element list and reuse the batch path.
 */
package com.amazon.firecard.deviceagent.producer;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access object for {@link ProducerSyncState}
 *
 */
public class ProducersDao {
    /**
     * Expands to INSERT INTO sync_state (producer_id,client_hash,server_hash) VALUES (?,?,?); the
     * placeholder order fixes bind indexes 1, 2 and 3 used in saveSyncStates.
     */
    private static final String INSERT_SQL = String.format("INSERT INTO %s (%s,%s,%s) VALUES (?,?,?)", "sync_state",
            "producer_id",
            "client_hash",
            "server_hash");
    /**
     * Expands to DELETE FROM sync_state WHERE producer_id=?, so bind index 1 is the producer id.
     */
    private static final String DELETE_SQL = String.format("DELETE FROM %s WHERE %s=?", "sync_state",
            "producer_id");
    /**
     * Projection shared by both queries, so every row handed to ProducerSyncState.fromCursor
     * carries exactly these three columns.
     */
    private static final String[] SELECT_ALL = new String[]{
                    "producer_id",
                    "client_hash",
                    "server_hash"};

    /**
     * Compiled statements are cached in static fields and shared by every instance. Each is
     * compiled again when a call passes another database than the one it was compiled against
     * (e.g. after the database is rebuilt).
     */
    private static SQLiteStatement insertSql;
    private static SQLiteStatement deleteSql;
    /**
     * Database each cached statement was compiled against; the getters compare it by reference,
     * not by path, to decide whether to recompile.
     */
    private static SQLiteDatabase insertDb;
    private static SQLiteDatabase deleteDb;

    /**
     * @return {@link ProducerSyncState} object from the database for the given producer or <code>null</code>
     * if it does not exist
     */
    public ProducerSyncState getSyncState(final SQLiteDatabase db, final String producerId) {
        // Stays null when the query returns no cursor or no rows.
        ProducerSyncState result = null;
        try (final Cursor cursor = db.query("sync_state", SELECT_ALL,
                "producer_id=?", idOf(producerId), null, null, null)) {
            // moveToFirst returns false on an empty result, which yields null for an unknown
            // producer; if several rows match, only the first is read.
            if (cursor != null && cursor.moveToFirst()) {
                result = ProducerSyncState.fromCursor(cursor);
            }
        }
        return result;
    }

    /**
     * @return a list of all producer {@link ProducerSyncState} currently available in the database
     */
    public List<ProducerSyncState> getAllSyncStates(final SQLiteDatabase db) {
        try (final Cursor cursor = db.query("sync_state", SELECT_ALL, null, null, null, null, null)) {
            if (cursor != null) {
                // getCount only presizes the list.
                final List<ProducerSyncState> result = new ArrayList<>(cursor.getCount());
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs and an empty list is returned.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    result.add(ProducerSyncState.fromCursor(cursor));
                }
                return result;
            } else {
                // A null cursor gives an immutable empty list, so callers cannot add to it.
                return Collections.emptyList();
            }
        }
    }

    public void saveSyncState(final SQLiteDatabase db, final ProducerSyncState state) {
        saveSyncStates(db, Collections.singletonList(state));
    }

    public void saveSyncStates(final SQLiteDatabase db, final List<ProducerSyncState> states) {
        // A null or empty list returns before any transaction is opened.
        if (states != null && !states.isEmpty()) {
            executeInTransaction(db, new DbOperation() {
                @Override
                public void execute(final SQLiteDatabase db) {
                    final SQLiteStatement statement = getInsertStatement(db);
                    for (ProducerSyncState state : states) {
                        // All three parameters are rebound for each state, with bindNull for a
                        // missing hash, so no value from the previous row can carry over into this
                        // insert.
                        statement.bindString(1 /*producer id*/, state.getProducerId());
                        if (state.getClientHash() != null) {
                            statement.bindBlob(2 /*client hash*/, state.getClientHash());
                        } else {
                            statement.bindNull(2 /*client hash*/);
                        }
                        if (state.getServerHash() != null) {
                            statement.bindBlob(3 /*server hash*/, state.getServerHash());
                        } else {
                            statement.bindNull(3 /*server hash*/);
                        }
                        statement.executeInsert();
                    }
                }
            });
        }
    }

    /**
     * Class-level lock keeps two threads from compiling and storing the statement at the same
     * time; a different database object always triggers a fresh compile.
     */
    private static synchronized SQLiteStatement getInsertStatement(final SQLiteDatabase db) {
        if (insertSql == null || insertDb != db) {
            insertSql = db.compileStatement(INSERT_SQL);
            insertDb = db;
        }
        return insertSql;
    }

    public void deleteSyncState(final SQLiteDatabase db, final String producerId) {
        deleteSyncStates(db, Collections.singletonList(producerId));
    }

    public void deleteSyncStates(final SQLiteDatabase db, final List<String> producerIds) {
        if (producerIds != null && !producerIds.isEmpty()) {
            executeInTransaction(db, new DbOperation() {
                @Override
                public void execute(final SQLiteDatabase db) {
                    // The same compiled statement is reused for each id, rebinding index 1 per
                    // row.
                    final SQLiteStatement statement = getDeleteStatement(db);
                    for (final String producerId : producerIds) {
                        statement.bindString(1 /*producer id*/, producerId);
                        statement.executeUpdateDelete();
                        // Clears the id bound for this row before the next iteration binds again.
                        statement.clearBindings();
                    }
                }
            });
        }
    }

    private static synchronized SQLiteStatement getDeleteStatement(final SQLiteDatabase db) {
        if (deleteSql == null || deleteDb != db) {
            deleteSql = db.compileStatement(DELETE_SQL);
            deleteDb = db;
        }
        return deleteSql;
    }

    /**
     * setTransactionSuccessful runs only if execute returns normally; an exception skips it, so
     * endTransaction in finally rolls back every row of the batch and the exception reaches the
     * caller.
     */
    private void executeInTransaction(final SQLiteDatabase db, final DbOperation operation) {
        db.beginTransaction();
        try {
            operation.execute(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Wraps the id as the single selection argument for the producer_id=? placeholder.
     */
    private static String[] idOf(final String producerId) {
        return new String[]{producerId};
    }

    /**
     * Callback run by executeInTransaction with the same database the transaction was begun on.
     */
    private interface DbOperation {
        void execute(final SQLiteDatabase db);
    }
}
