/*
 * Decides whether an Arcus sync runs for a sync event. A boot-completed event is skipped once a
 * sync timestamp has been stored. Any other event yields a request carrying that event's action.
 */
package com.amazon.firecard.arcus;

import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.sync.api.SyncAttributeStore;
import com.amazon.sync.api.SyncContext;
import com.amazon.sync.api.SyncProvider;
import com.amazon.sync.api.SyncRequestInfo;

/**
 * A sync provider for Arcus.
 */
public class ArcusContentSyncProvider implements SyncProvider {
    private static final String TAG = FireLog.getTag(ArcusContentSyncProvider.class);

    @Override
    public SyncRequestInfo checkSyncNeeded(SyncContext syncContext, SyncAttributeStore attributeStore) {
        // Both conditions must hold to skip: a first boot with no stored timestamp still syncs.
        if (Intent.ACTION_BOOT_COMPLETED.equals(syncContext.getSyncEvent().getAction()) && attributeStore.get("Arcus Sync Timestamp") != null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) { FireLog.i(TAG, "Skipping Arcus boot sync \u2014 already sync'ed previously"); }
            return null;
        }

        SyncRequestInfo info = new SyncRequestInfo();
        // Returning null above means no sync; this non-null request asks for one.
        info.getExtraBundle().putString("__action", syncContext.getSyncEvent().getAction());
        return info;
    }
}
