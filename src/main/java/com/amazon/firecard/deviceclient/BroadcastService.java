package com.amazon.firecard.deviceclient;

import android.content.Intent;

import androidx.core.app.InternalJobIntentService;

/**
 * {@link InternalJobIntentService} registered for broadcast work; the work itself is ignored.
 */
public final class BroadcastService extends InternalJobIntentService {

    /**
     * Each dequeued intent is dropped with no state change and no result.
     */
    @Override
    protected void onHandleWork(final Intent intent) {
        //Do nothing.
    }

}
