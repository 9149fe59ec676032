package com.amazon.firelauncher.reccardproducer.csf.syncrequests;

import com.amazon.sync.api.AttributeStore;
import com.amazon.sync.api.SyncContext;
import com.amazon.sync.api.SyncRequestInfo;

/**
 * This request is used every time we receive a global sync request,
 * e.g. com.amazon.intent.SYNC
 */
public final class GlobalSyncRequest implements SyncRequest {

    private final SyncRequestInfo requestInfo;

    /**
     * Builds one SyncRequestInfo up front. Every later call returns that same instance.
     */
    public GlobalSyncRequest() {
        this(new SimpleRequestInfo("com.amazon.intent.SYNC"));
    }

    /* package */ GlobalSyncRequest(final SyncRequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    @Override
    public SyncRequestInfo requestInfo(final SyncContext syncContext, final AttributeStore currentResult) {
        // Context and current result are ignored, so every global sync produces identical request
        // info.
        return requestInfo;
    }
}
