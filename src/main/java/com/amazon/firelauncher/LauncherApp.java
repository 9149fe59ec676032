/*
 * Acts as the launcher's Application object. attachBaseContext configures the card service client,
 * the JSON mapper and LauncherState. onCreate queues early loading when the process starts for a
 * foreground activity. Most of the remaining methods are lazy getters: most store their object in
 * a field and build it through getComponent, whose mComponents cache is keyed by class, so
 * dependencies such as the Arcus cache, map access and weblab controllers are built on first use
 * and then shared. registerApplicationListeners starts receivers on the single SERVICE_PREFETCHER
 * thread, and tearDown releases registries and caches and clears the component cache so later
 * getters rebuild them.
 */
package com.amazon.firelauncher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.util.ArrayMap;
import android.util.Log;

import com.amazon.firecard.alexastateclient.AlexaState;
import com.amazon.firecard.alexastateclient.AlexaStateClient;
import com.amazon.firecard.alexastateclient.DeviceAlexaState;
import com.amazon.firecard.arcus.ArcusCache;
import com.amazon.firecard.arcus.ArcusClient;
import com.amazon.firecard.arcus.ArcusConfig;
import com.amazon.firecard.deviceagent.CardDeviceAgentApplication;
import com.amazon.firecard.deviceagent.remotesettings.CombinedCardOverrideSettings;
import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firecard.deviceclient.consumers.CardConsumerProvider;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.SimpleRemoteSettings;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.ConcurrentCache;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PrioritizedThread;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.amazon.firecard.utility.account.MapAccess;
import com.amazon.firecard.utility.account.MapAccessProvider;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabClient;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.account.RemoteConfigurableMapAccess;
import com.amazon.firelauncher.ads.DisruptiveUpdateSwitch;
import com.amazon.firelauncher.ads.WeblabbedExpiryTrackerDelegate;
import com.amazon.firelauncher.arcus.ExternalArcusConfigs;
import com.amazon.firelauncher.arcus.LauncherArcusCache;
import com.amazon.firelauncher.arcus.LauncherArcusConfigs;
import com.amazon.firelauncher.arcus.LauncherCardOverrideSettings;
import com.amazon.firelauncher.cardproducer.utils.arcus.ProducerArcusConfigs;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.config.ConfigurationException;
import com.amazon.firelauncher.config.ConfigurationRegistry;
import com.amazon.firelauncher.config.FeatureConfiguration;
import com.amazon.firelauncher.config.RemoteFeatureConfigurations;
import com.amazon.firelauncher.config.RemoteSettingsGroup;
import com.amazon.firelauncher.config.RemoteWeblabConfigurations;
import com.amazon.firelauncher.config.features.DefaultAppsGridToggle;
import com.amazon.firelauncher.config.features.DeliveriesToggle;
import com.amazon.firelauncher.config.features.RemoteDrawerFilterCache;
import com.amazon.firelauncher.config.features.RemoteSearchHintCache;
import com.amazon.firelauncher.config.features.RemoteUpNextItemsPerSectionCache;
import com.amazon.firelauncher.config.features.WeblabToggle;
import com.amazon.firelauncher.images.imagelocator.FallbackImageLocator;
import com.amazon.firelauncher.images.imagelocator.ImageLocator;
import com.amazon.firelauncher.images.imagelocator.MediaServicesImageLocator;
import com.amazon.firelauncher.images.imagelocator.SicsResolverImageLocator;
import com.amazon.firelauncher.images.imagelocator.SimpleImageLocator;
import com.amazon.firelauncher.images.launcherscheme.ContentSchemeResolver;
import com.amazon.firelauncher.images.launcherscheme.LauncherSchemeResolver;
import com.amazon.firelauncher.images.launcherscheme.SectionIconSchemeResolver;
import com.amazon.firelauncher.images.prefetcher.PrefetchTrigger;
import com.amazon.firelauncher.images.storage.LowStorageReceiver;
import com.amazon.firelauncher.metrics.drawn.DelayedMetricCallbackQueue;
import com.amazon.firelauncher.network.DefaultNetworkState;
import com.amazon.firelauncher.network.NetworkState;
import com.amazon.firelauncher.network.OverridableNetworkState;
import com.amazon.firelauncher.restrictions.ApplicationRestrictionManager;
import com.amazon.firelauncher.restrictions.ConnectivityRestrictionProvider;
import com.amazon.firelauncher.restrictions.CorPfmRestrictionManager;
import com.amazon.firelauncher.restrictions.PackageManagerRestrictionManager;
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionManager;
import com.amazon.firelauncher.search.SearchAppWidgetManager;
import com.amazon.firelauncher.services.AppSuppressionSettingsCache;
import com.amazon.firelauncher.services.BackgroundExecutor;
import com.amazon.firelauncher.services.CookieFetcher;
import com.amazon.firelauncher.services.CorPfmSettingsCache;
import com.amazon.firelauncher.services.DefaultAppSuppressionSettingsCache;
import com.amazon.firelauncher.services.DefaultMapCache;
import com.amazon.firelauncher.services.DefaultSearchStringSettingsCache;
import com.amazon.firelauncher.services.DefaultTabSuppressionSettingsCache;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.services.OverridableMapCache;
import com.amazon.firelauncher.services.PrioritizedRunnable;
import com.amazon.firelauncher.services.SearchStringSettingsCache;
import com.amazon.firelauncher.services.TabSuppressionSettingsCache;
import com.amazon.firelauncher.tabs.TabSpecProvider;
import com.amazon.firelauncher.template.RemoteTemplateOverrides;
import com.amazon.firelauncher.template.TemplateOverrides;
import com.amazon.firelauncher.templatedatasources.SimpleLauncherCard;
import com.amazon.firelauncher.ui.DaliScreenOnOffListener;
import com.amazon.firelauncher.utils.DefaultUntilReadyRemoteSettings;
import com.amazon.firelauncher.utils.Signal;
import com.amazon.firelauncher.utils.SimpleActivityLifecycleCallbacks;
import com.amazon.firelauncher.utils.SimpleSignal;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.weblab.BufferedWeblabController;
import com.amazon.firelauncher.weblab.DelayedWeblabController;
import com.amazon.firelauncher.weblab.ForYouLibraryConsolidationWeblab;
import com.amazon.firelauncher.weblab.ForYouLibraryState;
import com.amazon.firelauncher.weblab.HeaderHideRevealWeblab;
import com.amazon.firelauncher.weblab.MobileWeblabController;
import com.amazon.firelauncher.weblab.OverrideWeblabController;
import com.amazon.firelauncher.weblab.PodiumSwitch;
import com.amazon.firelauncher.weblab.PrefsWeblabCache;
import com.amazon.firelauncher.weblab.WeblabOverrideCacheProvider;
import com.amazon.firelauncher.weblab.debug.WeblabOverrideCache;
import com.amazon.firelauncher.weblab.sync.WeblabSyncUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeoutException;

