/*
 * Receives the failure of a Google Play services task and passes the exception, together with the
 * Promise captured at construction, on to AccountActionHandler.onDeregistrationFailed.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnFailureListener;

public final class DeregistrationFailureListener implements OnFailureListener
{
    public final Promise promise;
    
    public DeregistrationFailureListener(final Promise promise) {
        this.promise = promise;
    }
    
    @Override
    public final void onFailure(final Exception ex) {
        AccountActionHandler.onDeregistrationFailed(this.promise, ex);
    }
}
