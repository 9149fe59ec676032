/*
 * Implements MapAccess on top of the identity library's MAPAccountManager, CustomerAttributeStore,
 * DeviceDataStore and TokenManagement. The constructor registers one creator per component class,
 * and the private get(Class) builds a component from its creator through the getOrCreate call of a
 * ConcurrentCache keyed by class. getAccount and peekAttribute run synchronously. getAttribute and
 * registerAccountWithUI start their library request at once, while getDeviceData, getCookies and
 * getAccessToken do all their work inside the returned FutureAttribute's get(). Library errors
 * reach callers of get() as ExecutionException, with the error bundle rendered as "code: message"
 * by formatMAPError.
 */
package com.amazon.firecard.utility.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;

import com.amazon.firecard.utility.ConcurrentCache;
import com.amazon.firecard.utility.FireLog;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.SigninOption;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;

import java.net.HttpCookie;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.RandomAccess;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * An implementation of {@link MapAccess} backed by Amazon Identity.
 */
class FireMapAccess implements MapAccess {
    /**
     * Used only by the account-recovery callbacks in registerAccountWithUI.
     */
    private static final String TAG = FireLog.getTag(FireMapAccess.class);

    /**
     * A base interface for component creators.
     *
     * There is one {@code ComponentCreator} per MAP component, managed by {@code FireMapAccess}.
     */
    private interface ComponentCreator {
        /**
         * Called only from get(Class), always with appContext; a thrown MAPCallbackErrorException
         * is rendered into a readable message there.
         */
        Object createComponent(Context context) throws Exception;
    }

    /**
     * The application's context.
     */
    private final Context appContext;

    /**
     * A map of {@link ComponentCreator}s for each supported MAP component type.
     */
    private final Map<Class<?>, ComponentCreator> componentCreators = new ArrayMap<>();

    /**
     * A cache of MAP components. Thread-safety is handled by the {@link ConcurrentCache} if
     * accessed using the {@code ConcurrentCache} API.
     */
    private final ConcurrentCache<Class<?>, Object> mapComponents = new ConcurrentCache<>();

    /**
     * Constructor.
     *
     * @param appContext The application's context.
     */
    FireMapAccess(Context appContext) {
        // Components built later receive this application context rather than whatever context the
        // caller passed in.
        this.appContext = appContext.getApplicationContext();
        // Must run before any get(Class) call, because a class without a registered creator makes
        // get(Class) throw.
        initComponentCreators();
    }

    /**
     * Four component classes are registered here, and componentCreators is written nowhere else.
     * MAPAccountManager and TokenManagement are built with their constructors, while
     * CustomerAttributeStore and DeviceDataStore come from their getInstance factories.
     */
    private void initComponentCreators() {
        componentCreators.put(MAPAccountManager.class, new ComponentCreator() {
            @Override
            public Object createComponent(Context context) {
                return new MAPAccountManager(context);
            }
        });
        componentCreators.put(CustomerAttributeStore.class, new ComponentCreator() {
            @Override
            public Object createComponent(Context context) {
                return CustomerAttributeStore.getInstance(context);
            }
        });
        componentCreators.put(DeviceDataStore.class, new ComponentCreator() {
            @Override
            public Object createComponent(Context context) {
                return DeviceDataStore.getInstance(context);
            }
        });
        componentCreators.put(TokenManagement.class, new ComponentCreator() {
            @Override
            public Object createComponent(Context context) {
                return new TokenManagement(context);
            }
        });
    }

    @Override
    public String getAccount() {
        // Synchronous; the account manager is created on the first call that needs it.
        return get(MAPAccountManager.class).getAccount();
    }

    @Override
    public String peekAttribute(
            final String directedId,
            final String attributeKey) {
        // The peeked result is passed through getValueOrAttributeDefault, which supplies the
        // attribute's default when no value is present.
        return CustomerAttributeStore.getValueOrAttributeDefault(
                get(CustomerAttributeStore.class).peekAttribute(directedId, attributeKey));
    }

