package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnFailureListener;

public final class _$$Lambda$u1$hjGHE_oFNA4bzJ0mZgoFcIcb8zA implements OnFailureListener
{
    public final Promise f$0;
    
    public _$$Lambda$u1$hjGHE_oFNA4bzJ0mZgoFcIcb8zA(final Promise promise) {
        this.f$0 = promise;
    }
    
    /**
     * This is a second native logout failure route. It calls a different static callback than the
     * other failure listener.
     */
    @Override
    public final void onFailure(final Exception ex) {
        AccountActionHandler.lambda$handleNativeLogoutRequest$4(this.f$0, ex);
    }
}
