package com.amazon.identity.auth.device;

import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnSuccessListener;

public final class _$$Lambda$u1$AZjNE_Aia9RTP1sVJyPK3yUieME implements OnSuccessListener
{
    public final AccountActionHandler f$0;
    public final Promise f$1;
    public final RemoteCallbackWrapper f$2;
    
    public _$$Lambda$u1$AZjNE_Aia9RTP1sVJyPK3yUieME(final AccountActionHandler handler, final Promise promise, final RemoteCallbackWrapper wrapper) {
        this.f$0 = handler;
        this.f$1 = promise;
        this.f$2 = wrapper;
    }
    
    /**
     * Runs when deregistration succeeds. The task result is cast to Void, so a task that finishes
     * with a non-null value would throw here.
     */
    @Override
    public final void onSuccess(final Object o) {
        this.f$0.lambda$handleDeregistration$0(this.f$1, this.f$2, (Void)o);
    }
}