    @Override
    public FutureAttribute<String> getAttribute(
            final String directedId,
            final String attributeKey) {
        // The request is issued here, before the caller ever calls get(), and with a null
        // callback, so the returned FutureAttribute only waits on futureBundle.
        final MAPFuture<Bundle> futureBundle = get(CustomerAttributeStore.class)
                .getAttribute(directedId, attributeKey, null);

        return new FutureAttribute<String>() {
            @Override
            public String get() throws ExecutionException, InterruptedException {
                try {
                    // Blocks until the request finishes; a MAPCallbackErrorException becomes an
                    // ExecutionException carrying the formatted error text and the original as its
                    // cause.
                    return CustomerAttributeStore.getValueOrAttributeDefault(futureBundle.get());
                } catch (MAPCallbackErrorException e) {
                    throw new ExecutionException(formatMAPCallbackErrorException(e), e);
                }
            }
        };
    }

    @Override
    public FutureAttribute<String> getDeviceData(final String key) {
        // Nothing is fetched until get() is called, so even the DeviceDataStore is created lazily
        // on that call.
        return new FutureAttribute<String>() {
            @Override
            public String get() throws ExecutionException, InterruptedException {
                try {
                    // The qualifier is required: inside the anonymous FutureAttribute, the bare
                    // name get resolves to its own no-argument get() and would not find
                    // get(Class).
                    return FireMapAccess.this.get(DeviceDataStore.class).getValue(key);
                } catch (DeviceDataStoreException e) {
                    // Unlike the MAP callback errors elsewhere, this exception is wrapped without
                    // a formatted message.
                    throw new ExecutionException(e);
                }
            }
        };
    }

