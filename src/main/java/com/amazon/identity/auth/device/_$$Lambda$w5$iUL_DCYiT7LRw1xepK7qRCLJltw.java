package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnFailureListener;

import org.json.JSONObject;

public final class _$$Lambda$w5$iUL_DCYiT7LRw1xepK7qRCLJltw implements OnFailureListener
{
    public final Promise f$0;
    public final JSONObject f$1;
    
    public _$$Lambda$w5$iUL_DCYiT7LRw1xepK7qRCLJltw(final Promise promise, final JSONObject object) {
        this.f$0 = promise;
        this.f$1 = object;
    }
    
    /**
     * The promise is rejected here directly. optString does not throw on a missing eventName, so a
     * missing eventName does not stop the rejection with its cause.
     */
    @Override
    public final void onFailure(final Exception ex) {
        this.f$0.reject(String.format("logEvent failed. eventName=%s.", this.f$1.optString("eventName")), ex);
    }
}
