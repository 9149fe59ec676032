/*
 * Passes a successful native logout task to AccountActionHandler along with the promise and remote
 * callback fixed at construction. The handler tells the callback with an empty Bundle, then
 * resolves the promise with null.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.mobi.common.javascript.Promise;
import com.google.android.gms.tasks.OnSuccessListener;

public final class NativeLogoutSuccessListener implements OnSuccessListener
{
    public final AccountActionHandler handler;
    public final Promise promise;
    public final RemoteCallbackWrapper callback;
    
    public NativeLogoutSuccessListener(final AccountActionHandler handler, final Promise promise, final RemoteCallbackWrapper callback) {
        this.handler = handler;
        this.promise = promise;
        this.callback = callback;
    }
    
    @Override
    public final void onSuccess(final Object o) {
        // The raw listener receives an Object; casting it to Void passes for null and throws
        // ClassCastException for any other value.
        this.handler.onNativeLogoutSucceeded(this.promise, this.callback, (Void)o);
    }
}
