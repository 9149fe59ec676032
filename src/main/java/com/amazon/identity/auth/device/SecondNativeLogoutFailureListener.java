/*
 * Routes a failed Google Play services task to AccountActionHandler.onSecondNativeLogoutFailed, a
 * separate handler from the one NativeLogoutFailureListener calls, with the exception and stored
 * Promise.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnFailureListener;

public final class SecondNativeLogoutFailureListener implements OnFailureListener
{
    public final Promise promise;
    
    public SecondNativeLogoutFailureListener(final Promise promise) {
        this.promise = promise;
    }
    
    @Override
    public final void onFailure(final Exception ex) {
        AccountActionHandler.onSecondNativeLogoutFailed(this.promise, ex);
    }
}
