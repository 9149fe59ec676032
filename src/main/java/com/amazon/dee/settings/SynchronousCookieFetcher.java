/*
 * Turns the callback-based CookieFetcher into a blocking call. getCookies starts a fetch and parks
 * the calling thread on a one-count latch. It then returns the map the callback handed over, or
 * the fallback map when the fetch reports no result, reports an error or does not answer in time.
 * The callback and the waiting thread share only the latch and an AtomicReference, so a result set
 * on another thread is visible to the caller once await returns.
 */
package com.amazon.dee.settings;

import androidx.collection.SimpleArrayMap;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.services.CookieFetcher;

import java.net.HttpCookie;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class SynchronousCookieFetcher {

    /**
     * An empty map with capacity 0, shared by every instance built through the public constructor,
     * so each fallback from those instances returns this same map object.
     */
    private static final SimpleArrayMap<String, HttpCookie> DEFAULT_COOKIES = new SimpleArrayMap<String, HttpCookie>(0);
    private static final String TAG = FireLog.getTag(SynchronousCookieFetcher.class);

    private final String accountId;
    private final String marketplaceId;
    private final CookieFetcher cookieFetcher;
    private final SimpleArrayMap<String, HttpCookie> defaultCookies;
    private final long fetchTimeout;
    private final TimeUnit fetchTimeoutUnit;

    private static final long DEFAULT_FETCH_TIMEOUT = 10L;
    private static final TimeUnit DEFAULT_FETCH_TIMEOUT_UNIT = TimeUnit.SECONDS;

    public SynchronousCookieFetcher(final String accountId, final String marketplaceId,
                                    final CookieFetcher cookieFetcher) {
        // With these defaults a caller waits at most 10 seconds before getting the fallback map.
        this(accountId, marketplaceId, cookieFetcher, DEFAULT_COOKIES, DEFAULT_FETCH_TIMEOUT,
                DEFAULT_FETCH_TIMEOUT_UNIT);
    }

    /**
     * Only the first three arguments are null-checked and throw NullPointerException at
     * construction; the fallback map and timeout are stored as given, which lets code in this
     * package choose its own.
     */
    SynchronousCookieFetcher(final String accountId, final String marketplaceId, final CookieFetcher cookieFetcher,
                             final SimpleArrayMap<String, HttpCookie> defaultCookies, final long fetchTimeout,
                             final TimeUnit fetchTimeoutUnit) {
        this.accountId = Objects.requireNonNull(accountId);
        this.marketplaceId = Objects.requireNonNull(marketplaceId);
        this.cookieFetcher = Objects.requireNonNull(cookieFetcher);
        this.defaultCookies = defaultCookies;
        this.fetchTimeout = fetchTimeout;
        this.fetchTimeoutUnit = fetchTimeoutUnit;
    }

    /**
     * Blocks the caller, and throws InterruptedException if the thread is interrupted while
     * waiting.
     */
    public SimpleArrayMap<String, HttpCookie> getCookies() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<SimpleArrayMap<String, HttpCookie>> result = new AtomicReference<>(null);
        cookieFetcher.fetchCookies(new CookieFetcher.CookieCallback() {
            @Override
            public void onSuccess(final SimpleArrayMap<String, HttpCookie> cookies) {
                sendResult(cookies);
            }

            @Override
            public void onNotFound() {
                RuntimeUtils.warnOrDie(TAG, "Fetching cookies yielded no results, using empty cookie array");
                sendResult(defaultCookies);
            }

            @Override
            public void onError() {
                RuntimeUtils.warnOrDie(TAG, "Received error fetching cookies, using empty cookie array");
                sendResult(defaultCookies);
            }

            // The latch starts at 1, so the first call releases the waiter; a later call still
            // overwrites result, but countDown on a latch already at zero does nothing.
            void sendResult(final SimpleArrayMap<String, HttpCookie> cookies) {
                result.set(cookies);
                latch.countDown();
            }
        });
        // await returns false only when the timeout passes with the count still at 1; with the
        // defaults, no callback within 10 seconds means the fallback map is stored and returned.
        if (!latch.await(fetchTimeout, fetchTimeoutUnit)) {
            result.set(defaultCookies);
            RuntimeUtils.warnOrDie(TAG, "Timed out fetching cookies");
        }
        return result.get();
    }
}
