package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnFailureListener;

public final class _$$Lambda$u1$0dKJCMG4cS5RPWDWcbV4ZhGc9rk implements OnFailureListener
{
    public final Promise f$0;
    
    public _$$Lambda$u1$0dKJCMG4cS5RPWDWcbV4ZhGc9rk(final Promise promise) {
        this.f$0 = promise;
    }
    
    /**
     * Hands the native logout task's exception, with the promise captured at construction, to one
     * static failure callback.
     */
    @Override
    public final void onFailure(final Exception ex) {
        AccountActionHandler.lambda$handleNativeLogoutRequest$3(this.f$0, ex);
    }
}
