package com.amazon.firelauncher.appsgrid.manager;

import android.content.Context;

import com.amazon.firelauncher.LauncherPreferenceManager;

/**
 * Singleton PmSyncState for library update
 */
public class LibraryPmSyncState extends PmSyncState {
    private static PmSyncState instance;

    /**
     * Get the PmSyncState for the library
     *
     * @param c the context
     * @return one instance per full JVM process
     */
    public static synchronized PmSyncState getInstance(final Context c) {
        // Created lazily once per process under the class lock; the instance is a plain
        // PmSyncState. Contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new PmSyncState(LauncherPreferenceManager.getRestorableSharedPreferences(c.getApplicationContext()),
                    new PmSequenceTracker(
                            c,
                            LauncherPreferenceManager.getRestorableSharedPreferences(c),
                            "LIBRARY_BOOT_COUNT",
                            "LIBRARY_SEQ_NUMBER"),
                    "LIBRARY_FULL_SYNC_OVERRIDE"
            );
        }

        return instance;
    }

    /**
     * Protected constructor for subclassing, without assignment to {@link #instance}
     */
    protected LibraryPmSyncState() {
        // Passes nulls to the superclass and never sets instance.
        super(null, null, null);
    }

}
