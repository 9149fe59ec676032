package com.amazon.firelauncher.appsgrid.manager;

import android.content.Context;

import com.amazon.firelauncher.LauncherPreferenceManager;

/**
 * Class that lets us get a singleton instance of
 * PmSyncState for managing the persistence state of
 * the AppsGrid
 */
public class AppsGridPmSyncState extends PmSyncState {

    /** Key for apps grid boot count */
    public static final String BOOT_COUNT_KEY = "APPS_GRID_BOOT_COUNT";

    private static PmSyncState instance;

    /**
     * Built once per process. The ctx of later calls is ignored, and the synchronized lock makes
     * concurrent first calls share one instance. The instance is a plain PmSyncState, not this
     * subclass.
     */
    public static synchronized PmSyncState getInstance(Context ctx) {
        if (instance == null) {
            instance = new PmSyncState(
                    LauncherPreferenceManager.getRestorableSharedPreferences(ctx.getApplicationContext()),
                    new PmSequenceTracker(ctx, LauncherPreferenceManager.getRestorableSharedPreferences(ctx), BOOT_COUNT_KEY, "APPS_GRID_SEQ_NUMBER"),
                    "APPS_GRID_FULL_SYNC_OVERRIDE");
        }
        return instance;
    }

    /**
     * getInstance never calls this constructor.
     */
    protected AppsGridPmSyncState() {
        super(null, null, null);
    }
}
