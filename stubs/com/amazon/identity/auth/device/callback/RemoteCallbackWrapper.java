// Stand-in for the sign-in library's remote callback wrapper: hands results to the wrapped
// sign-in Callback.
package com.amazon.identity.auth.device.callback;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;

public class RemoteCallbackWrapper implements Callback {
    private final Callback callback;

    public RemoteCallbackWrapper(final Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(final Bundle result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onError(final Bundle error) {
        if (callback != null) {
            callback.onError(error);
        }
    }
}
