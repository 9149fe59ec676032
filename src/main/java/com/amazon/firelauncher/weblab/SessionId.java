package com.amazon.firelauncher.weblab;

import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.services.CookieFetcher;

import java.net.HttpCookie;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/**
 * WeblabId implementation which asynchronously pulls session ID from {@link CookieFetcher}.
 */
final class SessionId implements WeblabId {

    private static final String TAG = FireLog.getTag(SessionId.class);

    private static final TimeUnit DEFAULT_FETCH_TIMEOUT_UNIT = TimeUnit.SECONDS;

    /**
     * matches() requires the whole cookie value to be digits grouped 3-7-7.
     */
    private static final Pattern SESSION_ID_PATTERN = Pattern.compile("\\d{3}-\\d{7}-\\d{7}");      // 123-1234567-1234567

    private final CookieFetcher cookieFetcher;
    private final String tempId;
    private final long fetchTimeout;
    private final TimeUnit fetchTimeoutUnit;

    /**
     * Instantiates an instance with reasonable defaults.
     *
     * @param cookieFetcher CookieFetcher instance to use
     */
    SessionId(final CookieFetcher cookieFetcher) {
        // The default is a 10-second timeout. The placeholder id has the same 3-7-7 shape, so it
        // passes the same pattern.
        this(cookieFetcher, "123-1234567-1234567", 10, DEFAULT_FETCH_TIMEOUT_UNIT);
    }

    /**
     * Instantiates a SessionId instance.
     *
     * @param cookieFetcher     CookieFetcher instance to use
     * @param tempId            Temporary session ID to use when none available
     * @param fetchTimeout      Timeout for fetching cookie
     * @param fetchTimeoutUnit  Units for fetch timeout
     */
    SessionId(final CookieFetcher cookieFetcher, final String tempId, final long fetchTimeout, final TimeUnit fetchTimeoutUnit) {
        this.cookieFetcher = Objects.requireNonNull(cookieFetcher);
        this.tempId = tempId;
        this.fetchTimeout = fetchTimeout;
        this.fetchTimeoutUnit = fetchTimeoutUnit;
    }

    /**
     * Fetches cookies from CookieFetcher, if available. If no valid session ID is found, the fetch fails or the call times out,
     * the temporary ID is returned instead.
     *
     * @return Session ID value, if possible; fallback otherwise
     * @throws InterruptedException if the thread is interrupted
     * @throws TimeoutException     if the operation times out
     */
    @Override
    public String asString() throws InterruptedException, TimeoutException {
        // The latch is released by the first result, whichever callback delivers it.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<String> result = new AtomicReference<>(null);

        cookieFetcher.fetchCookies(new CookieFetcher.CookieCallback() {
            @Override
            public void onSuccess(final SimpleArrayMap<String, HttpCookie> cookies) {
                // Only the "session-id" cookie is considered.
                HttpCookie cookie = cookies.get("session-id");
                if (cookie != null) {
                    final String value = cookie.getValue();
                    if (SESSION_ID_PATTERN.matcher(value).matches()) {
                        sendResult(value);
                    } else {
                        // A present but malformed cookie is treated the same as a missing one,
                        // falling back to tempId.
                        onNotFound();
                    }
                } else {
                    onNotFound();
                }
            }

            @Override
            public void onNotFound() {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Fetching session ID yielded no results, using temp ID");
                }

                sendResult(tempId);
            }

            @Override
            public void onError() {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Got error fetching session ID, see logs for more info");
                }
                sendResult(tempId);
            }

            void sendResult(final String id) {
                result.set(id);
                latch.countDown();
            }
        });

        // A timeout falls back to tempId instead of throwing TimeoutException, and warnOrDie
        // decides whether to fail. An interrupt during await propagates as InterruptedException.
        if (!latch.await(fetchTimeout, fetchTimeoutUnit)) {
            result.set(tempId);
            RuntimeUtils.warnOrDie(TAG, "Timed out fetching session ID");
        }

        return result.get();
    }
}
