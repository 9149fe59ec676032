package com.amazon.firelauncher.reccardproducer.csf.syncproviders;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.reccardproducer.csf.syncrequests.BroadcastSyncRequest;
import com.amazon.sync.api.SyncAttributeStore;
import com.amazon.sync.api.SyncContext;
import com.amazon.sync.api.SyncProvider;
import com.amazon.sync.api.SyncRequestInfo;

/**
 * Sync provider that lets the launcher react to broadcast sync events.
 */
public final class BroadcastSyncProvider implements SyncProvider {
    private static final String TAG = FireLog.getTag(BroadcastSyncProvider.class);
    /**
     * A single request object, created with the provider and reused for every checkSyncNeeded
     * call.
     */
    private final BroadcastSyncRequest syncRequest = new BroadcastSyncRequest();

    /**
     * The action of the sync event is passed on to BroadcastSyncRequest, which determines what to do.
     */
    public SyncRequestInfo checkSyncNeeded(SyncContext syncContext, SyncAttributeStore syncAttributeStore) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG,
                    String.format("BroadcastSyncProvider: checkSyncNeeded for action %s", syncContext.getSyncEvent().getAction()));
        }
        // The SyncRequestInfo comes straight from BroadcastSyncRequest; this provider adds no
        // filtering of its own.
        return syncRequest.requestInfo(syncContext, syncAttributeStore);
    }
}
