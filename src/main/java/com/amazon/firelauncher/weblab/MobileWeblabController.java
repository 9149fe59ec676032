/*
 * Wraps one mobile weblab client that several callers share, each registering its own set of
 * weblabs under an identity string. The union of those sets is what the client is built with and
 * what counts as active for lookups. Initialization builds the client once under initLock from the
 * account, marketplace and session ids; create() schedules it on the executor, and setWeblabs runs
 * it inline if it has not happened yet. Treatment lookups pass through a gate weblab when one is
 * set and fall back to the default treatment on any failure, while trigger futures are awaited on
 * the executor only for logging and metrics. update() raises the shared signal, pushes the current
 * ids to the client, refreshes it when any weblab is registered, and then notifies the update
 * listeners.
 */
package com.amazon.firelauncher.weblab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.account.MapAccess;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.services.CookieFetcher;
import com.amazon.firelauncher.utils.BuildTypeBasedConfigs;
import com.amazon.firelauncher.utils.Signal;
import com.amazon.firelauncher.utils.SimpleSignal;
import com.amazon.firelauncher.weblab.debug.ClientAccess;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.weblab.mobile.IMobileWeblab;
import com.amazon.weblab.mobile.IMobileWeblabClient;
import com.amazon.weblab.mobile.IMobileWeblabTreatmentAndTriggerResult;
import com.amazon.weblab.mobile.MobileWeblabClientFactory;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabOS;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;
import com.amazon.weblab.mobile.settings.MobileWeblabServiceEndpoint;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Controller to manage a IMobileWeblabClient instance.
 * This allows multiple frameworks to update their weblabs independently but all in sync with the
 * client for analytics.
 */
public class MobileWeblabController implements WeblabController, ClientAccess
{
    private static final String TAG = FireLog.getTag(MobileWeblabController.class);
    private static final MobileWeblabOS OS = MobileWeblabOS.ANDROID;
    /**
     * The SDK level as a decimal string; for example API level 28 becomes "28".
     */
    private static final String OS_VERSION = Integer.toString(Build.VERSION.SDK_INT);

    /**
     * Serializes setWeblabs and init(), so registering weblabs and building the client from
     * getWeblabs() cannot interleave. clientLock only guards client creation and id updates in
     * ensureClient, which update() also reaches outside initLock.
     */
    private final Object initLock = new Object();
    private final Object clientLock = new Object();
    /**
     * Each identity owns one set, and setWeblabs replaces its contents. Readers go through
     * getWeblabs(), which merges all sets into one snapshot.
     */
    private final Map<String, Set<Weblab>> weblabsCache = new ConcurrentHashMap<>(); // identity -> Weblabs
    /**
     * Copy-on-write lets notifyUpdateListeners iterate while listeners are added or removed;
     * adding a listener twice keeps only one entry.
     */
    private final Set<UpdateListener> updateListeners = new CopyOnWriteArraySet<>();
    private final Context context;
    private final WeblabId accountId;
    private final WeblabId marketplaceId;
    private final WeblabId sessionId;
    /**
     * The same signal instance is handed to the marketplace and session PersistentId objects in
     * create(); update() raises it before the ids are read again.
     */
    private final Signal invalidateCaches;
    private final Initialized.InitializationHandler<WeblabController> initHandler;
    private final Executor executor;
    private final MetricReporter minervaMetricReporter;

    /**
     * Null until ensureClient creates it, unless the constructor receives one. Readers outside the
     * locks rely on init() assigning it before setInitialized, so isInitialized() true implies a
     * non-null client.
     */
    private volatile IMobileWeblabClient client;

