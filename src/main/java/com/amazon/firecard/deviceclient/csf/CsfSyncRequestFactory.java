/*
 * Supplies a new default SyncRequestInfo for every sync request.
 */
package com.amazon.firecard.deviceclient.csf;

import com.amazon.sync.api.SyncRequestInfo;

final class CsfSyncRequestFactory implements SyncRequestFactory {

    @Override
    public SyncRequestInfo createSyncRequest() {
        return new SyncRequestInfo();
    }
}
