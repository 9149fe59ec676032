package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONObject;

public final class _$$Lambda$w5$6ZfA8TXrlBBaupJnJeM43D4KL_8 implements OnSuccessListener
{
    public final JSONObject f$0;
    public final Promise f$1;
    
    public _$$Lambda$w5$6ZfA8TXrlBBaupJnJeM43D4KL_8(final JSONObject object, final Promise promise) {
        this.f$0 = object;
        this.f$1 = promise;
    }
    
    /**
     * Passes both the original event JSON and the promise to the static callback when the event
     * logging task succeeds.
     */
    @Override
    public final void onSuccess(final Object o) {
        EventLogger.lambda$logEvent$1(this.f$0, this.f$1, (Void)o);
    }
}
