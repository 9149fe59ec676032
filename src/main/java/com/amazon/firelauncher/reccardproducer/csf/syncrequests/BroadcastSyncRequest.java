/*
 * Routes a sync event to the SyncRequest registered for the event's action and returns that
 * request's SyncRequestInfo. The no-argument constructor registers the global sync action and the
 * CORPFMHasChanged broadcast; the other constructor stores the given map by reference.
 */
package com.amazon.firelauncher.reccardproducer.csf.syncrequests;

import com.amazon.sync.api.AttributeStore;
import com.amazon.sync.api.SyncContext;
import com.amazon.sync.api.SyncRequestInfo;

import java.util.HashMap;
import java.util.Map;

public final class BroadcastSyncRequest implements SyncRequest {

    private final Map<String, SyncRequest> syncRequests;

    public BroadcastSyncRequest() {
        this(new HashMap<String, SyncRequest>() {{
            put("com.amazon.intent.SYNC", new GlobalSyncRequest());
            put("com.amazon.dcp.sso.broadcast.CORPFMHasChanged",
                    new SimpleSyncRequest("com.amazon.dcp.sso.broadcast.CORPFMHasChanged"));
        }});
    }

    public BroadcastSyncRequest(final Map<String, SyncRequest> syncRequests) {
        this.syncRequests = syncRequests;
    }

    @Override
    public SyncRequestInfo requestInfo(final SyncContext syncContext, final AttributeStore categoryStore) {
        // The event's action must be a key of the map, or get returns null and the call fails.
        return syncRequests.get(syncContext.getSyncEvent().getAction()).requestInfo(syncContext, categoryStore);
    }
}
