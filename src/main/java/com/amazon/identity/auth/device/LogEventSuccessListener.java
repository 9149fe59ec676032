/*
 * Forwards a successful Google Play services logging task to EventLogger.onLogEventSucceeded,
 * along with the event and Promise held since construction.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONObject;

public final class LogEventSuccessListener implements OnSuccessListener
{
    public final JSONObject event;
    public final Promise promise;
    
    public LogEventSuccessListener(final JSONObject event, final Promise promise) {
        this.event = event;
        this.promise = promise;
    }
    
    @Override
    public final void onSuccess(final Object o) {
        // Only null casts to Void, so a task that completes with a non-null result throws
        // ClassCastException here.
        EventLogger.onLogEventSucceeded(this.event, this.promise, (Void)o);
    }
}
