package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnSuccessListener;

public final class _$$Lambda$u1$lDmx6aOUayNVVuR3G2Ck1qEaV4o implements OnSuccessListener
{
    public final Promise f$0;
    
    public _$$Lambda$u1$lDmx6aOUayNVVuR3G2Ck1qEaV4o(final Promise promise) {
        this.f$0 = promise;
    }
    
    /**
     * This native logout success step needs only the promise, not a handler instance. It expects a
     * Void (null) result.
     */
    @Override
    public final void onSuccess(final Object o) {
        AccountActionHandler.lambda$handleNativeLogoutRequest$5(this.f$0, (Void)o);
    }
}
