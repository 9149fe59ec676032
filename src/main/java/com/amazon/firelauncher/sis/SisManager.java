/*
 * Coordinates one process-wide client for a remote settings service: it keeps the device's SIS id
 * and starts the calls that create or refresh it. getInstance builds the single SisManager on a
 * background HandlerThread, and initialize then wires up the ad-setting observers, the account
 * monitor and the periodic job. Work from those triggers and from the public request methods is
 * posted to the worker handler, which funnels into makeApiCall. Each completed call stores a new
 * id under sisIdChangeLock, caches it, and notifies the registered SisIdChangeListeners. A failed
 * id call falls back to an id read from secure settings.
 */
package com.amazon.firelauncher.sis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.appsgrid.AccountMonitor;
import com.amazon.firelauncher.cardproducer.utils.DefaultRegionMap;
import com.amazon.firelauncher.cardproducer.utils.RegionMap;
import com.amazon.firelauncher.job.PeriodicJob;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.viewability.RetryPolicy;
import com.amazon.firelauncher.network.NetworkState;
import com.amazon.firelauncher.services.JobServices;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.utils.RateLimiter;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * API for interaction with Settings APIs (e.g. retrieving advertising settings, interacting with SIS,
 * or registering a user.)
 */
public class SisManager {
    /**
     * Log tag shared by every log call and by the worker thread's name.
     */
    private static final String TAG = FireLog.getTag(SisManager.class);

    /**
     * One hour, 3,600,000 ms; passed to the rate limiter that gates UPDATE_DEVICE_INFO calls.
     */
    private static final long SIS_UPDATE_DEV_INFO_INTERVAL = TimeUnit.HOURS.toMillis(1);
    /**
     * Also 3,600,000 ms; passed to the rate limiter that gates REGISTER_O_AUTH calls.
     */
    private static final long SIS_REGISTER_O_AUTH_INTERVAL = TimeUnit.HOURS.toMillis(1);

    /**
     * Preference key under which the device-info RateLimiter keeps its last operation time.
     */
    public static final String LAST_SIS_UPDATE_DEV_INFO_TIME = "LastUpdateDevInfoTime";
    public static final String LAST_SIS_REGISTER_O_AUTH_TIME = "LastRegisterOAuthTime";

    /**
     * Secure-settings URIs watched by contentObserver; onChange compares incoming URIs against
     * these to pick the action it enqueues.
     */
    static final Uri ADVERTISING_ID_URI = Settings.Secure.getUriFor("advertising_id");
    static final Uri LIMIT_AD_TRACKING_URI = Settings.Secure.getUriFor("limit_ad_tracking");

    /**
     * Metric component used for the KSO fallback event; logAndReportMetrics computes the same
     * string locally.
     */
    static final String COMPONENT_NAME = MetricsComponent.SIS_MANAGER.toString();

    private final Context appContext;
    private final SharedPreferences sharedPreferences;
    private final MapCache mapCache;
    private final RegionMap regionMap;
    private final SisHttpClient sisHttpClient;
    /**
     * Handler bound to the background looper; every posted task runs on that one thread, in
     * posting order.
     */
    private Handler workerHandler;
    private AccountMonitor accountMonitor;
    private final RateLimiter lastUpdateDevInfoTracker;
    private final RateLimiter lastRegisterOAuthTracker;
    private final PeriodicJob periodicJob;
    private final MetricReporter minervaMetricReporter;
    private final NetworkState networkState;

    /**
     * Volatile so a fully built instance is visible across threads; it is only written inside the
     * synchronized getInstance.
     */
    private static volatile SisManager instance;

    /**
     * Copy-on-write set, so adding a listener twice has no effect, and notifyListeners iterates a
     * snapshot that is unaffected by concurrent register or unregister calls.
     */
    private final Set<SisIdChangeListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Only ever holds a non-null id once one is read or stored; while it is null, each getSisId
     * call reads preferences again.
     */
    private String cachedSisId;

    /**
     * The main lock to guard all SIS Id mutation operations (and the associated listener notification).
     * Important Guidelines:
     * 1. All write operations to set the SIS id must be guarded by this lock.
     * 2. All listeners must be notified while holding this lock.
     * 3. Ideally, there should be only a single entry point which only calls a single storeSisIdIfNeeded method and that should only inform the listeners on change.
     */
    private final Object sisIdChangeLock = new Object();