    /**
     * Creates a new MobileWeblabController with all of its dependencies instantiated.
     *
     * @param context the application context
     * @param mapAccess the map for some attributes to set in mobile weblab SDK
     * @param cookieFetcher the cookie fetcher for sessionId
     * @param prefs the preferences to back the weblabs
     * @param executor the executor used for initialization and trigger recording
     * @return the new controller
     */
    public static MobileWeblabController create(final Context context, final MapAccess mapAccess, final CookieFetcher cookieFetcher, final SharedPreferences prefs, final Executor executor)
    {
        Objects.requireNonNull(context);
        final Context applicationContext = context.getApplicationContext();
        Objects.requireNonNull(applicationContext);
        // The application context is what the controller keeps, but WeblabAccountId and the metric
        // reporter below still receive the caller's context.
        final Context c = applicationContext;
        Objects.requireNonNull(mapAccess);
        Objects.requireNonNull(cookieFetcher);
        Objects.requireNonNull(prefs);
        final SimpleSignal signal = new SimpleSignal();
        WeblabId accountId = WeblabAccountId.getInstance(context);
        // Marketplace and session ids are stored in prefs under these keys, with MarketplaceId and
        // SessionId supplying the values from mapAccess and cookieFetcher.
        WeblabId marketplaceId = PersistentId.create("weblab-marketplace-id", prefs, signal, new MarketplaceId(mapAccess));
        WeblabId sessionId = PersistentId.create("weblab-session-id", prefs, signal, new SessionId(cookieFetcher));

        // A null client makes the first ensureClient call build one through createClient.
        MobileWeblabController controller = new MobileWeblabController(c, accountId, marketplaceId, sessionId, signal, null, MetricReporterProvider.getMetricReporter(context), executor);
        // Initialization runs asynchronously, so the controller is returned possibly
        // uninitialized; callers can check isInitialized or register an initialization listener.
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    controller.init();
                }
                catch (InterruptedException ex)
                {
                    if (FireLog.isLoggable(TAG, Log.ERROR))
                    {
                        FireLog.e(TAG, "Interrupted initializing MobileWeblabController", ex);
                    }
                    // Restores the interrupt flag that catching InterruptedException cleared, so
                    // the executor thread still sees the interruption.
                    Thread.currentThread().interrupt();
                }
                catch(Exception ex)
                {
                    // Covers TimeoutException from init() and anything thrown while building the
                    // client.
                    RuntimeUtils.warnOrDie(TAG, "Error initializing MobileWeblabController", ex);
                }
            }
        });
        return controller;
    }

    MobileWeblabController(Context context, WeblabId accountId, WeblabId marketplaceId, WeblabId sessionId, Signal invalidateCaches,
                           IMobileWeblabClient client, MetricReporter minervaMetricReporter, Executor executor)
    {
        this.context = context;
        this.accountId = accountId;
        this.marketplaceId = marketplaceId;
        this.sessionId = sessionId;
        this.invalidateCaches = invalidateCaches;
        this.client = client;
        this.minervaMetricReporter = minervaMetricReporter;
        // Listeners receive this controller once setInitialized is called from init().
        this.initHandler = Initialized.InitializationHandler.create(this);
        this.executor = executor;
    }

    @Override
    public IMobileWeblabClient getClient() {
        return client;
    }

    @Override
    public Collection<Weblab> getWeblabs()
    {
        // A new set on every call, so callers never observe later edits to weblabsCache; a weblab
        // registered by two identities appears once when the two entries are equal.
        Set<Weblab> result = new CopyOnWriteArraySet<>();
        for (Set<Weblab> current : weblabsCache.values())
        {
            result.addAll(current);
        }
        return Collections.unmodifiableSet(result);
    }

    @Override
    public boolean isInitialized()
    {
        return initHandler.isInitialized();
    }

    @Override
    public void addInitializationListener(Initialized.InitializationListener<WeblabController> listener)
    {
        initHandler.addInitializationListener(listener);
    }

    @Override
    public void removeInitializationListener(Initialized.InitializationListener<WeblabController> listener)
    {
        initHandler.removeInitializationListener(listener);
    }

    @Override
    public void addUpdateListener(UpdateListener listener)
    {
        // Null listeners are silently ignored rather than stored.
        if (listener != null)
        {
            updateListeners.add(listener);
        }
    }

    @Override
    public void removeUpdateListener(UpdateListener listener)
    {
        updateListeners.remove(listener);
    }

    @Override
    public void setWeblabs(String identity, Collection<Weblab> weblabs)
    {
        synchronized (initLock)
        {
            // The check-then-put is not atomic on its own; holding initLock keeps two callers from
            // creating separate sets for the same identity.
            Set<Weblab> current = weblabsCache.get(identity);
            if (current == null)
            {
                current = new CopyOnWriteArraySet<>();
                weblabsCache.put(identity, current);
            }
            // Adding and then retaining lets an identity drop weblabs without kept weblabs ever
            // going missing: a dropped weblab stays registered in the client, but isWeblabActive
            // no longer finds it, so lookups report it inactive. The weblabs argument must be
            // non-null, or addAll throws.
            current.addAll(weblabs);
            current.retainAll(weblabs);
            // After initialization the client exists, so only names it lacks need adding; before
            // initialization init() builds the client from getWeblabs(), which already includes
            // the weblabs merged above.
            if (isInitialized())
            {
                // Add any new weblabs to the client.
                Set<String> clientWeblabsKeys = new HashSet<>(client.getIMobileWeblabClientAttributes().getWeblabs().keySet());
                for (Weblab weblab : weblabs)
                {
                    if (!clientWeblabsKeys.contains(weblab.getName()))
                    {
                        client.addWeblab(weblab.getName(), weblab.getDefaultTreatment().name());
                        if (weblab.getGate() != null)
                        {
                            // Gates are registered with control as the default treatment, matching
                            // createClient.
                            client.addWeblab(weblab.getGate(), Weblab.Treatment.C.name());
                        }
                    }
                }
            }
            else
            {
                // Init if we have not yet done so. This allows users of mobile weblab to not be concerned with lifecycle of mobile weblab.
                try
                {
                    init();
                }
                catch (Exception ex)
                {
                    // A failed init leaves the controller uninitialized, so a later setWeblabs or
                    // update() retries it.
                    RuntimeUtils.warnOrDie(TAG, "Failed to init in setWeblabs()", ex);
                }
            }
        }
    }

    @Override
    public Weblab.Treatment getTreatmentAndRecordTrigger(Weblab weblab) {
        Objects.requireNonNull(weblab);
        // This default is what every fallback path below returns.
        Weblab.Treatment result = weblab.getDefaultTreatment();
        String gate = weblab.getGate();
        if (gate == null)
        {
            if (FireLog.isLoggable(TAG, Log.INFO))
            {
                FireLog.i(TAG, "No gate for " + weblab);
            }
            return getTreatmentAndRecordTrigger(weblab.getName(), result);
        }
        else
        {
            // The gate is asked with control as its default, so an inactive gate or any lookup
            // failure counts as closed. For example, if the gate yields C, the weblab's default is
            // returned and no trigger is recorded for the weblab itself.
            Weblab.Treatment gateTreatment = getTreatmentAndRecordTrigger(gate, Weblab.Treatment.C);
            if (Weblab.Treatment.C.equals(gateTreatment)) // Gate is closed
            {
                if (FireLog.isLoggable(TAG, Log.INFO))
                {
                    FireLog.i(TAG, "Gate is closed for " + weblab);
                }
                return result;
            }
            else if (Weblab.Treatment.T1.equals(gateTreatment)) // Gate is open
            {
                if (FireLog.isLoggable(TAG, Log.INFO))
                {
                    FireLog.i(TAG, "Gate open for " + weblab);
                }
                // Only T1 opens the gate; the weblab is then looked up and triggered on its own.
                return getTreatmentAndRecordTrigger(weblab.getName(), result);
            }
            else
            {
                // Any other gate treatment, such as T2, is reported and the weblab's default is
                // returned untriggered.
                RuntimeUtils.warnOrDie(TAG, String.format("Got an unexpected gate treatment %s for %s", gateTreatment, weblab));
                return result;
            }
        }
    }

    private Weblab.Treatment getTreatmentAndRecordTrigger(final String weblabName, final Weblab.Treatment defaultTreatment)
    {
        Weblab.Treatment result = defaultTreatment;
        try
        {
            // Throws IllegalStateException before initialization; the handler below returns the
            // default and records TrgErr_illegal after getMobileWeblab has already recorded
            // TrgErr_uninit.
            IMobileWeblab mWeblab = getMobileWeblab(weblabName);
            if (mWeblab == null)
            {
                if (FireLog.isLoggable(TAG, Log.ERROR))
                {
                    FireLog.e(TAG, "Weblab not currently active: " + weblabName);
                }
                return result;
            }
            //Get the treatment and mobile weblab trigger result object
            IMobileWeblabTreatmentAndTriggerResult mobileWeblabTreatmentAndTriggerResult = mWeblab.getTreatmentAndRecordTrigger();
            // valueOf throws IllegalArgumentException for a treatment name that is not a Treatment
            // constant; result then keeps the default because the assignment never completes.
            result = Weblab.Treatment.valueOf(mobileWeblabTreatmentAndTriggerResult.getTreatment());
            if (FireLog.isLoggable(TAG, Log.INFO))
            {
                FireLog.i(TAG, "Got treatment " + result + " from client for " + weblabName);
            }

            //From the object get the trigger result and log the result
            final Future<MobileWeblabTriggerResult> futureResult = mobileWeblabTreatmentAndTriggerResult.getFutureMobileWeblabTrigger();
            if (futureResult == null)
            {
                if (FireLog.isLoggable(TAG, Log.ERROR))
                {
                    FireLog.e(TAG, "Mobile weblab returned null trigger result for " + weblabName);
                }
                // The treatment has already been read, so it is still returned even though no
                // trigger outcome can be observed.
                recordEventMetric("TrgErr_null_trigger", weblabName);
                return result;
            }
            // The trigger result is not used, so it is awaited on the executor and only logged.
            Runnable triggerRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Blocks this executor thread for at most five seconds, through
                        // triggerResultFor.
                        String result = triggerResultFor(futureResult);
                        if (FireLog.isLoggable(TAG, Log.INFO))
                        {
                            FireLog.i(TAG, "Weblab " + weblabName + " triggered with result: " + result);
                        }
                    }
                    catch (InterruptedException ex)
                    {
                        if (FireLog.isLoggable(TAG, Log.ERROR))
                        {
                            FireLog.e(TAG, "Interrupted while waiting for result of trigger for weblab " + weblabName, ex);
                        }
                        recordEventMetric("TrgErr_interrupted", weblabName);
                        Thread.currentThread().interrupt();
                    }
                    catch (ExecutionException ex)
                    {
                        if (FireLog.isLoggable(TAG, Log.ERROR))
                        {
                            FireLog.e(TAG, "Unable to record trigger for " + weblabName, ex);
                        }
                        recordEventMetric("TrgErr_cannot_execute", weblabName);
                    }
                    catch (TimeoutException ex)
                    {
                        // A timeout is only logged; unlike the other failures it records no
                        // metric.
                        Log.wtf(TAG, "Timeout occured while waiting for result of trigger for weblab", ex);
                    }
                }
            };
            // If the executor rejects the task, the handler below records the failure, but result
            // already holds the client's treatment, so that treatment is returned.
            executor.execute(triggerRunnable);
        }
        catch (IllegalArgumentException | IllegalStateException ex)
        {
            // Non-fatal: fall back to the treatment determined so far.
            if (FireLog.isLoggable(TAG, Log.ERROR))
            {
                FireLog.e(TAG, "Unable to retrieve mobile weblab for : " + weblabName, ex);
            }
            recordEventMetric("TrgErr_illegal", weblabName);
        }
        catch (RejectedExecutionException ex)
        {
            if (FireLog.isLoggable(TAG, Log.ERROR))
            {
                FireLog.e(TAG, "Unable to record trigger for " + weblabName, ex);
            }
            recordEventMetric("TrgErr_cannot_execute", weblabName);
        }
        return result;
    }

    String triggerResultFor(final Future<MobileWeblabTriggerResult> futureResult) throws ExecutionException, InterruptedException, TimeoutException
    {
        // The five-second bound keeps a stalled trigger from holding an executor thread
        // indefinitely; toString is used only for the log line.
        MobileWeblabTriggerResult triggerResult = futureResult.get(5, TimeUnit.SECONDS);
        return triggerResult.toString();
    }

    /**
     * Idempotent: the check and the work share initLock, so concurrent callers build the client
     * once. setInitialized runs only after ensureClient succeeds, so a throwing ensureClient
     * leaves the controller uninitialized.
     */
    void init() throws InterruptedException, TimeoutException
    {
        synchronized (initLock)
        {
            if (isInitialized())
            {
                return;
            }
            ensureClient();
            initHandler.setInitialized();
        }
    }

    @Override
    public void update() throws MobileWeblabException, TimeoutException, InterruptedException
    {
        invalidateCaches.signal();
        // init() creates the client under initLock and marks the controller initialized;
        // ensureClient then pushes the fresh ids to the existing client.
        init();
        // On the first call this repeats the ids init() has just used; on later calls it is the
        // only step that refreshes them.
        ensureClient();
        try
        {
            // With no weblabs registered the client refresh is skipped, but listeners are still
            // notified.
            if (!getWeblabs().isEmpty())
            {
                client.update();
            }
        }
        finally
        {
            // Listeners run even when client.update() throws, but not when init() or ensureClient
            // throws, since those run before the try.
            notifyUpdateListeners();
        }
    }

    /**
     * Each failure records its own metric: uninitialized throws, inactive or unknown to the client
     * return null.
     */
    private IMobileWeblab getMobileWeblab(String weblab) throws IllegalArgumentException, IllegalStateException
    {
        if (!isInitialized())
        {
            recordEventMetric("TrgErr_uninit", weblab);
            throw new IllegalStateException("Unable to retrieve mobile weblab prior to initialization.");
        }
        if (!isWeblabActive(weblab))
        {
            recordEventMetric("TrgErr_inactive", weblab);
            if (FireLog.isLoggable(TAG, Log.INFO))
            {
                FireLog.i(TAG, "Weblab " + weblab + " not currently active.");
            }
            return null;
        }
        // Safe to dereference because isInitialized() passed above.
        IMobileWeblab result = client.getWeblab(weblab);
        if (result == null)
        {
            recordEventMetric("TrgErr_not_in_client", weblab);
            if (FireLog.isLoggable(TAG, Log.ERROR))
            {
                FireLog.e(TAG, "MobileWeblab corresponding to " + weblab + " not found in client.");
            }
        }
        return result;
    }

    private boolean isWeblabActive(String weblabName)
    {
        for (Weblab weblab : getWeblabs())
        {
            // Matches a weblab by its own name or by its gate, so gates count as active whenever a
            // weblab using them is registered. A null name matches nothing, since
            // getName().equals(null) is false.
            if (weblab.getName().equals(weblabName) || (weblabName != null && weblabName.equals(weblab.getGate())))
            {
                return true;
            }
        }
        return false;
    }

    private void ensureClient() throws TimeoutException, InterruptedException
    {
        // The ids are resolved before taking clientLock, so their asString calls never run while
        // the lock is held.
        String accountIdStr = accountId.asString();
        String marketplaceIdStr = marketplaceId.asString();
        String sessionIdStr = sessionId.asString();
        synchronized (clientLock)
        {
            if (client == null)
            {
                client = createClient(accountIdStr, marketplaceIdStr, sessionIdStr);
            }
            else
            {
                // The account id is set unconditionally, while empty marketplace or session ids
                // leave the client's previous values in place and only record a metric.
                client.setDirectedId(accountIdStr);
                if (TextUtils.isEmpty(marketplaceIdStr))
                {
                    if (FireLog.isLoggable(TAG, Log.ERROR))
                    {
                        FireLog.e(TAG, "MarketplaceId is null or empty!! Previous id:"+client.getMarketplace());
                    }
                    // The metric target is the marketplace the client keeps using.
                    recordEventMetric("Update_empty_pfm", client.getMarketplace());
                }
                else
                {
                    client.setMarketplaceId(marketplaceIdStr);
                }
                if(TextUtils.isEmpty(sessionIdStr))
                {
                    if (FireLog.isLoggable(TAG, Log.ERROR))
                    {
                        FireLog.e(TAG, "SessionId is null or empty!!");
                    }
                    try
                    {
                        // Unlike recordEventMetric, this event carries no target.
                        minervaMetricReporter.record(new EventMetric(MetricsComponent.WEBLABS.toString(),
                                "Update_empty_session"));
                    }
                    catch (MetricsValidationException ex)
                    {
                        RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
                    }
                }
                else
                {
                    client.setSessionId(sessionIdStr);
                }
            }
        }
    }

    private void notifyUpdateListeners()
    {
        for (UpdateListener listener : updateListeners)
        {
            try
            {
                // Each listener is isolated, so one that throws does not stop the rest from being
                // called.
                listener.onUpdated(this);
            }
            catch (Exception ex)
            {
                RuntimeUtils.warnOrDie(TAG, "UpdateListener " + listener + " failed", ex);
            }
        }
    }

    /**
     * Creates the client with the specified ids.
     *
     * @param accountIdStr the account id
     * @param marketplaceIdStr the marketplace id
     * @param sessionIdSr the session id
     * @return the client
     */
    protected IMobileWeblabClient createClient(String accountIdStr, String marketplaceIdStr, String sessionIdSr)
    {
        // Mode 0 is private mode; the SDK keeps its state in the app's "weblab" directory.
        File storageDirectory = context.getDir("weblab", 0);
        MobileWeblabRuntimeConfiguration config = new MobileWeblabRuntimeConfiguration(storageDirectory.getAbsolutePath());
        config.setEndpoint(MobileWeblabServiceEndpoint.PROD);
        // Updates are handled explicitly in update().
        config.setUpdateAtInitEnabled(false);
        MobileWeblabClientAttributes weblabClientAttributes = new MobileWeblabClientAttributes(
                "Launcher",
                "FireLauncher",
                "1.0",
                OS, OS_VERSION,
                BuildTypeBasedConfigs.getInstance(context).mobileWeblabDomain
        );
        // Captures only the weblabs registered so far; later ones reach the client through
        // setWeblabs.
        Collection<Weblab> currentWeblabs = getWeblabs();
        for (Weblab weblab : currentWeblabs)
        {
            weblabClientAttributes.addWeblab(weblab.getName(), weblab.getDefaultTreatment().name());
            if (weblab.getGate() != null)
            {
                // Each gate starts in control, so until the service says otherwise gated weblabs
                // read as closed.
                weblabClientAttributes.addWeblab(weblab.getGate(), Weblab.Treatment.C.name());
            }
        }
        return MobileWeblabClientFactory.createMobileWeblabClient(
                weblabClientAttributes, config, sessionIdSr, marketplaceIdStr, accountIdStr, context);
    }

    private void recordEventMetric(String action, String target) {
        try
        {
            // Every metric goes under the WEBLABS component, with the action as the event and the
            // weblab name or marketplace as its target.
            minervaMetricReporter.record(new EventMetric(MetricsComponent.WEBLABS.toString(), action)
                    .addTarget(target));
        }
        catch (MetricsValidationException ex)
        {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
        }
    }
}
