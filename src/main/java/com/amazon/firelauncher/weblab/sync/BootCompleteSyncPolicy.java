/*
 * Handles the boot-completed broadcast by clearing both stored sync timestamps and returning no
 * sync request, so the throttle checks in the other policies start over after a restart.
 */
package com.amazon.firelauncher.weblab.sync;

import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.sync.api.SyncEvent;
import com.amazon.sync.api.SyncRequestInfo;

/**
 * A policy that resets the stored sync times for the BOOT_COMPLETED action and never requests a
 * sync itself.
 */
final class BootCompleteSyncPolicy implements WeblabSyncPolicy {
    private static final String TAG = FireLog.getTag(BootCompleteSyncPolicy.class);

    @Override
    public boolean applies(final String action) {
        return Intent.ACTION_BOOT_COMPLETED.equals(action);
    }

    @Override
    public SyncRequestInfo checkSyncNeeded(final SyncEvent event,
                    final WeblabSyncAttributes attrs,
                    final SyncRequestInfoFactory requestFactory,
                    final long currentTime) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "checking sync");
        }
        // Stored times are SystemClock.elapsedRealtime values, which restart from zero at boot, so
        // a value kept from before the reboot could exceed the new clock and keep currentTime
        // minus it below any throttle.
        attrs.resetLastGlobalSyncRequestTime();
        attrs.resetLastWeblabSyncTime();
        return null;
    }
}
