// Stand-in for the device sync framework (CSF): a sync request with the extras handed to the sync run.
package com.amazon.sync.api;

import android.os.Bundle;

public class SyncRequestInfo {
    private final Bundle extraBundle = new Bundle();

    public Bundle getExtraBundle() {
        return extraBundle;
    }
}
