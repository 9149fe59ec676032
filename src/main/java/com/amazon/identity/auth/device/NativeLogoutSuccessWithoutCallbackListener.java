/*
 * Routes a successful Google Play services task to
 * AccountActionHandler.onNativeLogoutSucceededWithoutCallback, passing the Promise held since
 * construction and the task result.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnSuccessListener;

public final class NativeLogoutSuccessWithoutCallbackListener implements OnSuccessListener
{
    public final Promise promise;
    
    public NativeLogoutSuccessWithoutCallbackListener(final Promise promise) {
        this.promise = promise;
    }
    
    @Override
    public final void onSuccess(final Object o) {
        // The task result must be null for the Void cast to succeed.
        AccountActionHandler.onNativeLogoutSucceededWithoutCallback(this.promise, (Void)o);
    }
}
