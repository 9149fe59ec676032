/*
 * Broadcast receiver that asks its AppsUpdater for a full sync of the apps grid when it receives
 * the SYNC action, and ignores intents with any other action.
 */
package com.amazon.firelauncher.appsgrid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

/**
 * Broadcast receiver that triggers a full sync of the launcher grid.
 */
public class SyncAppsGridReceiver extends BroadcastReceiver {
    public static final String INTENT_SYNC_APPS_GRID = "com.amazon.firelauncher.appsgrid.SYNC";

    private final AppsUpdater appsUpdater;

    public SyncAppsGridReceiver(final AppsUpdater appsUpdater) {
        this.appsUpdater = Objects.requireNonNull(appsUpdater);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The constant is compared first, so an intent with no action is ignored instead of
        // failing.
        if (INTENT_SYNC_APPS_GRID.equals(intent.getAction())) {
            appsUpdater.fullSync();
        }
    }
}
