package com.amazon.firelauncher.reccardproducer.csf.syncrequests;

import com.amazon.sync.api.AttributeStore;
import com.amazon.sync.api.SyncContext;
import com.amazon.sync.api.SyncRequestInfo;

/**
 * Strategy that turns a sync event into the SyncRequestInfo to submit. Implementations may ignore
 * either argument.
 */
public interface SyncRequest {

    /**
     * Generates a SyncRequestInfo based on the current event context.
     */
    SyncRequestInfo requestInfo(SyncContext syncContext, AttributeStore currentResult);
}