    /**
     * Package-private so that tests can invoke or inspect the observer and listeners that the
     * constructor creates.
     */
    ContentObserver contentObserver;

    AccountMonitor.Listener accountListener;

    private final JobServices jobServices;

    NetworkState.WifiStateListener wifiStateListener;

    /**
     * Synchronized, so two callers racing on the first call still create only one instance and one
     * worker thread. The instance keeps the application context rather than the caller's context.
     * initialize runs only on the first creation, and later calls just return the stored instance.
     */
    public synchronized static SisManager getInstance(Context context) {
        if (instance == null) {

            // respond to events in a background thread
            // these events won't block the UI
            HandlerThread ht = new HandlerThread(FireLog.getTag(SisManager.class), Process.THREAD_PRIORITY_BACKGROUND);
            ht.start();
            Handler workerHandler = new Handler(ht.getLooper());

            LauncherPreferenceManager.LauncherSharedPreferences sharedPreferences = LauncherPreferenceManager.getRestorableSharedPreferences(context);
            instance = new SisManager(context.getApplicationContext(), workerHandler, sharedPreferences);

            instance.initialize();
        }
        return instance;
    }

    /**
     * Casts the application context to LauncherApp to reach its MapCache and NetworkState, so any
     * other Application type fails here with a ClassCastException. Both rate limiters persist
     * their times in the same preferences that hold the SIS id.
     */
    private SisManager(final Context appContext, final Handler workerHandler, final SharedPreferences sharedPreferences) {
        this(appContext, sharedPreferences, ((LauncherApp) appContext).getMapCache(), new DefaultRegionMap(),
                new SisHttpClient(appContext, workerHandler), workerHandler, new AccountMonitor(),
                new RateLimiter(sharedPreferences, LAST_SIS_UPDATE_DEV_INFO_TIME, SIS_UPDATE_DEV_INFO_INTERVAL),
                new RateLimiter(sharedPreferences, LAST_SIS_REGISTER_O_AUTH_TIME, SIS_REGISTER_O_AUTH_INTERVAL),
                new SisSyncJob(appContext), JobServices.getInstance(),
                MetricReporterProvider.getMetricReporter(appContext), ((LauncherApp) appContext).getNetworkState());
    }

