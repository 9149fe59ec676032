package com.amazon.firelauncher.channels;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ChangedPackages;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.PrioritizedThread;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SerialExecutor;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.appsgrid.LocaleMonitor;
import com.amazon.firelauncher.appsgrid.PackageMonitor;
import com.amazon.firelauncher.appsgrid.manager.CorPfmSupprProvider;
import com.amazon.firelauncher.appsgrid.manager.LibraryPmSyncState;
import com.amazon.firelauncher.appsgrid.manager.PackageManagerHelper;
import com.amazon.firelauncher.appsgrid.manager.PmSyncState;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.services.AppSuppressionSettingsCache;
import com.amazon.firelauncher.services.BackgroundExecutor;
import com.amazon.firelauncher.services.CorPfmSettingsCache;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

public abstract class LibrarySectionRegistry {
    private static final String TAG = FireLog.getTag(LibrarySectionRegistry.class);

    // Permission held by packages that produce Library sections.
    public final static String[] PERMISSIONS = new String[] {
            "com.amazon.firelauncher.permission.LIBRARY_CHANNEL_CARD_PRODUCER"
    };

    public static final String LIBRARY_SECTION_REGISTRY_SUPPRESSION_KEY = "LIBRARY_SECTION_REGISTRY_SUPPRESSIONS";

    /**
     * Listener notified about registry updates.
     */
    public interface RegistryListener {
        /**
         * Called on a background thread when the list of registered Library producers changes.
         */
        void onRegistryUpdated();
    }

