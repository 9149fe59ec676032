/*
 * Rejects the stored Promise when a Google Play services logging task fails, naming the event's
 * eventName in the message and attaching the exception.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnFailureListener;

import org.json.JSONObject;

public final class LogEventFailureListener implements OnFailureListener
{
    public final Promise promise;
    public final JSONObject event;
    
    public LogEventFailureListener(final Promise promise, final JSONObject event) {
        this.promise = promise;
        this.event = event;
    }
    
    @Override
    public final void onFailure(final Exception ex) {
        // optString yields a default instead of throwing when the event has no eventName, so the
        // message is still built.
        this.promise.reject(String.format("logEvent failed. eventName=%s.", this.event.optString("eventName")), ex);
    }
}