    @Override
    public FutureAttribute<String> registerAccountWithUI(@NonNull final Activity activity) {
        // Kept in a final local so that the error callback below can call recoverAccount on the
        // same manager instance.
        final MAPAccountManager accountManager = get(MAPAccountManager.class);
        // The sign-in UI is launched immediately with the MyAccountSignin option, and the returned
        // future is read later in the FutureAttribute.
        final MAPFuture<Bundle> futureBundle = accountManager.registerAccountWithUI(
                activity,
                SigninOption.MyAccountSignin,
                null,
                new Callback() {
                    @Override
                    public void onSuccess(Bundle result) {
                        // No action needed when sign in attempt succeeds
                    }

                    // Recovery is tried only when the error bundle carries a recovery context; any
                    // other error is left to surface through futureBundle.
                    @Override
                    public void onError(Bundle errorBundle) {
                        // If the error bundle carries a recovery context, use it to recover
                        // the account.
                        Bundle recoverContext = errorBundle.getBundle(
                                "com.amazon.identity.mobi.account.recover.context");
                        if (recoverContext != null) {
                            // The recovery outcome is only logged and does not change what the
                            // FutureAttribute returned below produces.
                            accountManager.recoverAccount(
                                    activity.getApplicationContext(),
                                    recoverContext,
                                    null,
                                    new Callback() {
                                        @Override
                                        public void onSuccess(Bundle bundle) {
                                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                                FireLog.i(TAG, "Account successfully recovered");
                                            }
                                        }

                                        @Override
                                        public void onError(Bundle bundle) {
                                            // The level check skips building the concatenated
                                            // error message when ERROR logging is disabled.
                                            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                                                FireLog.e(TAG, "Failed to recover account: " +
                                                        formatMAPError(bundle));
                                            }
                                        }
                                    });
                        }
                    }
                });

        return new FutureAttribute<String>() {
            @Override
            public String get() throws ExecutionException, InterruptedException {
                try {
                    // The sign-in result bundle is unwrapped with getValueOrAttributeDefault, the
                    // same way getAttribute unwraps its result.
                    return CustomerAttributeStore.getValueOrAttributeDefault(futureBundle.get());
                } catch (MAPCallbackErrorException e) {
                    throw new ExecutionException(formatMAPCallbackErrorException(e), e);
                }
            }
        };
    }

    @Override
    public FutureAttribute<SimpleArrayMap<String, HttpCookie>> getCookies(
            final String directedId,
            final String domain,
            final boolean forceRefresh) {
        return new FutureAttribute<SimpleArrayMap<String, HttpCookie>>() {
            @Override
            public SimpleArrayMap<String, HttpCookie> get() throws ExecutionException, InterruptedException {
                // Options stay null unless a refresh is forced, in which case the bundle holds
                // only the force-refresh flag.
                Bundle options = null;
                if (forceRefresh) {
                    options = new Bundle();
                    options.putBoolean("com.amazon.identity.auth.device.api.cookiekeys.options.forcerefresh", true);
                }
                try {
                    // The trailing get() blocks the thread that called this FutureAttribute's
                    // get() until the library returns the cookie bundle.
                    Bundle cookies = FireMapAccess.this.get(TokenManagement.class)
                            .getCookies(directedId, domain, options, null)
                            .get();
                    // Cookie errors can arrive inside a normal result bundle, detected by the
                    // presence of the error-code key; both that case and a thrown
                    // MAPCallbackErrorException end as an ExecutionException.
                    if (cookies.containsKey("com.amazon.dcp.sso.ErrorCode")) {
                        throw new ExecutionException(new Exception(formatMAPError(cookies)));
                    } else {
                        String[] cookieKeys = cookies.getStringArray(
                                "com.amazon.identity.auth.device.api.cookiekeys.all");
                        // A missing or empty cookie-key array yields an empty map, never null.
                        if (cookieKeys != null && cookieKeys.length >= 1) {
                            SimpleArrayMap<String, HttpCookie> parsedCookies =
                                    new SimpleArrayMap<>(cookieKeys.length);
                            for (String cookie : cookieKeys) {
                                // HttpCookie.parse can return more than one cookie for a single
                                // header string, and it throws IllegalArgumentException on
                                // malformed syntax; that exception is not caught here and leaves
                                // get() unwrapped.
                                List<HttpCookie> httpCookies = HttpCookie.parse(cookie);
                                // Both branches add the same entries; the indexed loop is used
                                // only when the list supports fast random access.
                                if (httpCookies instanceof RandomAccess) {
                                    for (int i = 0; i < httpCookies.size(); i++) {
                                        HttpCookie httpCookie = httpCookies.get(i);
                                        // Entries are keyed by cookie name, so a later cookie with
                                        // the same name replaces an earlier one; for example, two
                                        // cookies named "session" leave only the last one in the
                                        // map.
                                        parsedCookies.put(httpCookie.getName(), httpCookie);
                                    }
                                } else {
                                    for (HttpCookie httpCookie : httpCookies) {
                                        parsedCookies.put(httpCookie.getName(), httpCookie);
                                    }
                                }
                            }
                            return parsedCookies;
                        } else {
                            return new SimpleArrayMap<>(0);
                        }
                    }
                } catch (MAPCallbackErrorException e) {
                    throw new ExecutionException(formatMAPCallbackErrorException(e), e);
                }
            }
        };
    }

    @Override
    public FutureAttribute<String> getAccessToken(
            final String directedId,
            final boolean forceRefresh,
            final long minTtlMills,
            final boolean forceExchange) {
        return new FutureAttribute<String>() {
            @Override
            public String get() throws ExecutionException, InterruptedException {
                // Options are built only when at least one option applies; for example, false, 0
                // and false leave options null and request the token with library defaults.
                Bundle options = null;
                if (forceRefresh || minTtlMills > 0 || forceExchange) {
                    options = new Bundle();
                    if (forceRefresh) {
                        options.putBoolean(
                                "com.amazon.identity.auth.device.api.TokenKeys.Options.ForceRefreshOAuthToken",
                                true);
                    }
                    if (forceExchange) {
                        options.putBoolean(
                                "com.amazon.identity.auth.device.api.TokenKeys.Options.ForceRefreshDMSTokenForOAuthToken",
                                true);
                    }
                    // Only a positive TTL is sent; for example, 300000 is put as a long, while 0
                    // or -1 adds no entry.
                    if (minTtlMills > 0) {
                        options.putLong(
                                "com.amazon.identity.auth.device.api.TokenKeys.Options.OAuthAccessTokenTTLInMilliSec",
                                minTtlMills);
                    }
                }

                // The token key is derived from this app's package name, so the token requested
                // belongs to the calling app.
                String tokenKey = TokenKeys.getAccessTokenKeyForPackage(
                        appContext.getPackageName());
                try {
                    Bundle tokens = FireMapAccess.this.get(TokenManagement.class)
                            .getToken(directedId, tokenKey, options, null)
                            .get();

                    // Bundle.getString returns null when the bundle has no "value_key" entry.
                    return tokens.getString("value_key");
                } catch (MAPCallbackErrorException e) {
                    throw new ExecutionException(formatMAPCallbackErrorException(e), e);
                }
            }
        };
    }

    /**
     * Synchronously creates and returns a MAP component, caching it for future use.
     *
     * <p>This is a thin wrapper over MAP's component APIs that adds thread-safe caching of MAP
     * service objects.
     *
     * @param componentClass The desired type of MAP component.
     * @param <C> The type of the return value (same as it's parameter).
     * @return A MAP component of the type specified.
     */
    private <C> C get(Class<C> componentClass) {
        // componentCreators is not a concurrent map, but it is only written during construction
        // and only read afterwards.
        final ComponentCreator creator = componentCreators.get(componentClass);

        // Requesting an unregistered class fails immediately with an unchecked exception whose
        // cause is a NullPointerException.
        if (creator == null) {
            throw new RuntimeException("Fatal exception getting MAP component " +
                    componentClass.getSimpleName(),
                    new NullPointerException("no known creator"));
        }

        Object component;
        try {
            // The Callable runs the creator with appContext, so every component is built from the
            // application context.
            component = mapComponents.getOrCreate(
                    componentClass,
                    new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            try {
                                return creator.createComponent(appContext);
                            } catch (MAPCallbackErrorException e) {
                                // The MAP error is rethrown as a plain Exception carrying the
                                // formatted message, so the outer catch wraps every failure the
                                // same way.
                                throw new Exception(formatMAPCallbackErrorException(e), e);
                            }
                        }
                    });
        } catch (Exception e) {
            // Component creation failures escape as unchecked RuntimeException, including from
            // inside FutureAttribute.get(), instead of as ExecutionException.
            throw new RuntimeException("Unexpected error getting component " +
                    componentClass.getSimpleName(), e);
        }

        // Guards the cast below: a creator returning an object of another type fails here with a
        // ClassCastException cause that names both types.
        if (!componentClass.isInstance(component)) {
            throw new RuntimeException("Fatal exception getting MAP component " +
                    componentClass.getSimpleName(),
                    new ClassCastException("Expected " + componentClass.getSimpleName()
                            + ", got " + component.getClass().getSimpleName()));
        }

        return componentClass.cast(component);
    }

    /**
     * Format a {@link MAPCallbackErrorException} for human readability.
     *
     * @param exception The thrown exception to format.
     * @return The formatted error string.
     */
    private static String formatMAPCallbackErrorException(MAPCallbackErrorException exception) {
        // The exception's error bundle carries the same code and message keys that formatMAPError
        // reads.
        return formatMAPError(exception.getErrorBundle());
    }

    /**
     * Format a MAP error Bundle for human readability.
     *
     * @param errorBundle The MAP error Bundle to format.
     * @return The formatted MAP error string.
     */
    private static String formatMAPError(Bundle errorBundle) {
        // Locale.US keeps the number formatting fixed; code 3 with message "x" renders as "3: x",
        // and a bundle lacking both keys renders as "0: null".
        return String.format(
                Locale.US,
                "%d: %s",
                errorBundle.getInt("com.amazon.dcp.sso.ErrorCode"),
                errorBundle.getString("com.amazon.dcp.sso.ErrorMessage"));
    }
}
