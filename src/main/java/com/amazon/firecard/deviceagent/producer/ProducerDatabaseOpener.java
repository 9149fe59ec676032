package com.amazon.firecard.deviceagent.producer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RebuildingDatabaseOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Wrapper around SQLite helper that manages creation, upgrades and downgrades of Producer specific content.
 */
public class ProducerDatabaseOpener extends RebuildingDatabaseOpenHelper {
    private static final String TAG = FireLog.getTag(ProducerDatabaseOpener.class);

    /**
     * Only a step from 8 to 9 or from 9 to 10 keeps the table. Any other change rebuilds it,
     * including a jump from 8 straight to 10 and every downgrade.
     */
    private static final int DATABASE_VERSION = 10;
    private static final String DATABASE_NAME = "producer.db";

    private final ProducersDao producers;

    public ProducerDatabaseOpener(final Context context, final ProducersDao producers) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.producers = producers;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // IF NOT EXISTS lets onVersionChange call this again right after the drop.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "sync_state" + "(" +
                        "producer_id" + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE," +
                        "client_hash" + " BLOB DEFAULT NULL," +
                        "server_hash" + " BLOB DEFAULT NULL" +
                        ");");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        onVersionChange(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Downgrades share the upgrade path. Since only upward version pairs are skipped, a
        // downgrade always rebuilds.
        onVersionChange(db, oldVersion, newVersion);
    }

    /**
     * Triggered when the version of the database changes.
     * When the change is from version 8 to version 9 or from version 9 to version 10, no additional
     * action is needed. Otherwise the table is rebuilt, keeping the known producers.
     * @param db the database being changed
     * @param oldVersion version the database was previously at
     * @param newVersion version of the database after the (up|down)grade
     */
    private void onVersionChange(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(Locale.US, "Producer database version changed from %d to %d", oldVersion, newVersion));
        }
        if ((oldVersion == 8 && newVersion == 9) || (oldVersion == 9 && newVersion == 10)) {
            return;
        }
        try {
            // IDs are read before the drop, because the drop loses them. Hashes are not kept, so
            // restored producers start with both hashes null and count as a first sync.
            final Set<String> knownProducers = getKnownProducers(db);
            db.execSQL("DROP TABLE IF EXISTS " + "sync_state" + ";");
            onCreate(db);
            saveKnownProducers(db, knownProducers);
        } catch (Exception ex) {
            // Exceptions that handleDbRebuildWorthyException does not accept are rethrown to the
            // caller.
            if (!handleDbRebuildWorthyException(ex)) {
                // if this exception was not due to encountering database corruption, throw it.
                throw ex;
            }
        }
    }

    /**
     * Gets the set of producers that have a stored sync state.
     * @param db to be read from
     * @return set of producer IDs with a stored sync state
     */
    private Set<String> getKnownProducers(final SQLiteDatabase db) {
        final List<ProducerSyncState> syncStates = producers.getAllSyncStates(db);
        if (syncStates == null || syncStates.isEmpty()) {
            // The empty set is immutable; saveKnownProducers only reads it.
            return Collections.emptySet();
        }
        final Set<String> result = new HashSet<>(syncStates.size());
        for (ProducerSyncState state : syncStates) {
            result.add(state.getProducerId());
        }
        return result;
    }

    /**
     * Stores a fresh sync state for each of the given producers.
     * @param db to write to
     * @param producerIds set of producer IDs to remember
     */
    private void saveKnownProducers(final SQLiteDatabase db, final Set<String> producerIds) {
        if (producerIds == null || producerIds.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "No known Producers to remember.");
            }
            return;
        }
        final List<ProducerSyncState> syncStates = new ArrayList<>(producerIds.size());
        for (String id : producerIds) {
            syncStates.add(new ProducerSyncState(id));
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Remembering known Producers: " + producerIds);
        }
        producers.saveSyncStates(db, syncStates);
    }

    @Override
    protected boolean useWriteAheadLogging() {
        return true;
    }

}