/**
 * Serves as the ArcusClient, WeblabClient and AlexaStateClient by handing out the instances it
 * builds. Overrides of CardDeviceAgentApplication hooks supply the first-refresh settings, the
 * card override settings and the hidden-producer policy.
 */
public class LauncherApp extends CardDeviceAgentApplication
        implements ArcusClient, WeblabClient, AlexaStateClient {
    private static final String TAG = FireLog.getTag(LauncherApp.class);

    /**
     * Fixed settings handed back by getFirstRefreshSettings. Each of the six keys is set to true,
     * and the object is built once per class load, so every call returns the same instance.
     */
    private static final RemoteSettingsAccess CDA_FIRST_REFRESH_SETTINGS = new SimpleRemoteSettings.Builder()
            .withBoolean("suppress_first_refresh_KFASWI", true)
            .withBoolean("suppress_first_refresh_KFASWA", true)
            .withBoolean("suppress_first_refresh_KFARWI", true)
            .withBoolean("suppress_first_refresh_KFARWA", true)
            .withBoolean("suppress_first_refresh_KFSAWI", true)
            .withBoolean("suppress_first_refresh_KFSAWA", true)
            .build();

    /**
     * A single worker thread, so tasks queued here run one at a time in submission order. Because
     * of this, a teardown queued by unregisterApplicationListeners runs after any start-up task
     * queued earlier by registerApplicationListeners. The same executor is also passed to the
     * DeliveriesToggle and DefaultAppsGridToggle factories.
     */
    private static final Executor SERVICE_PREFETCHER = Executors
            .newSingleThreadExecutor(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    return new PrioritizedThread(r, "ServicePrefetcher", 1);
                }
            });

    /**
     * Weblabs that are always sent to the controller, ahead of the remotely configured ones.
     * Arrays.asList gives a fixed-size list, so callers copy it into an ArrayList before calling
     * addAll.
     */
    private static final Collection<Weblab> STATIC_WEBLABS = Arrays.asList(
        DeliveriesToggle.UP_NEXT_WEBLAB,
        HeaderHideRevealWeblab.ACTIVE_WEBLAB,
        DefaultAppsGridToggle.DEFAULT_APPS_GRID_WEBLAB,
        WeblabbedExpiryTrackerDelegate.WEBLAB,
        DisruptiveUpdateSwitch.WEBLAB,
        ForYouLibraryConsolidationWeblab.FylWeblab,
        PodiumSwitch.PODIUM_WEBLAB
    );

    /**
     * Card targets declared to FireCardServiceClientConfiguration during attachBaseContext.
     */
    private static final Set<String> SUPPORTED_CLOUD_CARD_TARGETS = ImmutableSet.of(
            "FOR_YOU",
            "DELIVERIES"
    );

    /**
     * Written on the main thread in attachBaseContext and read by the BackgroundExecutor task
     * queued in onCreate, hence volatile. It stays null until attachBaseContext has run, which is
     * why the reader checks for null.
     */
    private static volatile Long attachToBaseContextTimestamp;

    /**
     * Holds one instance per class key for getComponent. tearDown clears it so that the next
     * getter call runs its supplier again.
     */
    private final ConcurrentCache<Class<?>, Object> mComponents = new ConcurrentCache<>();

    /**
     * These fields memoize getter results so repeated calls skip the component cache. tearDown
     * sets many of them back to null, and the next getter call then rebuilds the object.
     */
    private ExternalArcusConfigs externalArcusConfigs;
    private ArcusCache arcusCache;
    private CombinedCardOverrideSettings cardOverrideSettings;
    private ConfigurationRegistry<FeatureConfiguration<?>> featureConfigurations;
    private RemoteUpNextItemsPerSectionCache upNextItemsPerSectionCache;
    private RemoteDrawerFilterCache drawerFilterCache;
    private RemoteSearchHintCache remoteSearchHintCache;
    private TemplateOverrides templateOverrides;
    private ConfigurationRegistry<Weblab> weblabConfigurations;
    /**
     * Kept in a field so that tearDown can remove the exact instance that getWeblabConfigurations
     * added.
     */
    private final ConfigurationRegistry.RegistryChangeListener syncWeblabsListener =
            new SyncWeblabsListener();
    private MapAccess mapAccess;
    private NetworkState networkState;
    private CardConsumerProvider cardConsumerProvider;
    private WeblabController weblabController;
    private TabSpecProvider tabSpecProvider;
    private ImageLocator defaultImageLocator;
    private ImageLocator msaImageLocator;
    /**
     * Created during construction and registered for activity lifecycle callbacks at that moment.
     * getWeblabController hands it to BufferedWeblabController.
     */
    private final LauncherStopSignal launcherStopped = LauncherStopSignal.create(this);
    /**
     * Static, so the value is shared by every LauncherApp instance in the process. tearDown resets
     * it to null along with the instance fields.
     */
    private static MapCache mapCache;
    private AppSuppressionSettingsCache appSuppressionSettingsCache;
    private TabSuppressionSettingsCache tabSuppressionSettingsCache;
    private SearchStringSettingsCache searchStringSettingsCache;
    private SearchAppWidgetManager searchAppWidgetManager;

    /**
     * Serial background-priority executor handed to the deliveries and default-apps-grid toggles
     * and to the up-next, drawer-filter and search-hint remote caches.
     */
    private final com.amazon.firecard.utility.SerialExecutor featureExecutor =
            com.amazon.firecard.utility.SerialExecutor.Factory.newSingleThreadExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new PrioritizedThread(r, "FeatureExecutor", Process.THREAD_PRIORITY_BACKGROUND);
                }
            }
    );

    /**
     * Turns activity lifecycle events into a Signal. The signal fires when the Launcher activity
     * stops for a reason other than a configuration change or finishing.
     */
    private static class LauncherStopSignal
            extends SimpleActivityLifecycleCallbacks implements Signal {
        private final Signal signal = new SimpleSignal();

        /**
         * Registers the callbacks inside the factory, so the signal starts observing activities as
         * soon as the field initializer runs.
         */
        static LauncherStopSignal create(Application app) {
            LauncherStopSignal lss = new LauncherStopSignal();
            app.registerActivityLifecycleCallbacks(lss);
            return lss;
        }

        /**
         * signal, runWhenSignaled and clear all pass straight through to the wrapped SimpleSignal.
         */
        @Override
        public void signal() {
            signal.signal();
        }

        @Override
        public void runWhenSignaled(Runnable runnable) {
            signal.runWhenSignaled(runnable);
        }

        @Override
        public void clear() {
            signal.clear();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // getClass().equals matches only Launcher itself, not subclasses. The two extra checks
            // exclude stops caused by rotation or other configuration changes and stops caused by
            // the activity finishing.
            if (Launcher.class.equals(activity.getClass())
                    && !activity.isChangingConfigurations()
                    && !activity.isFinishing()) {
                signal();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        Systrace.traceBegin("Launcher::attachBaseContext");
        attachToBaseContextTimestamp = System.currentTimeMillis();
        super.attachBaseContext(base);

        // Passes the platform SDK level as a string, this package name, this app's version code as
        // a string, and the supported cloud card targets.
        FireCardServiceClientConfiguration.initialize(this,
                String.valueOf(Build.VERSION.SDK_INT),
                this.getPackageName(),
                Integer.toString(RuntimeUtils.getAppVersionCode(this)),
                SUPPORTED_CLOUD_CARD_TARGETS);

        // Share a single ObjectMapper instance for json serialization
        SerializationHelper.setMapperProvider(new SerializationHelper.MapperProvider() {
            @Override
            public ObjectMapper getMapper() {
                return SharedObjectMapper.instance();
            }
        });

        // Runs the reflective lookup off the main thread through AsyncTask's shared executor, so
        // attachBaseContext does not wait for class loading.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Inject SharedObjectMapper into Kindle p13n
                try {
                    // If the class or field is absent, or the field is not static (set with a null
                    // receiver then throws), the exception is caught and only logged at INFO.
                    Class<?> utils = Class.forName("com.amazon.kindle.p13n.service.Utils");
                    Field object = utils.getDeclaredField("objectMapper");
                    // Needed to write the field when it is not public.
                    object.setAccessible(true);
                    object.set(null, SharedObjectMapper.instance());
                } catch (Exception e) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Could not inject SharedObjectMapper into P13N", e);
                    }
                }
            }
        });

        // Runs after the mapper provider is installed, so JSON work started during LauncherState
        // initialization uses the shared mapper.
        LauncherState.initialize(this);
        Systrace.traceEnd();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onCreate");
        }
        // Add early pre-loading for cold start activity if we can
        BackgroundExecutor.getInstance().execute(
                () -> {
                    boolean isAppProcessForeground = isAppProcessForegroundForActivity();
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "App process started foreground = " + isAppProcessForeground);
                    }
                    if (isAppProcessForeground) {
                        // The timestamp is reported only when attachBaseContext has already
                        // recorded it.
                        if (attachToBaseContextTimestamp != null) {
                            LauncherState.getLauncherPerfMetricReporter().markAttachBaseContext(attachToBaseContextTimestamp);
                        }
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Cold start optimization, early loading data sources, image loaders and impression trackers");
                        }
                        Systrace.traceBegin("Early Load");
                        // These getters are called only so that the objects they return get
                        // created now. The returned values are discarded.
                        LauncherState.getUpNextDataSourcesManager();
                        LauncherState.getChannelDataSources();
                        LauncherState.getTargetImageLoaders();
                        LauncherState.getImpressionTracker();

                        // Load AdsRefreshManager
                        LauncherState.getAdsRefreshManager();

                        Systrace.traceEnd();
                    }
                }
        );
        // Runs on the calling thread right after the task is queued. It does not wait for the
        // early-load task.
        PrefetchTrigger.getInstance(LauncherApp.this);
    }


    @Override
    public Object getSystemService(String name) {
        // Answers four custom service names from this app's own getters. Any other name falls
        // through to the framework's lookup.
        if ("MapAccess".equals(name)) {
            return getMapAccess();
        } else if ("WeblabController".equals(name)) {
            return getWeblabController();
        } else if ("ArcusCache".equals(name)) {
            return getArcusCache();
        } else if ("CardConsumerProvider".equals(name)) {
            return getCardConsumerProvider();
        }
        return super.getSystemService(name);
    }

    /**
     * Cached under Delay.class, so the Arcus cache, the map cache and the weblab controller chain
     * all share one Delay. Subclasses choose the implementation through createStartUpSyncDelay.
     */
    protected Delay getStartUpSyncDelay() {
        return getComponent(Delay.class, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return createStartUpSyncDelay();
            }
        });
    }

    /**
     * Subclass hook to create the start up delay object
     */
    protected Delay createStartUpSyncDelay() {
        return new DeviceDependentSyncDelay();
    }

    /**
     * Checks the field first and falls back to getComponent. Two threads racing past the null
     * check both go through the same class key in mComponents.
     */
    public ExternalArcusConfigs getExternalArcusConfigs() {
        if (externalArcusConfigs == null) {
            externalArcusConfigs = getComponent(ExternalArcusConfigs.class,
                    new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            return new ExternalArcusConfigs(LauncherApp.this);
                        }
                    }
            );
        }
        return externalArcusConfigs;
    }

    /**
     * Returns a new mutable LinkedList of fourteen configs on each call: eight from
     * LauncherArcusConfigs, four from ProducerArcusConfigs and two from ExternalArcusConfigs. It
     * is called from the ArcusCache supplier, so it runs when that cache is built.
     */
    protected Collection<ArcusConfig> createArcusConfigs() {
        return new LinkedList<>(Arrays.asList(
                LauncherArcusConfigs.getInstance(this).LAUNCHER_SETTINGS,
                LauncherArcusConfigs.getInstance(this).CDA_CARD_SETTINGS,
                LauncherArcusConfigs.getInstance(this).APP_SUPPRESSION_SETTINGS,
                LauncherArcusConfigs.getInstance(this).TAB_SUPPRESSION_SETTINGS,
                LauncherArcusConfigs.getInstance(this).WEBLAB_FEATURES,
                LauncherArcusConfigs.getInstance(this).MSA_URLS,
                LauncherArcusConfigs.getInstance(this).ADS,
                LauncherArcusConfigs.getInstance(this).TEMPLATE_OVERRIDES,
                ProducerArcusConfigs.getInstance(this).WEATHER,
                ProducerArcusConfigs.getInstance(this).CLOUD_CARDS_DEVICE_CLIENT,
                ProducerArcusConfigs.getInstance(this).PMR_ALLOWLIST,
                ProducerArcusConfigs.getInstance(this).ALEXA_HINTS,
                getExternalArcusConfigs().unifiedSearch(),
                getExternalArcusConfigs().amazonVideo()
        ));
    }

    @Override
    public ArcusCache getArcusCache() {
        if (arcusCache == null) {
            arcusCache = getComponent(ArcusCache.class, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    return LauncherArcusCache.create(LauncherApp.this,
                            getStartUpSyncDelay(),
                            createArcusConfigs());
                }
            });
        }
        return arcusCache;
    }

    @Override
    public ArcusConfig getWeblabFeatureArcusConfig() {
        // Returns the same WEBLAB_FEATURES config object that createArcusConfigs registers.
        return LauncherArcusConfigs.getInstance(this).WEBLAB_FEATURES;
    }

    @Override
    public AlexaState getAlexaState() {
        return DeviceAlexaState.getInstance();
    }

    @Override
    protected RemoteSettingsAccess getFirstRefreshSettings() {
        return CDA_FIRST_REFRESH_SETTINGS;
    }

    @Override
    protected RemoteSettingsAccess getCardOverrideSettings() {
        // Building the override settings also builds the Arcus cache, if it does not exist yet.
        if (cardOverrideSettings == null) {
            cardOverrideSettings = getComponent(CombinedCardOverrideSettings.class,
                    new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            return LauncherCardOverrideSettings.create(getArcusCache(), LauncherApp.this);
                        }
                    }
            );
        }
        return cardOverrideSettings;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Each registerReceiver overload records the receiver with LauncherReceiverManager before
        // delegating to the framework. This includes the dynamic low-storage receiver registered
        // by this class.
        LauncherReceiverManager.registerReceiver(receiver, filter);
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        LauncherReceiverManager.registerReceiver(receiver, filter);
        return super.registerReceiver(receiver, filter, flags);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission,
                                   Handler scheduler) {
        LauncherReceiverManager.registerReceiver(receiver, filter);
        return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission,
                                   Handler scheduler, int flags) {
        LauncherReceiverManager.registerReceiver(receiver, filter);
        return super.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Removes the receiver from LauncherReceiverManager first and then unregisters it with the
        // framework.
        LauncherReceiverManager.unregisterReceiver(receiver);
        super.unregisterReceiver(receiver);
    }

    /**
     * One queue per target id, created on first request by getFullyDrawnCallbackQueue.
     */
    private final Map<String, DelayedMetricCallbackQueue> fullyDrawnCallbackQueues = new ArrayMap<>();

    /**
     * Retrieve app process foreground status.
     *
     * @return app process foreground status
     */
    private boolean isAppProcessForegroundForActivity() {
        // Returns false when the framework reports no running processes (a null list). It returns
        // true only for an entry whose process name equals the package name, whose importance is
        // IMPORTANCE_FOREGROUND and that has no importanceReasonComponent. For example, a
        // foreground entry for a process named with a ":" suffix does not match.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        if (processInfoList == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.processName.equals(getPackageName())
                    && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && processInfo.importanceReasonComponent == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Guards registerApplicationListeners so that repeated calls queue the start-up work once
     * until unregisterApplicationListeners clears the flag.
     */
    private boolean registeredListenersOnFirstActivity = false;

    /**
     * Initializes connectivity restrictions and DeviceAlexaState on the calling thread. Everything
     * else is queued onto SERVICE_PREFETCHER.
     */
    void registerApplicationListeners() {
        if (!registeredListenersOnFirstActivity) {
            ConnectivityRestrictionProvider.getInstance().init(getNetworkState());
            DeviceAlexaState.getInstance().initialize(getApplicationContext());
            SERVICE_PREFETCHER.execute(new Runnable() {
                @Override
                public void run() {
                    // The thread first runs at niceness 1 while the toggles are obtained and the
                    // services prefetched. It then drops to THREAD_PRIORITY_BACKGROUND for
                    // receiver start-up.
                    Process.setThreadPriority(1);
                    // Both toggle instances are obtained before the priority drop. They only start
                    // receiving later, using featureExecutor and the unbuffered controller, so
                    // their weblab reads skip the BufferedWeblabController wrapper.
                    WeblabToggle deliveriesToggle = getDeliveriesToggle(getApplicationContext());
                    WeblabToggle defaultAppsGirdToggle = getDefaultAppsGridToggle(getApplicationContext());
                    prefetchServices();
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    DemoModeManager.getInstance().startReceiving(getApplicationContext());
                    deliveriesToggle.startReceiving(featureExecutor, getUnbufferedWeblabController());
                    defaultAppsGirdToggle.startReceiving(featureExecutor, getUnbufferedWeblabController());
                    // Starting the restriction manager builds the tab suppression cache, which in
                    // turn builds the Arcus cache and the map cache if needed.
                    CorPfmRestrictionManager.INSTANCE.startReceiving(getTabSuppressionSettingsCache());
                    ApplicationRestrictionManager.getInstance().startReceiving(getApplicationContext());
                    PackageManagerRestrictionManager.getInstance().startReceiving(getApplicationContext());
                    ParentalControlsRestrictionManager.getInstance().startReceiving(getApplicationContext());
                    // Does nothing below API 26.
                    backgroundInitLowStorageReceivers();
                    LauncherState.getScreenOnOffReceiver().addListener(new DaliScreenOnOffListener());
                }
            });
            // Set on the calling thread right after queuing. A second call made before the queued
            // task runs therefore does not queue it again.
            registeredListenersOnFirstActivity = true;
        }
    }

    /**
     * Calls startReceiving on the deliveries toggle.
     */
    public void deliveriesToggleStartReceiving() {
        // Same toggle start call as the one inside registerApplicationListeners, exposed to other
        // callers.
        getDeliveriesToggle(getApplicationContext()).startReceiving(featureExecutor, getUnbufferedWeblabController());
    }

    /**
     * Calls startReceiving on the defaultAppsGrid toggle.
     */
    public void defaultAppsGridToggleStartReceiving() {
        getDefaultAppsGridToggle(getApplicationContext()).startReceiving(featureExecutor, getUnbufferedWeblabController());
    }

    private void prefetchServices() {
        // Each lookup result is discarded. The calls only make the framework create or fetch these
        // services on this background thread.
        getApplicationContext().getSystemService("sso_platform");
        getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        SimpleLauncherCard.initialize();
    }

    /**
     * On API 26 (Oreo) and later, replaces the manifest low storage receiver with a dynamically registered one
     * for the DEVICE_STORAGE_LOW intent.
     */
    private void backgroundInitLowStorageReceivers() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unregisterStaticLowStorageReceiver();
            registerDynamicLowStorageReceiver();
        }
    }

    private void unregisterStaticLowStorageReceiver() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Unregistering static low storage receiver");
        }
        // Disables the manifest-declared LowStorageReceiver component. DONT_KILL_APP keeps the
        // running process alive across the component state change.
        ComponentName receiverComponent = new ComponentName(LauncherApp.this, LowStorageReceiver.class);
        getPackageManager().setComponentEnabledSetting(receiverComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    private void registerDynamicLowStorageReceiver() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Registering dynamic low storage receiver");
        }
        // Goes through this class's registerReceiver override, so LauncherReceiverManager tracks
        // the new receiver.
        registerReceiver(new LowStorageReceiver(), new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW));
    }

    /**
     * Does nothing unless registerApplicationListeners has run since the last unregister. The
     * teardown is queued on SERVICE_PREFETCHER, so it runs after any start-up task still pending
     * there. It tears down DeviceAlexaState and stops three restriction managers.
     */
    private void unregisterApplicationListeners() {
        if (registeredListenersOnFirstActivity) {
            SERVICE_PREFETCHER.execute(new Runnable() {
                @Override
                public void run() {
                    (DeviceAlexaState.getInstance()).tearDown();
                    CorPfmRestrictionManager.INSTANCE.stopReceiving();
                    ApplicationRestrictionManager.getInstance().stopReceiving(getApplicationContext());
                    PackageManagerRestrictionManager.getInstance().stopReceiving(getApplicationContext());
                }
            });
            registeredListenersOnFirstActivity = false;
        }
    }

    public static DeliveriesToggle getDeliveriesToggle(final Context context) {
        // Static so that callers holding only a Context can reach the toggle. The toggle shares
        // SERVICE_PREFETCHER with the start-up work.
        return DeliveriesToggle.getInstance(context, SERVICE_PREFETCHER);
    }

    public static DefaultAppsGridToggle getDefaultAppsGridToggle(final Context context) {
        return DefaultAppsGridToggle.getInstance(context, SERVICE_PREFETCHER);
    }

    public MapCache getMapCache() {
        // Builds a DefaultMapCache from map access, the cache shared preferences and the start-up
        // delay, and wraps it in an OverridableMapCache. The result is stored in the static field.
        if (mapCache == null) {
            mapCache = getComponent(
                    MapCache.class,
                    new Callable<Object>() {
                        @Override
                        public Object call() {
                            DefaultMapCache mapCache = new DefaultMapCache(
                                    getMapAccess(),
                                    LauncherPreferences.getCacheSharedPreferences(LauncherApp.this),
                                    getStartUpSyncDelay(),
                                    LauncherApp.this
                            );
                            return new OverridableMapCache(mapCache);
                        }
                    }
            );
        }
        return mapCache;
    }


    public NetworkState getNetworkState() {
        if (networkState == null) {
            // The network state is the default implementation wrapped in OverridableNetworkState.
            networkState = getComponent(NetworkState.class,
                    new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            return new OverridableNetworkState(
                                    DefaultNetworkState.create(LauncherApp.this));
                        }
                    }
            );
        }
        return networkState;
    }

    /**
     * Get-or-create by target id. For example, the first call for "home" creates a queue and
     * stores it, and a second call for "home" returns that same queue.
     */
    public DelayedMetricCallbackQueue getFullyDrawnCallbackQueue(String targetId) {
        DelayedMetricCallbackQueue queue = fullyDrawnCallbackQueues.get(targetId);
        if (queue != null) {
            return queue;
        }

        queue = new DelayedMetricCallbackQueue();
        fullyDrawnCallbackQueues.put(targetId, queue);
        return queue;
    }


    @Override
    public void onLowMemory() {
        // Clear changed up next uris onLowMemory
        PrefetchTrigger.getInstance(this).resetStoredChangedUris();
        super.onLowMemory();
    }

    public AppSuppressionSettingsCache getAppSuppressionSettingsCache() {
        // Each of the three settings caches pairs one Arcus settings group with the map cache and
        // calls initialize before returning. A caller therefore never receives a cache that has
        // not been initialized. Each cache uses its own class key in mComponents.
        if (appSuppressionSettingsCache == null) {
            appSuppressionSettingsCache = getComponent(AppSuppressionSettingsCache.class, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    CorPfmSettingsCache cache = new DefaultAppSuppressionSettingsCache(
                            getArcusCache().getArcusAccess(LauncherArcusConfigs.getInstance(LauncherApp.this).APP_SUPPRESSION_SETTINGS),
                            getMapCache());
                    cache.initialize();
                    return cache;
                }
            });
        }
        return appSuppressionSettingsCache;
    }

    /**
     * Private because it is only consumed by CorPfmRestrictionManager during
     * registerApplicationListeners.
     */
    private TabSuppressionSettingsCache getTabSuppressionSettingsCache() {
        if (tabSuppressionSettingsCache == null) {
            tabSuppressionSettingsCache = getComponent(TabSuppressionSettingsCache.class, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    CorPfmSettingsCache cache = new DefaultTabSuppressionSettingsCache(
                            getArcusCache().getArcusAccess(LauncherArcusConfigs.getInstance(LauncherApp.this).TAB_SUPPRESSION_SETTINGS),
                            getMapCache());
                    cache.initialize();
                    return cache;
                }
            });
        }
        return tabSuppressionSettingsCache;
    }

    SearchStringSettingsCache getSearchStringSettingsCache() {
        if (searchStringSettingsCache == null) {
            searchStringSettingsCache = getComponent(SearchStringSettingsCache.class, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Reads from the LAUNCHER_SETTINGS group, the same group getMapAccess uses.
                    CorPfmSettingsCache cache = new DefaultSearchStringSettingsCache(
                            getArcusCache().getArcusAccess(LauncherArcusConfigs.getInstance(LauncherApp.this).LAUNCHER_SETTINGS),
                            getMapCache());
                    cache.initialize();
                    return cache;
                }
            });
        }
        return searchStringSettingsCache;
    }

    public MapAccess getMapAccess() {
        if (mapAccess == null) {
            mapAccess = getComponent(MapAccess.class,
                    new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            // Wraps the platform MapAccess with the LAUNCHER_SETTINGS remote
                            // settings. Building it also builds the Arcus cache.
                            return new RemoteConfigurableMapAccess(
                                    MapAccessProvider.getOrCreateMapAccess(LauncherApp.this),
                                    getArcusCache().getArcusAccess(LauncherArcusConfigs.getInstance(LauncherApp.this).LAUNCHER_SETTINGS)
                            );
                        }
                    }
            );
        }
        return mapAccess;
    }


    /**
     * Taken from LauncherState rather than getComponent, so clearing mComponents does not affect
     * it and tearDown leaves this field as it is.
     */
    public CardConsumerProvider getCardConsumerProvider() {
        if (cardConsumerProvider == null) {
            cardConsumerProvider = LauncherState.getDefaultContextRepository();
        }
        return cardConsumerProvider;
    }

    private WeblabController getUnbufferedWeblabController() {
        // Cached under OverrideWeblabController.class, a different key from the
        // WeblabController.class used by getWeblabController. Both layers are kept separately in
        // mComponents. The chain nests from outside in: OverrideWeblabController,
        // PrefsWeblabCache, DelayedWeblabController, and finally the MobileWeblabController
        // returned by the Callable.
        return getComponent(OverrideWeblabController.class,
                new Callable<Object>() {
                    @Override
                    public Object call() {
                        final Executor backgroundExecutor = BackgroundExecutor.getInstance();
                        final LauncherApp context = LauncherApp.this;
                        final MapAccess mapAccess = getMapAccess();
                        final LauncherApp app = LauncherApp.this;
                        final Delay startUpSyncDelay = getStartUpSyncDelay();
                        return OverrideWeblabController.create(
                                app,
                                PrefsWeblabCache.create(
                                        context,
                                        DelayedWeblabController.create(
                                                context,
                                                startUpSyncDelay,
                                                backgroundExecutor,
                                                new Callable<WeblabController>() {
                                                    @Override
                                                    public WeblabController call() throws Exception {
                                                        return MobileWeblabController.create(
                                                                context,
                                                                mapAccess,
                                                                new CookieFetcher(LauncherApp.this.getMapAccess()),
                                                                LauncherPreferences.getCacheSharedPreferences(context),
                                                                backgroundExecutor
                                                        );
                                                    }
                                                }
                                        )
                                )
                        );
                    }
                }
        );
    }

    @Override
    public WeblabController getWeblabController() {
        if (weblabController == null) {
            weblabController = getComponent(WeblabController.class,
                    new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            final Executor backgroundExecutor = BackgroundExecutor.getInstance();
                            // Layers another override controller over a BufferedWeblabController
                            // that wraps the unbuffered chain and watches launcherStopped.
                            final WeblabController weblabController = OverrideWeblabController.create(
                                    LauncherApp.this,
                                    BufferedWeblabController.create(getUnbufferedWeblabController(), launcherStopped)
                            );

                            // The initial setWeblabs runs asynchronously, so this getter returns
                            // before any weblabs are applied. The requested priority is
                            // THREAD_PRIORITY_DEFAULT - 1, that is 0 - 1 = -1, slightly above
                            // default.
                            backgroundExecutor.execute(new PrioritizedRunnable() {
                                @Override
                                public int getPriority() {
                                    return Process.THREAD_PRIORITY_DEFAULT - 1;
                                }

                                @Override
                                public void run() {
                                    try {
                                        ArrayList<Weblab> allWeblabs = new ArrayList<>(STATIC_WEBLABS);
                                        // Reading the remote registry may create it, which also
                                        // registers syncWeblabsListener.
                                        allWeblabs.addAll(getWeblabConfigurations().getAll());
                                        weblabController.setWeblabs("Launcher", allWeblabs);
                                    } catch (ConfigurationException | TimeoutException e) {
                                        // Configuration or timeout failures go to warnOrDie. An
                                        // interrupt restores the thread's interrupt flag and only
                                        // logs.
                                        RuntimeUtils.warnOrDie(TAG, "Failed to apply initial weblabs.", e);
                                    } catch (InterruptedException e) {
                                        Thread.currentThread().interrupt();
                                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                                            FireLog.e(TAG, "Interrupted while setting initial weblabs", e);
                                        }
                                    }
                                }

                                @Override
                                public String toString() {
                                    return "setWeblabs";
                                }
                            });

                            return weblabController;
                        }
                    }
            );
        }

        return weblabController;
    }

    public WeblabOverrideCache getWeblabOverrideCache() {
        return WeblabOverrideCacheProvider.getOverrideCache();
    }

    public ConfigurationRegistry<Weblab> getWeblabConfigurations() {
        // Four setting names are given here. The listener is added once, when the registry is
        // created, and removed in tearDown.
        if (weblabConfigurations == null) {
            weblabConfigurations = getComponent(RemoteWeblabConfigurations.class, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    final RemoteWeblabConfigurations remoteWeblabConfigurations =
                            RemoteWeblabConfigurations.create(
                                    getWeblabSettings(),
                                    "drawer_filter",
                                    "unified_search",
                                    "welcome_continue_v2",
                                    "upnext");

                    remoteWeblabConfigurations.addRegistryChangeListener(syncWeblabsListener);
                    return remoteWeblabConfigurations;
                }
            });
        }

        return weblabConfigurations;
    }

    private ConfigurationRegistry<FeatureConfiguration<?>> getFeatureConfigurations() {
        if (featureConfigurations == null) {
            featureConfigurations = getComponent(RemoteFeatureConfigurations.class, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Feature configurations combine the weblab settings group, the buffered
                    // weblab controller, the weblab registry and a factory built with the template
                    // overrides. Only three of the four weblab registry names are passed here.
                    return RemoteFeatureConfigurations.create(
                            getWeblabSettings(),
                            getWeblabController(),
                            getWeblabConfigurations(),
                            LauncherFeatureConfigurationFactory.create(LauncherApp.this, getTemplateOverrides()),
                            "drawer_filter",
                            "unified_search",
                            "upnext");
                }
            });
        }

        return featureConfigurations;
    }

    private RemoteSettingsGroup getWeblabSettings() {
        // Not kept in a field, but the RemoteSettingsGroup.class key in mComponents makes later
        // calls return the stored group. The group joins the WEBLAB_FEATURES, unified search and
        // video Arcus settings.
        return getComponent(RemoteSettingsGroup.class, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return new RemoteSettingsGroup(
                        getArcusCache().getArcusAccess(LauncherArcusConfigs.getInstance(LauncherApp.this).WEBLAB_FEATURES),
                        getArcusCache().getArcusAccess(getExternalArcusConfigs().unifiedSearch()),
                        getArcusCache().getArcusAccess(getExternalArcusConfigs().amazonVideo())
                );
            }
        });
    }

    Collection<? extends ContentChannel> getPabloChannels() {
        // Delegates to the ForYouLibraryState singleton for this context.
        return getForYouLibraryState().getContentChannels();
    }

    public ForYouLibraryState getForYouLibraryState() {
        return ForYouLibraryState.getInstance(LauncherApp.this);
    }

    public ImageLocator getMediaServicesImageLocator() {
        if (msaImageLocator == null) {
            // Not built through getComponent, so only the field holds it and tearDown nulls it
            // directly. DefaultUntilReadyRemoteSettings is given the MSA_URLS access and the
            // UrlConfig defaults.
            msaImageLocator = new MediaServicesImageLocator(
                    new MediaServiceUrlBuilder.UrlConfig(
                            new DefaultUntilReadyRemoteSettings(
                                    getArcusCache().getArcusAccess(
                                        LauncherArcusConfigs.getInstance(this).MSA_URLS),
                                    MediaServiceUrlBuilder.UrlConfig.DEFAULT_SETTINGS)));
        }
        return msaImageLocator;
    }

    public ImageLocator getDefaultImageLocator() {
        if (defaultImageLocator == null) {
            // Passes the media-services locator, three SicsResolverImageLocator instances
            // (content, launcher and section-icon schemes) and a SimpleImageLocator to
            // FallbackImageLocator, in that order.
            defaultImageLocator = new FallbackImageLocator(getMediaServicesImageLocator(),
                    new SicsResolverImageLocator(ContentSchemeResolver.getInstance(getApplicationContext())),
                    new SicsResolverImageLocator(LauncherSchemeResolver.getInstance(getApplicationContext())),
                    new SicsResolverImageLocator(SectionIconSchemeResolver.getInstance(getApplicationContext())),
                    new SimpleImageLocator());
        }
        return defaultImageLocator;
    }

    public RemoteUpNextItemsPerSectionCache getUpNextItemsPerSectionCache() {
        if (upNextItemsPerSectionCache == null) {
            // The up-next, drawer-filter and search-hint caches are built the same way:
            // featureExecutor, one Arcus settings group, the buffered weblab controller and the
            // feature registry. Only the field holds each one, and tearDown tears it down and
            // nulls it.
            upNextItemsPerSectionCache =
                    RemoteUpNextItemsPerSectionCache.create(
                            featureExecutor,
                            getArcusCache().getArcusAccess(LauncherArcusConfigs.getInstance(this).WEBLAB_FEATURES),
                            getWeblabController(),
                            getFeatureConfigurations());
        }

        return upNextItemsPerSectionCache;
    }

    public RemoteDrawerFilterCache getDrawerFilterCache() {
        if (drawerFilterCache == null) {
            drawerFilterCache =
                    RemoteDrawerFilterCache.create(
                            featureExecutor,
                            getArcusCache().getArcusAccess(LauncherArcusConfigs.getInstance(this).WEBLAB_FEATURES),
                            getWeblabController(),
                            getFeatureConfigurations());
        }

        return drawerFilterCache;
    }

    RemoteSearchHintCache getSearchHintCache() {
        if (remoteSearchHintCache == null) {
            remoteSearchHintCache =
                    RemoteSearchHintCache.create(
                            featureExecutor,
                            getArcusCache().getArcusAccess(getExternalArcusConfigs().unifiedSearch()),
                            getWeblabController(),
                            getFeatureConfigurations());
        }

        return remoteSearchHintCache;
    }

    public TemplateOverrides getTemplateOverrides() {
        if (templateOverrides == null) {
            templateOverrides = getComponent(TemplateOverrides.class, new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Also consumed by getFeatureConfigurations through
                    // LauncherFeatureConfigurationFactory.
                    return RemoteTemplateOverrides.create(
                            getArcusCache().getArcusAccess(LauncherArcusConfigs.getInstance(LauncherApp.this).TEMPLATE_OVERRIDES));
                }
            });
        }
        return templateOverrides;
    }

    /**
     * Get access to SearchAppWidgetManager singleton.
     *
     * @return SearchAppWidgetManager singleton
     */
    public SearchAppWidgetManager getSearchAppWidgetManager() {
        if (searchAppWidgetManager == null) {
            // Built without getComponent and not reset by tearDown.
            searchAppWidgetManager = SearchAppWidgetManager.create(
                    getApplicationContext(),
                    LauncherPreferences.getCacheSharedPreferences(getApplicationContext()));
        }

        return searchAppWidgetManager;
    }

    protected void tearDown() {
        // Queues the listener teardown first, then tears down and nulls each registry and cache
        // that exists. Getters rebuild any nulled object on their next call.
        unregisterApplicationListeners();
        if (featureConfigurations != null) {
            featureConfigurations.tearDown();
            featureConfigurations = null;
        }

        if (weblabConfigurations != null) {
            // Removes the listener before tearing the weblab registry down, so onRegistryChanged
            // is no longer called from this registry.
            weblabConfigurations.removeRegistryChangeListener(syncWeblabsListener);
            weblabConfigurations.tearDown();
            weblabConfigurations = null;
        }

        if (upNextItemsPerSectionCache != null) {
            upNextItemsPerSectionCache.tearDown();
            upNextItemsPerSectionCache = null;
        }

        if (drawerFilterCache != null) {
            drawerFilterCache.tearDown();
            drawerFilterCache = null;
        }

        if (remoteSearchHintCache != null) {
            remoteSearchHintCache.tearDown();
            remoteSearchHintCache = null;
        }

        if (templateOverrides != null) {
            templateOverrides.tearDown();
            templateOverrides = null;
        }

        // The image locators and the map cache hold no teardown method here, so they are only
        // dropped.
        msaImageLocator = null;
        defaultImageLocator = null;
        mapCache = null;

        if (appSuppressionSettingsCache != null) {
            appSuppressionSettingsCache.shutdown();
            appSuppressionSettingsCache = null;
        }

        if (tabSuppressionSettingsCache != null) {
            tabSuppressionSettingsCache.shutdown();
            tabSuppressionSettingsCache = null;
        }

        if (searchStringSettingsCache != null) {
            searchStringSettingsCache.shutdown();
            searchStringSettingsCache = null;
        }

        // arcusCache is only nulled. Clearing mComponents on the next line also drops its cached
        // entry, so getArcusCache builds a new one.
        arcusCache = null;
        tabSpecProvider = null;
        mComponents.clear();
        // Reaches the ads refresh manager through LauncherState, which creates it if it is not
        // loaded yet.
        LauncherState.getAdsRefreshManager().tearDown(getApplicationContext());
    }

    protected void destroyMapCache() {
    }

    /**
     * On each registry change, rebuilds the full list (static weblabs first, then remote ones),
     * pushes it to the buffered controller under "Launcher", and then calls
     * WeblabSyncUtils.syncNow with the feature-changed action. An interrupt restores the flag and
     * logs. Any other exception goes to warnOrDie.
     */
    private class SyncWeblabsListener implements ConfigurationRegistry.RegistryChangeListener {
        @Override
        public void onRegistryChanged() {
            try {
                ArrayList<Weblab> allWeblabs = new ArrayList<>(STATIC_WEBLABS);
                allWeblabs.addAll(getWeblabConfigurations().getAll());
                getWeblabController().setWeblabs("Launcher", allWeblabs);
                WeblabSyncUtils.syncNow(LauncherApp.this, "com.amazon.firelauncher.weblab.FEATURE_CHANGED");
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Interrupted gathering weblabs", ie);
                }
            } catch (Exception e) {
                RuntimeUtils.warnOrDie(TAG, "Error gathering weblabs", e);
            }
        }
    }

    /**
     * Fetches or creates the instance through mComponents.getOrCreate. A failure in that call is
     * wrapped in a RuntimeException naming the type. The result is then checked against
     * componentType. For example, a supplier for Delay.class that returned a String would throw a
     * ClassCastException reading "Component expected to be of type Delay, but was String".
     */
    private <C> C getComponent(final Class<? extends C> componentType, final Callable<Object> componentSupplier) {
        Object component;
        try {
            component = mComponents.getOrCreate(componentType, componentSupplier);
        } catch (Exception e) {
            throw new RuntimeException("Unable to get component " + componentType.getSimpleName(), e);
        }
        if (!componentType.isInstance(component)) {
            throw new ClassCastException(
                    "Component expected to be of type "
                            + componentType.getSimpleName()
                            + ", but was "
                            + component.getClass().getSimpleName()
            );
        }
        return componentType.cast(component);
    }

    @Override
    public boolean shouldTreatHiddenProducersAsRemoved() {
        // Hidden producers are not treated as removed.
        return false;
    }
}
