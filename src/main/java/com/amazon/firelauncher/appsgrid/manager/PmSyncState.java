/*
 * Chooses between a full package sync and a partial sync from a saved sequence number. A full-sync
 * override flag is kept in SharedPreferences and loaded at construction. requestFullSync sets it,
 * and both onFullSyncStarted and onFullSyncFinished clear it, each change written straight to
 * preferences. shouldPerformFullSync returns true when the flag is set or when the sequence
 * tracker reports -1. The flag is read and written under the object's lock.
 */
package com.amazon.firelauncher.appsgrid.manager;

import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.utils.Utils;

/**
 * Encapsulates the decision on whether Launcher should perform a full sync, or a partial sync from a package sequence number.
 * This class synchronizes access to the `fullSyncOverride` public methods.
 */
public class PmSyncState {
    private static final String TAG = FireLog.getTag(PmSyncState.class);
    private SharedPreferences sharedPreferences;
    private PmSequenceTracker sequenceTracker;
    private final String fullSyncOverrideKey;

    private boolean fullSyncOverride;

    PmSyncState(final SharedPreferences prefs, final PmSequenceTracker pmSequenceTracker, final String fullSyncOverrideKey) {
        this.fullSyncOverride = false;
        this.sharedPreferences = prefs;
        this.sequenceTracker = pmSequenceTracker;
        this.fullSyncOverrideKey = fullSyncOverrideKey;
        // Loading the persisted flag lets a requested full sync outlast a process restart.
        this.fullSyncOverride = getFullSyncOverrideInSharedPrefs();

    }

    public synchronized boolean shouldPerformFullSync() {
        if (fullSyncOverride) {
            return true;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, sequenceTracker.toString());
        }
        // -1 from the tracker means no sequence was saved or the device has rebooted since.
        return sequenceTracker.getSavedSequence() == -1;
    }

    public void onFullSyncStarted() {
        clearFullSyncOverride();
    }

    /**
     * A requestFullSync made while a full sync runs is cleared again here.
     */
    public void onFullSyncFinished() {
        clearFullSyncOverride();
    }

    public void updatePmSequence(final int pmSequence) {
        sequenceTracker.updateSequence(pmSequence);
    }

    public int getPmSequence() {
        return sequenceTracker.getSavedSequence();
    }

    public void requestFullSync() {
        setFullSyncOverride(true);
    }

    private void clearFullSyncOverride() {
        setFullSyncOverride(false);
    }

    private synchronized void setFullSyncOverride(final boolean fullSyncOverride) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Setting full sync override to " + fullSyncOverride);
        }
        this.fullSyncOverride = fullSyncOverride;
        // Persisted so the constructor can restore it on the next start.
        Utils.commitPreferenceEdit(sharedPreferences.edit().putBoolean(fullSyncOverrideKey, fullSyncOverride));
    }

    private boolean getFullSyncOverrideInSharedPrefs() {
        return sharedPreferences.getBoolean(fullSyncOverrideKey, false);
    }
}
