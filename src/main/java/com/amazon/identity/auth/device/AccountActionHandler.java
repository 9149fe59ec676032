package com.amazon.identity.auth.device;

import android.os.Bundle;

import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.mobi.common.javascript.Promise;

/**
 * Finishes the account actions (native logout, deregistration) whose task listeners are the
 * lambda classes beside this one: a success resolves the promise and tells the remote callback,
 * a failure rejects the promise with the task's exception.
 */
public class AccountActionHandler {

    void lambda$handleDeregistration$0(final Promise promise, final RemoteCallbackWrapper callback, final Void ignored) {
        callback.onSuccess(new Bundle());
        promise.resolve(null);
    }

    static void lambda$handleDeregistration$1(final Promise promise, final Exception ex) {
        promise.reject("Deregistration failed.", ex);
    }

    void lambda$handleNativeLogoutRequest$2(final Promise promise, final RemoteCallbackWrapper callback, final Void ignored) {
        callback.onSuccess(new Bundle());
        promise.resolve(null);
    }

    static void lambda$handleNativeLogoutRequest$3(final Promise promise, final Exception ex) {
        promise.reject("Native logout failed.", ex);
    }

    static void lambda$handleNativeLogoutRequest$4(final Promise promise, final Exception ex) {
        promise.reject("Native logout failed.", ex);
    }

    static void lambda$handleNativeLogoutRequest$5(final Promise promise, final Void ignored) {
        promise.resolve(null);
    }
}
