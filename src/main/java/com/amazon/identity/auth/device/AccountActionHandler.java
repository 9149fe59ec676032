package com.amazon.identity.auth.device;

import android.os.Bundle;

import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.mobi.common.javascript.Promise;

/**
 * Finishes the account actions (native logout, deregistration) whose task listeners are the
 * listener classes beside this one: a success resolves the promise and tells the remote callback,
 * a failure rejects the promise with the task's exception.
 */
public class AccountActionHandler {

    void onDeregistrationSucceeded(final Promise promise, final RemoteCallbackWrapper callback, final Void ignored) {
        callback.onSuccess(new Bundle());
        promise.resolve(null);
    }

    static void onDeregistrationFailed(final Promise promise, final Exception ex) {
        promise.reject("Deregistration failed.", ex);
    }

    void onNativeLogoutSucceeded(final Promise promise, final RemoteCallbackWrapper callback, final Void ignored) {
        callback.onSuccess(new Bundle());
        promise.resolve(null);
    }

    static void onNativeLogoutFailed(final Promise promise, final Exception ex) {
        promise.reject("Native logout failed.", ex);
    }

    static void onSecondNativeLogoutFailed(final Promise promise, final Exception ex) {
        promise.reject("Native logout failed.", ex);
    }

    static void onNativeLogoutSucceededWithoutCallback(final Promise promise, final Void ignored) {
        promise.resolve(null);
    }
}