    /**
     * @param context Context
     * @param cardClient A valid CardConsumerClient.
     * @return An instance of LibrarySectionRegistry.
     */
    public static LibrarySectionRegistry getInstance(final Context context, final CardConsumerClient cardClient) {
        // Creation is lazy. A registry installed through overrideSectionRegistry is returned as
        // is, and init() is not called on it.
        if (instance == null) {
            final LauncherApp app = (LauncherApp) context.getApplicationContext();

            // This single background thread only serves the initial population. init() schedules
            // shutdown() once that work is queued.
            final ExecutorService executorService = SerialExecutor.Factory.newSingleThreadExecutor(
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new PrioritizedThread(
                                    r,
                                    "LibrarySectionRegistryInit",
                                    Process.THREAD_PRIORITY_BACKGROUND);
                        }
                    });
            // The latch starts at one, and the first successful load or save releases every
            // waiting reader.
            instance = new DefaultLibrarySectionRegistry(
                    context,
                    executorService,
                    new CorPfmSupprProvider(app.getAppSuppressionSettingsCache()),
                    MetricReporterProvider.getMetricReporter(context.getApplicationContext()),
                    new CountDownLatch(1),
                    cardClient,
                    BackgroundExecutor.getInstance());
            ((DefaultLibrarySectionRegistry)instance).init();
        }
        return instance;
    }

    /**
     * Gets an unblockable view of the library section registry. These registries will not block
     * the calling thread.
     * @param delegate The library section registry to act as a delegate for cached values and
     *                 eventual updates.
     * @return An instance of LibrarySectionRegistry which will not block if the
     *          registry isn't entirely initialized.
     */
    public static LibrarySectionRegistry getUnblockedLibrarySectionRegistry(final LibrarySectionRegistry delegate) {
        // Only the default registry can be wrapped. Any other implementation, such as one
        // installed through overrideSectionRegistry, is returned as is and may block.
        if (delegate instanceof DefaultLibrarySectionRegistry) {
            return new UnblockedLibrarySectionRegistry((DefaultLibrarySectionRegistry) delegate);
        } else {
            return delegate;
        }
    }

    /** The set of producers with registered Library sections on the system known at the time of
     * construction or last update. */
    public abstract Set<String> getProducers() throws InterruptedException, TimeoutException;

    /**
     * This returns all library sections for all producers, including library sections without any
     * visible cards. It could be empty prior to registry refresh, but not null.
     * @throws TimeoutException if timeout to get library sections
     * @throws InterruptedException will be interrupted while waiting lock or in blocking operations
     */
    public abstract Collection<LibraryParentSectionInfo> getSavedLibrarySections()
            throws InterruptedException, TimeoutException;

    /**
     * @param producerId producer ID associated with the section
     * @param cardId card ID associated with the section
     * @return The specified library section, or null if no such section exists
     * @throws InterruptedException will be interrupted while waiting lock or in blocking operations
     * @throws TimeoutException if timeout to get library sections
     */
    public abstract LibraryParentSectionInfo getLibrarySection(final String producerId, final String cardId)
            throws InterruptedException, TimeoutException;

    public abstract void addListener(RegistryListener listener);
    public abstract void removeListener(RegistryListener listener);

    static class UnblockedLibrarySectionRegistry extends LibrarySectionRegistry {
        private final DefaultLibrarySectionRegistry wrapped;

        /**
         * Creates an instance of this class.
         * @param wrapped The library section registry which will receive update events and be
         *                interacted with.
         */
        /* package */ UnblockedLibrarySectionRegistry(final DefaultLibrarySectionRegistry wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public Set<String> getProducers() throws InterruptedException, TimeoutException {
            // Goes through this class's getSavedLibrarySections(), so a registry that has not yet
            // loaded yields an empty set instead of waiting.
            return wrapped.retrieveProducers(getSavedLibrarySections());
        }

        @Override
        public Collection<LibraryParentSectionInfo> getSavedLibrarySections() throws InterruptedException, TimeoutException {
            // Before the first load or save, this returns an empty list instead of blocking on
            // initWait. Once a map exists, the wrapped call returns without waiting.
            if (wrapped.savedLibrarySections == null) {
                return Collections.emptyList();
            } else {
                return wrapped.getSavedLibrarySections();
            }
        }

        @Override
        public LibraryParentSectionInfo getLibrarySection(
                final String producerId,
                final String cardId) throws InterruptedException, TimeoutException {
            // Reports "not found" while the registry is unloaded, rather than waiting for it.
            if (wrapped.savedLibrarySections == null) {
                return null;
            } else {
                return wrapped.getLibrarySection(producerId, cardId);
            }
        }

        @Override
        public void addListener(final RegistryListener listener) {
            wrapped.addListener(listener);
        }

        @Override
        public void removeListener(final RegistryListener listener) {
            wrapped.removeListener(listener);
        }
    }

    /**
     * Default implementation of {@link LibraryParentSectionInfo} registry for producers
     * that provide content in the Library. It observes changes made
     * by {@link PackageMonitor} and refreshes the local cache of Library
     * content format files.
     *<p>
     * Users should asynchronously call {@code getSavedLibrarySections()} to get Library Sections.
     *</p>
     */
    /* package */ static class DefaultLibrarySectionRegistry extends LibrarySectionRegistry {
        private final Context context;
        private volatile Map<SectionId, LibraryParentSectionInfo> savedLibrarySections;

        private final Set<RegistryListener> listeners = new CopyOnWriteArraySet<>();
        private final CorPfmSupprProvider corPfmSupprProvider;

        private final AppSuppressionSettingsCache appSuppressionSettingsCache;
        final AppSuppressionListener appSuppressionListener = new AppSuppressionListener();

        private final PackageMonitor packageMonitor;
        private final LocaleMonitor localeMonitor;
        final PackageUpdateListener packageUpdateListener = new PackageUpdateListener();

        private final LocaleChangeListener localeChangeListener = new LocaleChangeListener();
        private final MetricReporter minervaMetricReporter;
        private final CountDownLatch initWait;
        private final CardConsumerClient cardClient;
        private final ExecutorService executorService;
        private final ExecutorService backgroundExecutor;

        /**
         * @param context          Context
         * @param executorService  This executor will be used to optimally load registry content. When the registry is initialized, this executor will be shutdown.
         * @param corPfmSupprProvider a provider that handles filtering out suppressed and Corpfm apps
         * @param appSuppressionSettingsCache provider of app suppressions
         *  @param cardClient A valid CardConsumerClient.
         */
        /* package */ DefaultLibrarySectionRegistry(final Context context,
                                                    final ExecutorService executorService,
                                                    final CorPfmSupprProvider corPfmSupprProvider,
                                                    final AppSuppressionSettingsCache appSuppressionSettingsCache,
                                                    final MetricReporter minervaMetricReporter,
                                                    final CountDownLatch initWait,
                                                    final CardConsumerClient cardClient,
                                                    final ExecutorService backgroundExecutor) {
            // Storing the application context keeps a long-lived registry from holding on to an
            // Activity.
            this.context = context.getApplicationContext(); // Protect against possible Activity leak.
            this.executorService = executorService;
            this.corPfmSupprProvider = corPfmSupprProvider;
            this.appSuppressionSettingsCache = appSuppressionSettingsCache;
            packageMonitor = new PackageMonitor();
            localeMonitor = new LocaleMonitor();
            this.minervaMetricReporter = minervaMetricReporter;
            this.initWait = initWait;
            this.cardClient = cardClient;
            this.backgroundExecutor = backgroundExecutor;
        }

        /**
         * @param context Context
         * @param executorService  This executor will be used to optimally load registry content. When the registry is initialized, this executor will be shutdown.
         */
        /* package */ DefaultLibrarySectionRegistry(final Context context,
                                                    final ExecutorService executorService,
                                                    final CorPfmSupprProvider corPfmSupprProvider,
                                                    final MetricReporter minervaMetricReporter,
                                                    final CountDownLatch initWait,
                                                    final CardConsumerClient cardClient,
                                                    final ExecutorService backgroundExecutor) {
            this(
                    context,
                    executorService,
                    corPfmSupprProvider,
                    ((LauncherApp)context.getApplicationContext()).getAppSuppressionSettingsCache(),
                    minervaMetricReporter,
                    initWait,
                    cardClient,
                    backgroundExecutor);
        }

        /** Initializes the registry and starts listening to changes in package data. */
        void init() {
            Systrace.traceBegin("LibrarySectionRegistry::init");
            try {
                // Listeners are registered before loadSections(), so changes during startup
                // trigger a populate and are not missed.
                appSuppressionSettingsCache.registerListener(appSuppressionListener);
                localeMonitor.init(context);
                localeMonitor.addListener(localeChangeListener);
                packageMonitor.init(context);
                packageMonitor.addListener(packageUpdateListener);
                loadSections();

                // A count above zero means loadSections() found nothing usable on disk, so callers
                // of getSavedLibrarySections() are still blocked on initWait. Producers are
                // populated at once on the dedicated thread rather than waiting for the first
                // draw.
                if (initWait.getCount() > 0) {
                    /*
                     * initWait.getCount() > 0 means loadSections() did not load any sections,
                     * so loading sections from Android PackageManager is prioritized over the post-draw sequence.
                     * ExecutorService is used to trigger populateLibraryProducers() directly.
                     */
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "populateLibraryProducers using ExecutorService directly.");
                    }
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            populateLibraryProducers();
                        }
                    });
                    // shutdown() still runs the task queued just above. It only stops further
                    // submissions, and lets the single background thread end once the task
                    // completes.
                    executorService.shutdown();
                } else {
                    /*
                     * initWait.getCount() == 0 means loadSections() loaded the saved sections,
                     * so no initialization needs to be prioritized.
                     * PostDrawExecutor is used so that it can be postponed.
                     */
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "populateLibraryProducers using PostDrawExecutor.");
                    }
                    // Saved sections are already being served, so this refresh can wait until
                    // after the first draw. The executorService passed along is the one this task
                    // shuts down when it finishes.
                    LauncherState.getPostDrawExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            Systrace.traceBegin("LibrarySectionRegistry:: BG init");
                            try {
                                // Request a full sync first in post render.
                                LibraryPmSyncState.getInstance(context).requestFullSync();

                                populateLibraryProducers();
                                executorService.shutdown();
                            } finally {
                                Systrace.traceEnd();
                            }
                        }
                    }, executorService);
                }
            } finally {
                Systrace.traceEnd();
            }
        }

        @Override
        public Set<String> getProducers() throws InterruptedException, TimeoutException {
            return retrieveProducers(getSavedLibrarySections());
        }

        @Override
        public Collection<LibraryParentSectionInfo> getSavedLibrarySections() throws InterruptedException, TimeoutException {
            // On the main thread this always warns, and it never waits there, even though the
            // sections may still be missing.
            final boolean isMainThread = Utils.isMainThread();
            if (isMainThread) {
                RuntimeUtils.warnOrDie(TAG, "getLibrarySections called in main thread.");
            }
            if (savedLibrarySections != null) {
                // No need to wait, return the producer set we already have.
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Returning sections from saved producers");
                }
            } else if (isMainThread) {
                // Do not wait on main thread, return empty set.
                return Collections.emptyList();
            } else {
                try {
                    // wait a reasonable amount of time for the registry to populate; otherwise give up
                    if (!initWait.await(5, TimeUnit.SECONDS)) {
                        try {
                            minervaMetricReporter.record(new EventMetric(MetricsComponent.LIBRARY.toString(), "err_retrieving_sections").addReason("init_timed_out"));
                        } catch (MetricsValidationException e) {
                            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                        }

                        throw new TimeoutException("Registry initialization timed out, unable to get producers");
                    }
                } catch (InterruptedException ex) {
                    try {
                        // The interrupt is recorded and then rethrown unchanged, so callers still
                        // see the InterruptedException.
                        minervaMetricReporter.record(new EventMetric(MetricsComponent.LIBRARY.toString(), "err_retrieving_sections").addReason("interrupted"));
                    } catch (MetricsValidationException exception) {
                        RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", exception);
                    }
                    throw ex;
                }
            }
            // The view is read-only but backed by the current map. A later save swaps in a new map
            // and does not change this view.
            return Collections.unmodifiableCollection(savedLibrarySections.values());
        }

        /**
         * @return a single library section
         */
        @Override
        public LibraryParentSectionInfo getLibrarySection(final String producerId, final String cardId) throws InterruptedException, TimeoutException {
            // Delegates to getSavedLibrarySections() only to block until sections exist, or to
            // throw a timeout or interrupt. On the main thread that call returns without waiting.
            if (savedLibrarySections == null) {
                getSavedLibrarySections();
                if (savedLibrarySections == null) {
                    return null;
                }
            }
            // Lookup uses a new SectionId built from both ids, so it depends on SectionId's equals
            // and hashCode.
            return savedLibrarySections.get(new SectionId(producerId, cardId));
        }

        /**
         * Register {@link RegistryListener} that will be notified when the state of Library info changes.
         */
        @Override
        public void addListener(RegistryListener listener) {
            // Null listeners are ignored. The copy-on-write set also ignores duplicates and lets
            // listeners be added or removed while notifyListeners() is iterating.
            if (listener != null) {
                listeners.add(listener);
            }
        }

        /**
         * Removed registered {@link RegistryListener} that will be notified when the state of Library info changes.
         */
        @Override
        public void removeListener(RegistryListener listener) {
            listeners.remove(listener);
        }

        /**
         * Sends refresh cards intent for current producers only.
         *
         * @param producers the set of producers for which a refresh intent should be sent.
         */
        private void sendRefreshCardBroadcast(Set<String> producers) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Send refresh cards broadcast.");
            }
            // A failed refresh for one package is reported, and the loop continues with the rest.
            for (String pkg : producers) {
                try {
                    cardClient.sendProducerForceRefresh(pkg);
                } catch (final CardValidationException e) {
                    RuntimeUtils.warnOrDie(TAG, "Unable to refresh [" + pkg + "]", e);
                }
            }
        }

        private void notifyListeners() {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Notifying registered listeners.");
            }
            // Listeners run on whichever thread performed the sync, while this registry's monitor
            // is held.
            for (RegistryListener registryListener : listeners) {
                registryListener.onRegistryUpdated();
            }
        }

        /**
         * Determines the set of installed packages that have a Library producer. Also sends an
         * intent to request channel data from each producer.
         */
        private void populateLibraryProducers() {
            // sync to prevent parallel sync
            synchronized (this) {
                // Until the suppression provider is ready, nothing is saved and initWait is not
                // counted down. Blocking readers keep waiting and may hit the 5 second timeout.
                if (!corPfmSupprProvider.isInitialized()) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "corPfmSupprProvider is not initialized yet, not populating library producers");
                    }
                    // The flag is read and written only under this monitor and is never reset. The
                    // init listener is therefore registered at most once, and its callback simply
                    // re-runs this method.
                    if (!isCorPfmSupprProviderInitListenerRegistered) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "start listening for corPfmSupprProvider init state");
                        }
                        isCorPfmSupprProviderInitListenerRegistered = true;
                        corPfmSupprProvider.addInitializationListener(corPfmSupprProviderInitListener);
                    }

                    return;
                }

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Populating installed Library producers.");
                }

                final int sdkVersion = Build.VERSION.SDK_INT;
                final PackageManager packageManager = context.getPackageManager();

                // Check app suppression for Library producer candidates and keep track of the valid set
                // discovered during the evaluation.
                final List<PackageInfo> possibleProducers = packageManager
                        .getPackagesHoldingPermissions(PERMISSIONS, PackageManager.MATCH_UNINSTALLED_PACKAGES);

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format(Locale.US, "Retrieved %d library "
                            + "producer(s) from package manager.", possibleProducers.size()));
                }

                // With no permission holders, an empty map is saved so that initWait is released
                // and the empty set is persisted, and listeners learn the count.
                if (possibleProducers.isEmpty()) {
                    saveLibrarySections(Collections.<SectionId, LibraryParentSectionInfo>emptyMap());
                    notifyListeners();

                    return;
                }

                // retrieves the recentProducers after PFM and suppress applied
                final List<App> apps = buildApps(possibleProducers);
                // filter() is expected to drop suppressed and Corpfm apps from the list in place.
                // Only the surviving package names become recentProducers.
                corPfmSupprProvider.filter(apps);
                final Set<String> recentProducers = App.buildPackageNameMap(apps).keySet();

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format(Locale.US, "Library producers "
                            + "count after app suppression is %d.", recentProducers.size()));
                }

                // Notify listeners if anything has changed or if we haven't generated an initial
                // set of Library sections
                synchronized (this) {
                    final PmSyncState pmSyncState = LibraryPmSyncState.getInstance(context);
                    // Full sync when requested or when changed packages are not available (below API 26).
                    if (pmSyncState.shouldPerformFullSync() || sdkVersion < 26) {
                        forceSyncSectionInfo(recentProducers);
                    } else {
                        syncChangedSectionInfo(recentProducers);
                    }
                }
            }
        }

        /**
         * After PMS, PFM and other suppressions applied, it forces synchronize LibrarySectionInfo with latest recentProducers.
         * @param recentProducers producers remaining after suppression
         */
        private void forceSyncSectionInfo(final Set<String> recentProducers) {
            final Map<SectionId, LibraryParentSectionInfo> recentSections = new HashMap<>();
            // The full sync is marked as started before any sections are built, while the PM
            // sequence is advanced only in the delta path.
            LibraryPmSyncState.getInstance(context).onFullSyncStarted();
            for (String producerId : recentProducers) {
                // A producer whose sections fail to build is logged and skipped. The sections of
                // the others are still used, so one bad producer cannot empty the Library.
                try {
                    recentSections.putAll(LibraryParentSectionInfo.create(context, producerId));
                } catch (Exception e) {
                    RuntimeUtils.warnOrDie(TAG, String.format("Failed to create section for producer: %s", producerId), e);
                    Log.wtf(TAG, String.format("Failed to create section for producer: %s", producerId), e);
                }
            }

            // When the rebuilt map equals the saved one, nothing is saved or notified and initWait
            // is left as it is. A null saved map never equals the new map, so the first sync
            // always saves.
            if (!Objects.equals(savedLibrarySections, recentSections)) {
                // Only producers absent from the previous sections get a refresh broadcast.
                // Example: saved {a, b}, recent {b, c} gives a broadcast to c alone. The removal
                // of a shows up only through the new saved map and the listener call.
                final Set<String> addedProducers = new HashSet<>(recentProducers);

                if (savedLibrarySections != null) {
                    try {
                        // If reading the previous producers fails, addedProducers keeps every
                        // recent producer, so all of them are refreshed.
                        addedProducers.removeAll(retrieveProducers(savedLibrarySections.values()));
                    } catch (Exception e) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "Failed to retrieve producers", e);
                        }
                    }
                }

                if (!addedProducers.isEmpty()) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Added producers: %s", addedProducers));
                    }

                    sendRefreshCardBroadcast(addedProducers);
                } else {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "No change in library producers");
                    }
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "No change in library sections");
                }
                return;
            }

            saveLibrarySections(recentSections);
            notifyListeners();

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Recent sections:");
                for (LibraryParentSectionInfo libraryParentSectionInfo : recentSections.values()) {
                    FireLog.i(TAG, libraryParentSectionInfo.toString());
                }
            }
        }

        /**
         * After PMS, PFM and other suppressions applied, it synchronize LibraryParentSectionInfo based on ChangedPackages or cached section if the section doesn't change.
         * @param recentProducers producers remaining after suppression
         */
        private void syncChangedSectionInfo(final Set<String> recentProducers) {
            // The result is built from scratch, so producers missing from recentProducers drop out
            // of the saved sections.
            final Map<SectionId, LibraryParentSectionInfo> recentSections = new HashMap<>();
            // Add app which has changed from ChangedPackages and in recentProducers
            final PackageManagerHelper helper = new PackageManagerHelper(context);
            final ChangedPackages changedPackages = helper
                    .getChangedApps(LibraryPmSyncState.getInstance(context).getPmSequence());
            final List<String> sync = new ArrayList<String>();
            // Only recent producers that also appear in ChangedPackages since the stored sequence
            // are rebuilt. A null or empty result leaves sync empty at this point.
            if (changedPackages != null
                    && !changedPackages.getPackageNames().isEmpty()) {
                sync.addAll(recentProducers);
                sync.retainAll(changedPackages.getPackageNames());
            }

            // Gets producers whose section info was previously cached
            final List<String> remaining = new ArrayList<String>(recentProducers);
            remaining.removeAll(sync);
            final Set<String> cachedProducers = new HashSet<>();
            for (SectionId sectionId : savedLibrarySections.keySet()) {
                if (remaining.contains(sectionId.getProducerId())) {
                    recentSections.put(sectionId, savedLibrarySections.get(sectionId));
                    cachedProducers.add(sectionId.getProducerId());
                }
            }
            remaining.removeAll(cachedProducers);
            // Add app which are in recentProducers, but was never in previous cache
            if (!remaining.isEmpty()) {
                sync.addAll(remaining);
            }

            // Create LibraryParentSectionInfo based on ChangedPackages and delta in recentProducers
            for (String producerId : sync) {
                try {
                    recentSections.putAll(LibraryParentSectionInfo.create(context, producerId));
                } catch (Exception e) {
                    RuntimeUtils.warnOrDie(TAG, String.format("Failed to create section for producer: %s", producerId), e);
                    Log.wtf(TAG, String.format("Failed to create section for producer: %s", producerId), e);
                }
            }
            // Every rebuilt or newly seen producer is asked to refresh its cards. Producers reused
            // from the cache are not.
            if (!sync.isEmpty()) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Added producers: %s", sync));
                }
                sendRefreshCardBroadcast(new HashSet<String>(sync));
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "No change in library producers");
                }
            }
            // Unlike the full sync, this path always saves and notifies, even when nothing
            // changed.
            saveLibrarySections(recentSections);

            // Update LibraryPmSyncState with the sequence number from ChangedPackages
            if (changedPackages != null
                    && !changedPackages.getPackageNames().isEmpty()) {
                LibraryPmSyncState.getInstance(context)
                        .updatePmSequence(changedPackages.getSequenceNumber());
            }
            notifyListeners();

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Recent sections:");
                for (LibraryParentSectionInfo libraryParentSectionInfo : recentSections.values()) {
                    FireLog.i(TAG, libraryParentSectionInfo.toString());
                }
            }
        }

        /**
         * Collapses producers owning several sections into one entry each. An empty input gives an
         * empty set.
         */
        private final Set<String> retrieveProducers(final Collection<LibraryParentSectionInfo> librarySections) {
            final Set<String> producerSet = new HashSet<>();
            for (LibraryParentSectionInfo libraryParentSectionInfo : librarySections) {
                producerSet.add(libraryParentSectionInfo.getProducerId());
            }
            return producerSet;
        }

        /**
         * Saves the sections in a json format to the shared preferences.
         * @param librarySections The library sections to save.
         */
        private void saveLibrarySections(final Map<SectionId, LibraryParentSectionInfo> librarySections) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Saving sections, marking as initialized");
            }

            // The in-memory map is assigned before serialising. Readers see the new sections even
            // if writing to disk fails.
            savedLibrarySections = librarySections;
            try {
                // Sections are stored as a string set, one JSON object per section, so their order
                // is not kept. Two sections with identical JSON would collapse into one entry.
                final Set<String> json = new HashSet<>(librarySections.size());
                for (LibraryParentSectionInfo libraryParentSectionInfo : librarySections.values()) {
                    json.add(libraryParentSectionInfo.asJsonObject().toString());
                }
                final SharedPreferences prefs = context.getSharedPreferences("library_section_prefs", Context.MODE_PRIVATE);
                Utils.commitPreferenceEdit(prefs.edit().putStringSet("library_sections", json));

            } catch (JSONException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Exception while building JsonObject from section info. Aborting saving sections to disk.", e);
                }
            }

            // This runs whether or not the disk write succeeded, so blocked readers are always
            // released once a map has been saved. Extra countDown() calls on a zero latch have no
            // effect.
            initWait.countDown();
        }

        /**
         * Load saves sections from shared prefs.
         */
        private void loadSections() {
            final SharedPreferences prefs = context.getSharedPreferences("library_section_prefs", Context.MODE_PRIVATE);
            final Set<String> loadedLibrarySections = prefs.getStringSet("library_sections", null);
            // With no stored set, savedLibrarySections stays null and initWait stays closed.
            // init() then populates producers immediately.
            if (loadedLibrarySections == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "No sections were found in disk.");
                }
                return;
            }
            try {
                // The map is assigned before parsing finishes. A reader that checks for null in
                // the meantime can see a partly filled map.
                savedLibrarySections = new HashMap<>(loadedLibrarySections.size());
                for (String jsonObject : loadedLibrarySections) {
                    final LibraryParentSectionInfo sectionInfo = SectionJsonBuilder.parseToSectionInfo(jsonObject);
                    savedLibrarySections.put(sectionInfo.getSectionIdentifier(), sectionInfo);
                }
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Loaded sections, marking as initialized");
                }

                // Reached only when every stored string parsed, so readers are released with the
                // cached sections before any package scan.
                initWait.countDown();

            } catch (Exception e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Exception while parsing section string to section info. Aborting loading sections from disk", e);
                }
                // A single bad entry discards everything loaded so far. This returns to the state
                // with no saved sections and leaves initWait closed.
                savedLibrarySections = null;
            }
        }

        /**
         * A constructor shortcut to turn package info into apps. We ignore label because we don't need it.
         *
         * @param packageInfos
         *           A list of packageInfo to turn into apps. The app label has explicitly no value to avoid
         *           any resource lookup.
         * @return returns a list of apps matching the given package infos.
         */
        private List<App> buildApps(final List<PackageInfo> packageInfos) {
            // Only the package name matters for filtering, so the label is left empty and no
            // resources are loaded.
            final List<App> apps = new ArrayList<App>(packageInfos.size());
            for (final PackageInfo pi : packageInfos) {
                apps.add(new App(pi.packageName, ""));
            }
            return apps;
        }

        /** Listens for suppression changes and calls {@code populateLibraryProducers}. */
        /* package */ final class AppSuppressionListener implements CorPfmSettingsCache.ChangeListener {
            @Override
            public void onChanged() {
                // Suppression changes can affect every producer, so a full sync is requested
                // before populating.
                backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LibraryPmSyncState.getInstance(context).requestFullSync();
                        populateLibraryProducers();
                    }
                });
            }
        }

        /** Listens for locale changes and calls {@code populateLibraryProducers}. */
        final class LocaleChangeListener implements LocaleMonitor.Listener {
            @Override
            public void onLocaleChanged() {
                // Locale changes can alter every producer's section content, so a full sync is
                // requested here as well.
                backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LibraryPmSyncState.getInstance(context).requestFullSync();
                        populateLibraryProducers();
                    }
                });
            }
        }

        private boolean isCorPfmSupprProviderInitListenerRegistered = false;
        final Initialized.InitializationListener<CorPfmSupprProvider> corPfmSupprProviderInitListener =
                new Initialized.InitializationListener<CorPfmSupprProvider>() {
                    @Override
                    public void onInitialized(CorPfmSupprProvider initializedComponent) {
                        // Re-runs the population that was skipped while the provider was
                        // uninitialised. It is submitted to the background executor, not run on
                        // the caller's thread.
                        backgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                populateLibraryProducers();
                            }
                        });
                    }
                };

        /** Listens for changes to package data and calls {@code populateLibraryProducers}. */
        final class PackageUpdateListener implements PackageMonitor.Listener {
            @Override
            public void onPackageAdded(String packageName) {
                // Package events do not request a full sync. A delta sync from ChangedPackages is
                // enough on API 26 and above.
                backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        populateLibraryProducers();
                    }
                });
            }

            @Override
            public void onPackageChanged(String packageName) {
                backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        populateLibraryProducers();
                    }
                });
            }

            @Override
            public void onPackageRemoved(String packageName) {
                backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        populateLibraryProducers();
                    }
                });
            }

            @Override
            public void onPackagesAvailable(List<String> packageNames, boolean replacing) {
                backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        populateLibraryProducers();
                    }
                });
            }

            @Override
            public void onPackagesUnavailable(List<String> packageNames, boolean replacing) {
                backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        populateLibraryProducers();
                    }
                });
            }
        }
    }

    /**
     * Singleton instance.
     */
    private static LibrarySectionRegistry instance;

    /**
     * Replaces the singleton instance.
     * @param registry the registry to use from now on
     */
    public static void overrideSectionRegistry(final LibrarySectionRegistry registry) {
        // The replacement is used as is, without init(), and later getInstance() calls return it.
        instance = registry;
    }
}
