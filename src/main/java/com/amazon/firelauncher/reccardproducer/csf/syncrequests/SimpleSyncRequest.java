/*
 * Sync request that hands back one fixed SyncRequestInfo, built from an action string through
 * SimpleRequestInfo or supplied ready-made.
 */
package com.amazon.firelauncher.reccardproducer.csf.syncrequests;

import com.amazon.sync.api.AttributeStore;
import com.amazon.sync.api.SyncContext;
import com.amazon.sync.api.SyncRequestInfo;

/**
 * This request is used every time we receive a corp FM update.
 */
public final class SimpleSyncRequest implements SyncRequest {

    private final SyncRequestInfo requestInfo;

    public SimpleSyncRequest(final String action) {
        this(new SimpleRequestInfo(action));
    }

    public SimpleSyncRequest(final SyncRequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    @Override
    public SyncRequestInfo requestInfo(final SyncContext syncContext, final AttributeStore currentResult) {
        // The same instance is returned on every call; the context and store are not consulted.
        return requestInfo;
    }
}
