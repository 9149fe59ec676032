/*
 * Routes a failed Google Play services task, with its exception and the Promise fixed at
 * construction, to AccountActionHandler.onNativeLogoutFailed.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnFailureListener;

public final class NativeLogoutFailureListener implements OnFailureListener
{
    public final Promise promise;
    
    public NativeLogoutFailureListener(final Promise promise) {
        this.promise = promise;
    }
    
    @Override
    public final void onFailure(final Exception ex) {
        AccountActionHandler.onNativeLogoutFailed(this.promise, ex);
    }
}
