package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnFailureListener;

public final class _$$Lambda$u1$0uRdmIfHrnRrvAv3GDlkgbvxaI8 implements OnFailureListener
{
    public final Promise f$0;
    
    public _$$Lambda$u1$0uRdmIfHrnRrvAv3GDlkgbvxaI8(final Promise promise) {
        this.f$0 = promise;
    }
    
    /**
     * Sends the deregistration task's exception, with the captured promise, to the handler's
     * static deregistration failure callback.
     */
    @Override
    public final void onFailure(final Exception ex) {
        AccountActionHandler.lambda$handleDeregistration$1(this.f$0, ex);
    }
}
