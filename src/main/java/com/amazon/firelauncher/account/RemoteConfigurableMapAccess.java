/*
 * Wraps another MapAccess and forwards every call unchanged except cookie lookup, which picks the
 * cookie domain from remote settings. getCookies first reads the account's "PFM" attribute by
 * blocking on its future, and falls back to peekAttribute if that fails. If remote settings are
 * not ready, it waits up to ten seconds for them through a one-shot listener and a latch. The PFM
 * value then serves as the settings key and the caller's default domain as the fallback; on
 * timeout or interruption the default domain is used directly.
 */
package com.amazon.firelauncher.account;

import android.app.Activity;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.account.MapAccess;

import java.net.HttpCookie;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/***
 * Decorator of MapAccess that gets cookies from given default domain or from domain setting in remote
 * settings, if available. If getting PFM fails, the PFM is peeked instead. If remote settings are not
 * initialized in time, it returns cookies from given default domain.
 */
public class RemoteConfigurableMapAccess implements MapAccess {
    private static final String TAG = FireLog.getTag(RemoteConfigurableMapAccess.class);
    /**
     * Unit for the wait of 10 that is hard-coded in getCookies.
     */
    private static final TimeUnit INIT_TIMEOUT_UNIT = TimeUnit.SECONDS;
    /**
     * Delegate that performs every actual MAP operation, including the final cookie fetch with
     * whichever domain was chosen.
     */
    private final MapAccess wrapped;
    private final RemoteSettingsAccess remoteSettings;

    public RemoteConfigurableMapAccess(final MapAccess mapAccess, final RemoteSettingsAccess remoteSettingsAccess) {
        wrapped = mapAccess;
        remoteSettings = remoteSettingsAccess;
    }

    @Override
    public String getAccount() {
        return wrapped.getAccount();
    }

    @Override
    public String peekAttribute(final String account, final String attribute) {
        return wrapped.peekAttribute(account, attribute);
    }

    @Override
    public FutureAttribute<String> getAttribute(final String account, final String attribute) {
        return wrapped.getAttribute(account, attribute);
    }

    @Override
    public FutureAttribute<String> getDeviceData(final String name) {
        return wrapped.getDeviceData(name);
    }

    @Override
    public FutureAttribute<String> registerAccountWithUI(final Activity registrationActivity) {
        return wrapped.registerAccountWithUI(registrationActivity);
    }

    @Override
    public FutureAttribute<SimpleArrayMap<String, HttpCookie>> getCookies(final String account,
                                                                          final String defaultDomain,
                                                                          final boolean onlyExisting) {
        String pfm;
        try {
            // get() blocks the calling thread until the attribute future completes or fails, so
            // getCookies itself blocks here.
            pfm = getAttribute(account, "PFM").get();
        } catch (InterruptedException | ExecutionException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Exception thrown when getting PFM from mapAccess, peeking attribute: ", e);
            }
            // Either failure falls through to the non-blocking peek, so the domain lookup below
            // still gets a key.
            pfm = peekAttribute(account, "PFM");
        }

        // The listener and the wait are set up only when settings are not yet initialized;
        // otherwise the lookup runs at once.
        if (!remoteSettings.isInitialized()) {
            final CountDownLatch initLatch = new CountDownLatch(1);
            final RemoteSettingsListener initListener = new RemoteSettingsListener() {
                // Removes itself on the first ready signal, so later ready events neither reach it
                // nor count down the already released latch.
                public void onReady() {
                    remoteSettings.removeSettingsListener(this);
                    initLatch.countDown();
                }
                public void onSettingsChanged() {
                    // Do nothing, we only care about the first 'onReady' calls
                }
            };
            remoteSettings.addSettingsListener(initListener);

            try {
                // await returns false after ten seconds without onReady; the listener is then
                // removed so it does not stay registered after this call returns.
                if (!initLatch.await(10, INIT_TIMEOUT_UNIT)) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Time out initializing remote setting, getting cookies for given default domain: " + defaultDomain);
                    }
                    remoteSettings.removeSettingsListener(initListener);
                    return wrapped.getCookies(account, defaultDomain, onlyExisting);
                }
            } catch (InterruptedException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Thread was interrupted before remote settings is initialized, getting cookies for given default domain: " + defaultDomain, e);
                }
                // await clears the interrupt flag when it throws, so it is set again for code
                // further up the stack.
                Thread.currentThread().interrupt();
                remoteSettings.removeSettingsListener(initListener);
                return wrapped.getCookies(account, defaultDomain, onlyExisting);
            }
        }
        // For example, if the settings hold no entry under the PFM value, the lookup yields
        // defaultDomain and the cookies come from the same domain as in the timeout path.
        String domain = remoteSettings.getString(pfm, defaultDomain);
        return wrapped.getCookies(account, domain, onlyExisting);
    }

    @Override
    public FutureAttribute<String> getAccessToken(final String account, final boolean useStoredToken,
                                                  final long minTokenLifetimeMillis,
                                                  final boolean useAuthTokenForExchange) {
        return wrapped.getAccessToken(account, useStoredToken, minTokenLifetimeMillis, useAuthTokenForExchange);
    }

}
