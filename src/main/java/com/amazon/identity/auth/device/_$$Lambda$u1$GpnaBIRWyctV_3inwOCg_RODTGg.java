package com.amazon.identity.auth.device;

import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnSuccessListener;

public final class _$$Lambda$u1$GpnaBIRWyctV_3inwOCg_RODTGg implements OnSuccessListener
{
    public final AccountActionHandler f$0;
    public final Promise f$1;
    public final RemoteCallbackWrapper f$2;
    
    public _$$Lambda$u1$GpnaBIRWyctV_3inwOCg_RODTGg(final AccountActionHandler handler, final Promise promise, final RemoteCallbackWrapper wrapper) {
        this.f$0 = handler;
        this.f$1 = promise;
        this.f$2 = wrapper;
    }
    
    /**
     * Sends native logout success to the captured handler instance with its promise and callback
     * wrapper. A non-null task result would fail the Void cast.
     */
    @Override
    public final void onSuccess(final Object o) {
        this.f$0.lambda$handleNativeLogoutRequest$2(this.f$1, this.f$2, (Void)o);
    }
}