    // Constructor allowing all dependencies to be injected
    SisManager(final Context appContext, final SharedPreferences sharedPreferences, final MapCache mapCache, final RegionMap regionMap, final SisHttpClient sisHttpClient, final Handler workerHandler,
                       final AccountMonitor accountMonitor, final RateLimiter lastUpdateDevInfoTracker, final RateLimiter lastRegisterOAuthTracker, final PeriodicJob periodicJob, final JobServices jobServices,
                       final MetricReporter minervaMetricReporter, final NetworkState networkState) {
        // Fields are assigned before the anonymous observers are built, but those observers only
        // read workerHandler and the constructor parameters, which are already set.
        this.appContext = appContext;
        this.sharedPreferences = sharedPreferences;
        this.mapCache = mapCache;
        this.regionMap = regionMap;
        this.sisHttpClient = sisHttpClient;
        this.workerHandler = workerHandler;
        this.accountMonitor = accountMonitor;
        this.lastUpdateDevInfoTracker = lastUpdateDevInfoTracker;
        this.lastRegisterOAuthTracker = lastRegisterOAuthTracker;
        this.periodicJob = periodicJob;
        // Built on workerHandler, so onChange is delivered on the worker thread rather than on the
        // thread that changed the setting.
        this.contentObserver = new ContentObserver(this.workerHandler) {
            @Override
            public void onChange(final boolean selfChange, final Uri uri) {
                String action;
                // Maps each watched URI to an intent action for SisUpdateService; a URI outside
                // the two registered ones is reported through warnOrDie and dropped without
                // enqueuing work.
                if (LIMIT_AD_TRACKING_URI.equals(uri)) {
                    action = "com.amazon.firelauncher.action.ADS_OPT_OUT_STATE_CHANGE";
                } else if (ADVERTISING_ID_URI.equals(uri)) {
                    action = "com.amazon.firelauncher.action.IFA_CHANGE";
                } else {
                    RuntimeUtils.warnOrDie(TAG, "Unknown uri was received: " + uri);
                    return;
                }

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Device ads setting changed, Uri : %s, enqueue work to SisUpdateService", uri));
                }

                Intent intent = new Intent(action);
                intent.setClass(appContext, SisUpdateService.class);
                jobServices.enqueueWork(appContext, intent);
            }
        };
        // Account callbacks are re-posted to the worker thread. Only the account-added action is
        // forwarded, and it reuses the received intent after pointing it at SisUpdateService;
        // every other action is only logged.
        this.accountListener = new AccountMonitor.Listener() {
            @Override
            public void onAccountChanged(final Intent intent) {
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String actualAction = intent.getAction();
                        if ("com.amazon.dcp.sso.action.account.added".equals(actualAction)) {
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(TAG, "Receive account add event");
                            }

                            // Forward the account added intent to SisUpdateService
                            intent.setClass(appContext, SisUpdateService.class);
                            jobServices.enqueueWork(appContext, intent);
                        } else {
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(TAG, String.format("Skip event %s since it's not %s", actualAction, "com.amazon.dcp.sso.action.account.added"));
                            }
                        }
                    }
                });
            }
        };
        this.jobServices = jobServices;
        this.minervaMetricReporter = minervaMetricReporter;
        this.networkState = networkState;

        // Registered here rather than in initialize, so a Wi-Fi connection reported before
        // initialize runs can already trigger the id check.
        this.networkState.addWifiStateListener(this.wifiStateListener = new NetworkState.WifiStateListener() {
            @Override
            public void onConnected() {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Wifi connected, initialize sis id if needed");
                }
                // Only posts work, so the network callback thread is never blocked by the check or
                // the request.
                initializeSisIdIfNeeded();
            }

            @Override
            public void onDisabled() {

            }
        });
    }

    /**
     * Initialize expects a fully initialized class and does not mutate
     * the state of the class. It does, however, perform operations
     * on the global system state and expects that the configuration
     * of this class has already happened.
     */
    public void initialize(){
        // Runs entirely on the worker thread, so these registrations happen in order after any
        // work already queued. The account monitor is initialized before the listener is added,
        // and cleanup checks isInitialized before removing it again.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "initialize");
                }

                // 1. observe ads setting record and trigger the corresponding actions when needed
                appContext.getContentResolver().registerContentObserver(ADVERTISING_ID_URI, false, contentObserver);
                // Both URIs share one observer; onChange tells them apart by the URI it receives.
                appContext.getContentResolver().registerContentObserver(LIMIT_AD_TRACKING_URI, false, contentObserver);

                // 2. register account listener
                accountMonitor.init(appContext);
                // Both the ad-setting observer and this listener route their work to
                // SisUpdateService through jobServices.
                accountMonitor.addListener(accountListener);

                // 3 schedule periodic tasks
                periodicJob.schedule();

                // 4. initialize sis id if needed
                initializeSisIdIfNeeded();
            }
        });
    }

    /**
     * If no valid device id is present, start a device registration
     * process.
     * IMPLEMENTOR NOTE: This method relies on being called when the workerHandler is available
     */
    public void initializeSisIdIfNeeded() {
        // The presence check runs on the worker thread, ordered after earlier posted calls, so two
        // triggers run their checks one after the other. They are not merged, though: if the first
        // request has not yet stored an id, the second check still finds none.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isSisDeviceIdPresent()) {
                    // GENERATE_DID is sent without a rate limiter or account id, so it is retried
                    // on every trigger until an id is stored.
                    makeApiCall(SisApiMethod.GENERATE_DID, getRetryPolicy());
                } else if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("SIS ID is already present, skipping generateDid call"));
                }
            }
        });
    }

    /**
     * Attempts to update the device info with SIS.
     */
    public void updateDevInfo() {
        // Posts an UPDATE_DEVICE_INFO call that is skipped when its tracker reports the last
        // success was too recent.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                makeApiCall(SisApiMethod.UPDATE_DEVICE_INFO, getRetryPolicy(), lastUpdateDevInfoTracker);
            }
        });
    }

    /**
     * If a user is signed in, register the user's account with SIS
     */
    public void registerOAuth() {
        // The account id is read on the worker thread when the task runs, not when registerOAuth
        // is called.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                String accountId = mapCache.getAccountId();
                if (accountId == null) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "No user registered, skip RegisterOAuth call");
                    }
                    return;
                }

                // The account id is passed through to the HTTP client as the final request
                // argument, and the call is gated by the OAuth tracker.
                makeApiCall(SisApiMethod.REGISTER_O_AUTH, getRetryPolicy(), lastRegisterOAuthTracker, accountId);
            }
        });
    }

    /**
     * A new policy for each call, built from fixed arguments 2500, 3 and 1.0f and passed unchanged
     * to the HTTP client.
     */
    private RetryPolicy getRetryPolicy() {
        return new RetryPolicy(2500, 3, 1.0f);
    }

    /**
     * Checks whether the SisId is present in persistance.
     *
     * @return whether the SisId is present.
     */
    public boolean isSisDeviceIdPresent() {
        return getSisId() != null;
    }

    /**
     * Returns the stored SisId.
     *
     * Multiple calls to this method within a single application session will be
     * satisfied from an in-memory cache to avoid repeated disk reads.
     *
     * @return the SisId, or null if none is stored.
     */
    @Nullable
    public String getSisId() {
        // A null result is not cached, so until an id is stored every call reads the preference
        // again.
        if (cachedSisId == null) {
            cachedSisId = sharedPreferences.getString("SisId", null);
        }
        return cachedSisId;
    }

    /**
     * Convenience overloads that fill the missing tracker and account id with null; a null tracker
     * means the call is never skipped as recent.
     */
    private void makeApiCall(final SisApiMethod apiMethod, final RetryPolicy retryPolicy) {
        makeApiCall(apiMethod, retryPolicy, (RateLimiter) null, null);
    }

    private void makeApiCall(final SisApiMethod apiMethod, final RetryPolicy retryPolicy, @Nullable final RateLimiter sisCallTracker) {
        makeApiCall(apiMethod, retryPolicy, sisCallTracker, null);
    }

    /**
     * Note the main thread-safety comments on sisIdChangeLock.
     */
    void makeApiCall(final SisApiMethod apiMethod, final RetryPolicy retryPolicy, @Nullable final RateLimiter sisCallTracker, @Nullable final String odAccountId) {
        // Checks run in order: unsupported PFM, then the rate limiter, then the request. A call
        // skipped at any step leaves the tracker untouched.
        if (!SisConstants.SUPPORTED_PFMS.contains(mapCache.getPfm())) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Skipping %s since PFM %s is unsupported", apiMethod.getMethodName(), RuntimeUtils.obscure(mapCache.getPfm())));
            }
            return;
        }

        //If the tracker indicates we should skip the call, do so.
        if (sisCallTracker != null && !sisCallTracker.shouldPerform()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Skipping %s as information is already recent", apiMethod.getMethodName()));
            }
            return;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Calling %s", apiMethod.getMethodName()));
        }

        // The request captures the current advertising id and opt-out flag at build time, so a
        // later settings change needs another call to be sent.
        SisRequest request = generateSisRequest(apiMethod);
        sisHttpClient.makeSisRequest(
                request,
                retryPolicy,
                new SisHttpClient.SisRequestCompleteCallback() {
                    @Override
                    public void onCompleted(SisResponse response, int retryCount, Exception exception) {
                        logAndReportMetrics(apiMethod, response, retryCount, exception);

                        // A null response counts as a failure, the same as a response that reports
                        // no success.
                        boolean wasSuccessful = response != null && response.isSuccessful();
                        if(wasSuccessful) {
                            if (response instanceof SisApiResponse) {
                                // Only SisApiResponse carries an id. A null or empty id leaves the
                                // stored id unchanged, but the call still counts as successful for
                                // the tracker.
                                String newSisId = ((SisApiResponse) response).getAdId();
                                if (newSisId != null && !newSisId.isEmpty()) {
                                    storeSisIdIfNeeded(newSisId);
                                }
                            }

                            // The tracker is updated only after success, so a failed call does not
                            // hold back the next attempt for the hour.
                            if (sisCallTracker != null) {
                                sisCallTracker.updateLastOperationTime();
                            }
                        } else {
                            /* Fall back to KSO */
                            if (SisApiMethod.SIS_ID_UPDATE_METHODS.contains(apiMethod)) {
                                // Only methods in SIS_ID_UPDATE_METHODS fall back. Others just log
                                // and report the failure, and the stored id stays as it was.
                                String sisIdFromKso = getSisIdFromKso();
                                if (FireLog.isLoggable(TAG, Log.INFO)) {
                                    FireLog.i(TAG, String.format("Sis call %s failed, fallback to use sis id queried from KSO app %s", apiMethod, RuntimeUtils.obscure(sisIdFromKso)));
                                }

                                // A metric failure is handed to warnOrDie, and the fallback store
                                // after it is still attempted.
                                try {
                                    minervaMetricReporter.record(new EventMetric(COMPONENT_NAME, "FALLBACK_TO_KSO"));
                                } catch (MetricsValidationException metricsException) {
                                    RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", metricsException);
                                }

                                // A null id from settings is ignored by storeSisIdIfNeeded, so a
                                // failed call with no fallback id leaves the stored id as it was.
                                storeSisIdIfNeeded(sisIdFromKso);
                            }
                        }
                    }
                },
                odAccountId);
    }

    /**
     * Reads the id kept in secure settings under "sis_id"; it returns null when that setting is
     * absent.
     */
    private String getSisIdFromKso() {
        return Settings.Secure.getString(appContext.getContentResolver(), "sis_id");
    }

    /**
     * Note the main thread-safety comments on sisIdChangeLock.
     */
    private void storeSisIdIfNeeded(String newSisId) {
        // The lock makes compare, write, cache update and notification one step, so two callbacks
        // storing different ids cannot interleave. Listeners run on the storing thread while it
        // holds this lock.
        synchronized (sisIdChangeLock) {
            if (newSisId != null) {
                // Comparing against getSisId means an unchanged id causes no write and no
                // notification. For example, storing "x" twice notifies listeners only once.
                if (!newSisId.equals(getSisId())) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Storing new SIS ID: " + RuntimeUtils.obscure(newSisId)));
                    }

                    SharedPreferences.Editor sisPreferences = sharedPreferences.edit();
                    sisPreferences.putString("SisId", newSisId);

                    // The cache is updated only after the commit call, so getSisId returns the new
                    // id only once that call has returned.
                    Utils.commitPreferenceEdit(sisPreferences);

                    cachedSisId = newSisId;

                    notifyListeners(newSisId);
                } else if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "SIS ID doesn't change");
                }
            } else if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("New sis Id is null"));
            }
        }
    }

    /**
     * Logs at error level for a null or unsuccessful response and at info level otherwise. It then
     * records one event metric whose status is either the response code or NULL_RESPONSE.
     */
    private void logAndReportMetrics(final SisApiMethod apiMethod, final SisResponse response, final int retryCount, final Exception exception) {
        String component = MetricsComponent.SIS_MANAGER.toString();
        String method = apiMethod.getMethodName();

        if (response == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Sis api call failed for %s with %d retry(s), no response received", method, retryCount));
            }
        } else if (!response.isSuccessful()) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Sis api call failed for %s with %d retry(s), response: %s", method, retryCount, response));
            }
        } else if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Sis api call succeeded for %s with %d retry(s)", apiMethod.getMethodName(), retryCount));
        }

        String status = response == null ? "NULL_RESPONSE" : response.getResponseCode().toString();
        EventMetric metric = new EventMetric(component, method, retryCount).addStatus(status);

        // An exception adds its simple class name as the metric reason and is also logged through
        // Log.wtf; the metric is still recorded afterwards.
        if (exception != null) {
            String reason = exception.getClass().getSimpleName();
            Log.wtf(TAG, String.format("Unable to make sis api call %s. \nException type: '%s', message: '%s'", method, reason, Objects.toString(exception.getMessage())), exception);
            metric.addReason(reason);
        }

        try {
            minervaMetricReporter.record(metric);
        } catch (MetricsValidationException metricsException) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", metricsException);
        }
    }

    /**
     * The auth domain comes from the PFM table and falls back to a fixed default when that PFM has
     * no entry. The region comes from regionMap for the same PFM.
     */
    private SisRequest generateSisRequest(final SisApiMethod apiMethod) {
        String authDomain = SisConstants.SIS_AUTH_DOMAINS.get(mapCache.getPfm());
        if (authDomain == null) {
            authDomain = "amazon.com";
        }

        String region = regionMap.getRegion(mapCache.getPfm());
        return new SisRequest.Builder(appContext, apiMethod, region)
                .withAppId("firelauncher")
                .withAppName("firelauncher")
                .withAuthDomain(authDomain)
                .withDeviceType("android")
                .withDeviceInfo(SisConstants.SIS_DEVICE_INFO)
                .withIdfa(getIdfa())
                .withOptOut(optOutAds()).build();
    }

    /**
     * Current advertising id from secure settings, read fresh for each request.
     */
    private String getIdfa() {
        return Settings.Secure.getString(appContext.getContentResolver(), "advertising_id");
    }

    /**
     * Returns the limit_ad_tracking flag, or 0 when the setting is absent, so a device that never
     * set it is sent as not opted out.
     */
    private int optOutAds() {
        return Settings.Secure.getInt(appContext.getContentResolver(), "limit_ad_tracking", 0);
    }


    /**
     * Register a listener to watch for changes in the local SIS Id.
     *
     * Multiple listeners may be registered to receive notifications.
     *
     * Beware of resource leaks. If a listener is registered, the object registering it
     * must unregister the listener.
     *
     * Note: there is no default threading contract, it is up to the implementation to
     * make sure any and all callbacks it receives occur on the proper thread.
     * Note the main thread-safety comments on sisIdChangeLock.
     *
     * @param listener listener to notify of change events
     */
    public void registerSisIdChangeListener(SisIdChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Removing a listener that was never registered has no effect.
     */
    public void unregisterSisIdChangeListener(SisIdChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Note the main thread-safety comments on sisIdChangeLock.
     *
     * @param newSisId the new SIS id
     */
    private void notifyListeners(String newSisId) {
        // Called only from storeSisIdIfNeeded, so each listener sees an id only when it differs
        // from the previous one.
        for (SisIdChangeListener listener : listeners) {
            listener.onChange(newSisId);
        }
    }

    /**
     * Release all of the not-inherently garbage-collected resources
     * that are tied to this services.
     */
    public void cleanup() {
        // Each release step is guarded by a null check. The account listener is removed only if
        // the monitor was initialized, which happens in the posted initialize task.
        if (networkState != null) {
            networkState.removeWifiStateListener(wifiStateListener);
        }

        if (appContext != null) {
            appContext.getContentResolver().unregisterContentObserver(contentObserver);
        }

        if (accountMonitor != null && accountMonitor.isInitialized()) {
            accountMonitor.removeListener(accountListener);
        }

        if (periodicJob != null) {
            periodicJob.cancel();
        }
    }

    /**
     * Cancels and reschedules only the periodic job; the observers and listeners stay registered.
     */
    public void cancelPeriodicSync() {
        if (periodicJob != null) {
            periodicJob.cancel();
        }
    }

    public void schedulePeriodicSync() {
        if (this.periodicJob != null) {
            this.periodicJob.schedule();
        }
    }

    /**
     * Writes the preference and cache directly, without the lock or listener notification that
     * storeSisIdIfNeeded uses. Passing null removes the key, so the next getSisId reads
     * preferences again.
     */
    public void resetSisId(String sisId){
        SharedPreferences.Editor sisPreferences = sharedPreferences.edit();
        sisPreferences.putString("SisId", sisId);

        Utils.commitPreferenceEdit(sisPreferences);

        cachedSisId = sisId;
    }

    /**
     * Resets the stored last-operation time of both trackers, so their next shouldPerform check no
     * longer uses the earlier call time.
     */
    public void resetRateLimiters(){
        lastUpdateDevInfoTracker.resetLastOperationTime();
        lastRegisterOAuthTracker.resetLastOperationTime();
    }

    /**
     * Interface definition for a callback to be invoked when the SisId is changed.
     */
    public interface SisIdChangeListener {

        /**
         * Called when the SisID is changed.
         */
        void onChange(String newSisId);
    }
}
