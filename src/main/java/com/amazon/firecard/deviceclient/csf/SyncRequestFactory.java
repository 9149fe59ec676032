package com.amazon.firecard.deviceclient.csf;

import com.amazon.sync.api.SyncRequestInfo;

/**
 * Abstracts the creation of a sync request.
 */
interface SyncRequestFactory {
    /**
     * The provider writes its action keys into the returned request's extra bundle, so that bundle
     * must be present and writable.
     */
    SyncRequestInfo createSyncRequest();
}
