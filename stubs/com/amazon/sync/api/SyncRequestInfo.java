// Stand-in for the device sync framework (CSF): a sync request with the extras handed to the sync run.
package com.amazon.sync.api;

import android.content.ContentResolver;
import android.os.Bundle;

public class SyncRequestInfo {
    private final Bundle extraBundle = new Bundle();

    public Bundle getExtraBundle() {
        return extraBundle;
    }

    /** An expedited request is handed to the sync run with {@link ContentResolver#SYNC_EXTRAS_EXPEDITED} set. */
    public SyncRequestInfo setExpedited(final boolean expedited) {
        extraBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, expedited);
        return this;
    }
}
