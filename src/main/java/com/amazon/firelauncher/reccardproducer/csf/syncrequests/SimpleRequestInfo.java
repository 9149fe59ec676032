/*
 * Builds a SyncRequestInfo whose extra bundle carries the given action string under the key from
 * ActionKey.
 */
package com.amazon.firelauncher.reccardproducer.csf.syncrequests;

import com.amazon.firelauncher.reccardproducer.settings.keys.ActionKey;
import com.amazon.sync.api.SyncRequestInfo;

public final class SimpleRequestInfo extends SyncRequestInfo {

    public SimpleRequestInfo(final String action) {
        super();

        getExtraBundle().putString(new ActionKey().value(), action);
    }
}
