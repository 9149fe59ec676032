/*
 * Builds a DefaultMapCache over a fake account access whose attribute requests always fail and
 * whose peeks always answer "DE". It then runs one synchronous account lookup and checks two
 * things: the country read returns the peeked value, and the customer attributes are flagged as
 * not authoritative. The cache gets a private single-thread SerialExecutor, the application's
 * shared preferences under "map-cache-test", and a main-looper Handler. Receiving is stopped and
 * the executor shut down before the assertions are read.
 */
package com.amazon.firelauncher.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.SimpleArrayMap;

import com.amazon.firecard.utility.SerialExecutor;
import com.amazon.firecard.utility.account.MapAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpCookie;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

/**
 * The account attributes the launcher keeps from the sign-in service: when a request fails, the
 * values peeked in its place are not reported as authoritative.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultMapCacheTest {

    @Test
    public void attributesPeekedAfterAFailedRequestAreNotAuthoritative() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final SerialExecutor executor = SerialExecutor.Factory.newSingleThreadExecutor(Executors.defaultThreadFactory());
        // The lambda answers 0 for any unit it is given, and the fake below supplies every account
        // and attribute answer the cache sees.
        final DefaultMapCache cache = new DefaultMapCache(new FailingAttributeMapAccess(),
                context.getSharedPreferences("map-cache-test", Context.MODE_PRIVATE), unit -> 0,
                new Handler(Looper.getMainLooper()), executor, context);

        // The lookup's return value is ignored; the call is made so the cache asks the fake for
        // the account and its attributes before the state is checked.
        cache.getAccountIdSync();
        cache.stopReceiving();
        executor.shutdown();

        // Every getAttribute future in the fake throws, so peekAttribute is the fake's one source
        // of "DE".
        assertEquals("DE", cache.getCor());
        assertFalse(cache.customerAttributes().isAuthoritative());
    }

    /** A signed-in account whose attribute requests fail; peeking answers DE. */
    private static final class FailingAttributeMapAccess implements MapAccess {
        /**
         * A future whose get yields null, shared by the fake's calls this test does not exercise.
         */
        private static final FutureAttribute<String> NONE = () -> null;

        @Override
        public String getAccount() {
            // A non-null account id makes the device look signed in, so the cache goes on to
            // request attributes.
            return "amzn1.account.TEST";
        }

        @Override
        public String peekAttribute(final String directedId, final String attributeKey) {
            return "DE";
        }

        @Override
        public FutureAttribute<String> getAttribute(final String directedId, final String attributeKey) {
            // Each call returns a fresh future whose get throws ExecutionException with a null
            // cause, standing for a failed request.
            return () -> {
                throw new ExecutionException("request failed", null);
            };
        }

        @Override
        public FutureAttribute<String> getDeviceData(final String key) {
            return NONE;
        }

        @Override
        public FutureAttribute<String> registerAccountWithUI(final Activity callingActivity) {
            return NONE;
        }

        @Override
        public FutureAttribute<SimpleArrayMap<String, HttpCookie>> getCookies(final String directedId,
                final String cookieDomain, final boolean forceRefresh) {
            // A separate lambda rather than NONE, because NONE is typed for String and the cookie
            // future's type differs.
            return () -> null;
        }

        @Override
        public FutureAttribute<String> getAccessToken(final String directedId, final boolean forceRefresh,
                final long minTtlMills, final boolean forceExchange) {
            return NONE;
        }
    }
}
