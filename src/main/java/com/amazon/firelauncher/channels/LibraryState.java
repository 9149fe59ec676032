/*
 * Tracks whether Library's section cards have loaded, and exposes Library's data sources and a
 * content filter. The constructor wraps the given data source and registers listeners on it, on
 * the section registry and on the map cache. It also restores the persisted population state and
 * counts registered sections on a background thread. Every data source change, and every posted
 * loading timeout, runs refreshPopulationState, which recounts empty and populated section cards
 * and asks the current PopulationState constant for its successor; a change goes to listeners and
 * is persisted through a debouncer. An account change seen in the map cache clears the persisted
 * state and restarts the loading timer.
 */
package com.amazon.firelauncher.channels;

import static android.util.Log.DEBUG;
import static android.util.Log.ERROR;
import static android.util.Log.INFO;
import static android.util.Log.WARN;
import static com.amazon.firecard.utility.FireLog.d;
import static com.amazon.firecard.utility.FireLog.e;
import static com.amazon.firecard.utility.FireLog.i;
import static com.amazon.firecard.utility.FireLog.isLoggable;
import static com.amazon.firecard.utility.FireLog.w;
import static com.amazon.firecard.utility.RuntimeUtils.wtfOrDie;
import static com.amazon.firelauncher.utils.Utils.commitPreferenceEdit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PrioritizedThread;
import com.amazon.firecard.utility.SerialExecutor;
import com.amazon.firelauncher.CardDataSourceProvider;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;
import com.amazon.firelauncher.metrics.LibraryProducerLoadTimeMetricsHandler;
import com.amazon.firelauncher.rearrange.LibraryRearrangeOrderManager;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.LibraryCardDataSource;
import com.amazon.firelauncher.templatedatasources.LibraryFilteredCardDataSource;
import com.amazon.firelauncher.utils.Debouncer;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.view.SectionExpandStates;
import com.amazon.firemetrics.MetricReporterProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LibraryState {
    private static final String TAG = FireLog.getTag(LibraryState.class);

    /**
     * Preference file name and keys. The population state is stored by enum name, and the stored
     * account id lets a restart detect that a different account is now registered.
     */
    private static final String SHARED_PREF_NAME = "library_shared_prefs";
    private static final String SHARED_PREF_POPULATION_STATE_KEY = "library_population_state_key";
    private static final String SHARED_PREF_ACCOUNT_ID_KEY = "shared_pref_account_id_key";

    // Number of populated sections needed for Library to count as populated;
    // raised to 50 when the debug settings ask for a higher threshold.
    private static int getPopulatedLibraryThreshold() {
        return BuildTypeBasedDebugSettings.getInstance().shouldIncreasePopulatedLibraryThreshold() ? 50 : 3;
    }

    // Filter meant for only the downloaded channels section
    public static final String DOWNLOADED = "DOWNLOADED";

    // Default open content filter
    public static final String ALL = "ALL";

    /**
     * Source-only marker for strings expected to be ALL or DOWNLOADED; nothing enforces it at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentFilter {}

    /**
     * The incoming data source after CardDataSourceProvider overrides are applied. All counting
     * and state decisions read this one, while the two wrappers below are what callers receive
     * from the getters.
     */
    private final DataSource<LauncherCard> internalDataSource;
    private final LibraryCardDataSource externalDataSource;
    private final LibraryCardDataSource fylExternalDataSource;
    private final SharedPreferences sharedPreferences;
    private final LibrarySectionRegistry librarySectionRegistry;

    private final MapCache mapCache;
    private final LibraryProducerLoadTimeMetricsHandler loadTimeMetricsHandler;

    /**
     * Package-visible listener that the constructor registers on mapCache and tearDown removes.
     */
    final MapCache.ChangeListener registrationChangeListener = new MapCache.ChangeListener() {
        @Override
        public void onChanged(
                final MapCache cache) {
            // A change notification carrying a non-null account that differs from the last one
            // seen (a registration or an account switch) resets the population state and restarts
            // the timer.
            String accountId = cache.getAccountId();
            final String previousAccountId = lastAccountId;
            lastAccountId = accountId;
            // A null account only records null in lastAccountId, so a sequence A, null, A resets
            // on the second A, because it differs from the null seen just before it.
            if (accountId != null && !accountId.equals(previousAccountId)) {
                if (isLoggable(TAG, INFO)) {
                    i(TAG, "Account registered, starting loading timer");
                }

                resetPopulationState(accountId);
            }
        }
    };

    /**
     * Any add, remove, update or reload on the internal data source recounts sections and
     * re-evaluates the state, so the state machine advances only on data changes and on the
     * loading timer.
     */
    private final DataSource.DataSourceListener<LauncherCard> dataSourceListener =
            new DataSource.DataSourceListener<LauncherCard>() {
                @Override
                public void onReloaded(final DataSource<LauncherCard> dataSource, final List<LauncherCard> oldItems,
                        final List<LauncherCard> newItems) {
                    refreshPopulationState();
                }

                @Override
                public void onAdded(final DataSource<LauncherCard> dataSource, final LauncherCard newItem, final int newIndex) {
                    refreshPopulationState();
                }

                @Override
                public void onRemoved(final DataSource<LauncherCard> dataSource, final LauncherCard oldItem, final int oldIndex) {
                    refreshPopulationState();
                }

                @Override
                public void onUpdated(final DataSource<LauncherCard> dataSource, final LauncherCard oldItem, final LauncherCard newItem,
                        final int oldNewIndex, final int newIndex) {
                    refreshPopulationState();
                }
            };

    /**
     * Listener which is notified when the LibrarySectionRegistry is updated, so the total
     * section count can be recomputed.
     */
    private final LibrarySectionRegistry.RegistryListener sectionRegistryListener = new LibrarySectionRegistry.RegistryListener() {

        @Override
        public void onRegistryUpdated() {
            updateSectionCount();
        }
    };

    /**
     * Content filter listeners are called on each filter change, in reverse registration order.
     */
    private final List<ContentFilterListener> contentFilterListeners = new ArrayList<>();
    private @ContentFilter String contentFilter = ALL;
    /**
     * A CopyOnWriteArraySet lets a population listener register or unregister while notification
     * is iterating, without a ConcurrentModificationException; duplicates are stored once.
     */
    private final Set<PopulationStateListener> populationStateListeners = new CopyOnWriteArraySet<>();
    /**
     * State change notifications and the preference write go through this debouncer, configured
     * with one second; the queued runnable reads currentPopulationState when it runs.
     */
    private final Debouncer populationStateSwitchDebouncer = new Debouncer(TimeUnit.SECONDS, 1);
    /**
     * Bound to the main looper, so timeout runs happen on the main thread whichever thread started
     * the timer.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posted once per state that has a positive timeout. Each run re-evaluates, and the current
     * state's getNextState decides whether its own timeout has elapsed.
     */
    private final Runnable loadingTimedOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLoggable(TAG, DEBUG)) {
                d(TAG, "Library channel loading timed out");
            }

            refreshPopulationState();
        }
    };

    /**
     * -1 means the registry's saved sections have not been counted yet, and every state check
     * treats that as not yet decidable. It is volatile because the initialization thread and
     * registry callbacks write it.
     */
    public volatile int totalSectionCount = -1;
    /**
     * Both counts are rebuilt from zero on every refreshCardCounts and cover section cards only,
     * so their sum can lag totalSectionCount while sections are still arriving.
     */
    private int populatedSectionCount;
    private int emptySectionCount;
    private final List<LauncherCard> populatedSectionCards = new ArrayList<>();
    /**
     * Guards populatedSectionCards so that getPopulatedSectionCards never copies the list halfway
     * through a rebuild.
     */
    private final ReadWriteLock readPopulatedSectionCardsLock = new ReentrantReadWriteLock();
    private final List<RefreshCardCountListener> refreshCardCountListeners = new ArrayList<>();

    private PopulationState currentPopulationState;
    /**
     * SystemClock.elapsedRealtime in milliseconds when the loading timer started. 0 means not
     * started, which both lets startLoadingTimerIfAppropriate start it and makes
     * hasLoadingTimedOut false.
     */
    private long loadingTimeoutStart = 0;
    /**
     * Account id of the last map cache state seen. A notification for the same account is not a
     * registration.
     */
    private volatile String lastAccountId;

    LibraryState(final Context context,
                 final ExecutorService initializationExecutorService,
                 final DataSource<LauncherCard> dataSource,
                 final SharedPreferences prefs,
                 final LibrarySectionRegistry librarySectionRegistry,
                 final MapCache mapCache,
                 final LibraryProducerLoadTimeMetricsHandler loadTimeMetricsHandler,
                 final LibraryRearrangeOrderManager libraryRearrangeOrderManager) {
        this.internalDataSource = CardDataSourceProvider.getDataSourceWithOverrides(dataSource);
        // Both wrappers sit on the same internal source; only the one returned by getDataSource
        // also receives this LibraryState and the rearrange order manager.
        this.externalDataSource = LibraryFilteredCardDataSource.wrap(context.getApplicationContext(), internalDataSource, this, libraryRearrangeOrderManager);
        this.fylExternalDataSource = LibraryFilteredCardDataSource.wrap(context.getApplicationContext(), internalDataSource);
        this.sharedPreferences = prefs;
        this.librarySectionRegistry = librarySectionRegistry;
        this.librarySectionRegistry.addListener(sectionRegistryListener);

        this.mapCache = mapCache;
        this.loadTimeMetricsHandler = loadTimeMetricsHandler;

        // The map cache listener is registered before the account id is read, and lastAccountId is
        // seeded with the current id, so the listener reacts only to later account changes.
        this.mapCache.registerListener(registrationChangeListener);

        // The saved id is the one persisted by resetPopulationState. Comparing against it detects
        // an account change across process restarts, including a first registration when nothing
        // is saved.
        String savedAccountId = prefs.getString(SHARED_PREF_ACCOUNT_ID_KEY, null);
        String accountId = mapCache.getAccountId();
        lastAccountId = accountId;

        if (isLoggable(TAG, INFO)) {
            i(TAG, String.format("Existing registered user? %s | Currently registered user? %s", savedAccountId != null, accountId != null));
        }

        // If the currently registered account is not the same as the one we had previously registered
        // then we want to reset our population state.
        if (accountId != null && !accountId.equals(savedAccountId)) {
            if (isLoggable(TAG, INFO)) {
                i(TAG, "Initialized to new account, resetting state");
            }
            resetPopulationState(accountId);
        }

        // Counting sections may wait on the registry, so it runs on the injected executor rather
        // than the calling thread; until it finishes, totalSectionCount stays -1 and the states
        // hold.
        initializationExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Systrace.traceBegin("LibraryState::updateSectionCount");
                try {
                    updateSectionCount();
                } finally {
                    Systrace.traceEnd();
                }
            }
        });

        // shutdown lets the already queued count task finish and then lets the executor's thread
        // end; no other task is submitted to it.
        initializationExecutorService.shutdown();
        // From here on, every data source change both re-evaluates population and reaches the load
        // time metrics handler.
        this.internalDataSource.registerListener(dataSourceListener);
        this.internalDataSource.registerListener(this.loadTimeMetricsHandler);
        if (accountId == null) {
            if (isLoggable(TAG, INFO)) {
                i(TAG, "Not registered, setting population state to EMPTY.");
            }
            // No timer is started in this case, since startLoadingTimerIfAppropriate also returns
            // early when the account id is null.
            currentPopulationState = PopulationState.EMPTY;
        } else {
            PopulationState initialPopulationState = PopulationState.LOADING_NO_CONTENT_RECEIVED;
            final String initialPopulationStateKey = initialPopulationState.name();
            // If resetPopulationState ran above, the key was removed, so this falls back to
            // LOADING_NO_CONTENT_RECEIVED; an unrecognised stored name is logged and the same
            // default is kept.
            final String savedPopulationState = prefs.getString(SHARED_PREF_POPULATION_STATE_KEY, initialPopulationStateKey);
            try {
                initialPopulationState = PopulationState.valueOf(savedPopulationState);
            } catch (IllegalArgumentException e) {
                if (isLoggable(TAG, WARN)) {
                    w(TAG, String.format("Couldn't resolve %s to a PopulationState. Defaulting to %s", savedPopulationState, initialPopulationStateKey));
                }
            }
            currentPopulationState = initialPopulationState;
            if (isLoggable(TAG, INFO)) {
                i(TAG, "Library population state initialized to " + currentPopulationState);
            }
        }
        // After a reset above, the timer has already started and loadingTimeoutStart is nonzero,
        // so this call returns without posting again; otherwise it starts the timer if the
        // restored state is a loading state.
        startLoadingTimerIfAppropriate();
    }

    /**
     * Factory method provided to get an instance of {@link LibraryState}.
     * @param context The activity context
     * @param libraryDataSource Library data source
     * @return A library state instance
     */
    public static LibraryState create(final Context context, final DataSource<LauncherCard> libraryDataSource) {
        // The executor's single background-priority thread exists only for the section count task
        // that the constructor submits and then shuts down.
        ExecutorService initializationExecutorService = SerialExecutor.Factory.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                return new PrioritizedThread(r, "InitLibraryState", Process.THREAD_PRIORITY_BACKGROUND);
            }
        });
        return new LibraryState(context,
                initializationExecutorService,
                libraryDataSource,
                LibraryStatePrefs.getSharedPreferences(context),
                LibrarySectionRegistry.getInstance(context, LauncherState.getCdaClient()),
                ((LauncherApp) context.getApplicationContext()).getMapCache(),
                new LibraryProducerLoadTimeMetricsHandler(MetricReporterProvider.getMetricReporter(context), "pablo"),
                LibraryRearrangeOrderManager.getInstance(context.getApplicationContext()));
    }

    /**
     * Gets the external channel data source
     */
    public LibraryCardDataSource getDataSource() {
        return externalDataSource;
    }

    public LibraryCardDataSource getFylLibraryDataSource() {
        return this.fylExternalDataSource;
    }

    public PopulationState getCurrentPopulationState() {
        return currentPopulationState;
    }

    public @ContentFilter String getContentFilter() {
        return contentFilter;
    }

    public LibrarySectionRegistry getLibrarySectionRegistry() {
        return librarySectionRegistry;
    }

    /**
     * Gets a copy of the populated LibrarySection cards.
     */
    public List<LauncherCard> getPopulatedSectionCards() {
        // Copying under the read lock gives callers a snapshot they can iterate while
        // refreshCardCounts rebuilds the live list under the write lock.
        readPopulatedSectionCardsLock.readLock().lock();
        List<LauncherCard> copyOfPopulatedCards = new ArrayList<>(this.populatedSectionCards);
        readPopulatedSectionCardsLock.readLock().unlock();
        return copyOfPopulatedCards;
    }

    /**
     * Sets the content filter for Library
     *
     * @param newFilter Valid values: LibraryState.ALL or LibraryState.DOWNLOADED
     * @see ContentFilter
     */
    public void setContentFilter(final @ContentFilter String newFilter) {
        // Setting the same filter again does nothing, so listeners fire only on an actual change.
        if (!contentFilter.equals(newFilter)) {
            if (isLoggable(TAG, INFO)) {
                i(TAG, String.format("Content filter changed to %s, triggering listeners", newFilter));
            }
            contentFilter = newFilter;
            // Iterating backwards by index means a listener that unregisters itself inside its
            // callback does not make the loop skip another listener.
            for (int i = contentFilterListeners.size() - 1; i >= 0; i--) {
                contentFilterListeners.get(i).onContentFilterChanged(newFilter);
            }
        }
    }

    /**
     * True when the last recount found at least one section card that has children.
     */
    public boolean hasPopulatedSection() {
        return populatedSectionCount > 0;
    }

    /**
     * Public method to get producers that have registered sections. Should not be called on the UI thread
     * @see #getLibrarySection(String, String) 
     * @throws InterruptedException If interrupted while waiting for the section registry
     * @throws TimeoutException If the section registry does not get initialized within a timeout
     */
    public Set<String> getProducers() throws InterruptedException, TimeoutException {
        return librarySectionRegistry.getProducers();
    }

    /**
     * Public method to get the LibrarySection associated to a cardId
     * Should not be called on the UI thread.
     * @see #getProducers() 
     * @throws InterruptedException If interrupted while waiting for the section registry
     * @throws TimeoutException If the section registry does not get initialized within a timeout
     */
    public LibraryParentSectionInfo getLibrarySection(final String producerId, final String cardId) throws InterruptedException, TimeoutException {
        return librarySectionRegistry.getLibrarySection(producerId, cardId);
    }

    public interface PopulationStateListener {
        void onStateChange(PopulationState populationState);
    }

    public void registerPopulationStateListener(final PopulationStateListener populationStateListener) {
        this.populationStateListeners.add(populationStateListener);
    }

    public void unregisterPopulationStateListener(final PopulationStateListener populationStateListener) {
        this.populationStateListeners.remove(populationStateListener);
    }

    public interface ContentFilterListener {
        void onContentFilterChanged(final @ContentFilter String newFilter);
    }

    public void registerContentFilterListener(final ContentFilterListener listener) {
        this.contentFilterListeners.add(listener);
    }

    public void unregisterContentFilterListener(final ContentFilterListener listener) {
        this.contentFilterListeners.remove(listener);
    }

    public void registerRefreshCardCountListener(final RefreshCardCountListener listener) {
        this.refreshCardCountListeners.add(listener);
    }

    public void unregisterRefreshCardCountListener(final RefreshCardCountListener listener) {
        this.refreshCardCountListeners.remove(listener);
    }

    /**
     * Stop any active loading timers
     */
    private void stopLoadingTimeoutTimers() {
        mainHandler.removeCallbacks(loadingTimedOutRunnable);
    }

    /**
     * Returns the filter and counters to their starting values; setContentFilter runs first so
     * filter listeners hear the switch back to ALL. It does not cancel posted timeouts, persist
     * the state or notify population listeners, and zeroing loadingTimeoutStart lets the next
     * startLoadingTimerIfAppropriate start a fresh timer.
     */
    public void reset() {
        if (isLoggable(TAG, DEBUG)) {
            d(TAG, "reset");
        }

        SectionExpandStates.clearExpandStates();
        setContentFilter(LibraryState.ALL);

        currentPopulationState = PopulationState.LOADING_NO_CONTENT_RECEIVED;
        contentFilter = LibraryState.ALL;
        populatedSectionCards.clear();
        emptySectionCount = 0;
        populatedSectionCount = 0;
        loadingTimeoutStart = 0;
    }

    /**
     * Assigns the state directly, with no listener notification, persistence or timer change,
     * unlike transitions made through refreshPopulationState.
     */
    public void setPopulationState(final PopulationState populationState) {
        this.currentPopulationState = populationState;
    }

    /**
     * Drops listeners, tears down the three data sources and unregisters from the map cache and
     * the registry. It then removes pending timeout runnables, so no posted timeout fires
     * afterwards.
     */
    public void tearDown() {
        if (isLoggable(TAG, DEBUG)) {
            d(TAG, "tearDown");
        }

        populationStateListeners.clear();
        internalDataSource.tearDown();
        externalDataSource.tearDown();
        fylExternalDataSource.tearDown();
        contentFilterListeners.clear();

        mapCache.unregisterListener(registrationChangeListener);
        librarySectionRegistry.removeListener(sectionRegistryListener);
        stopLoadingTimeoutTimers();
    }

    private Collection<LibraryParentSectionInfo> getLibrarySections() throws InterruptedException, TimeoutException {
        return librarySectionRegistry.getSavedLibrarySections();
    }

    /**
     * Reached from the initialization thread and from registry updates. On timeout the previous
     * value is kept, which is -1 the first time; on interruption the interrupt flag is restored so
     * the calling thread still sees it.
     */
    private void updateSectionCount() {
        try {
            this.totalSectionCount = getLibrarySections().size();
        } catch (InterruptedException e) {
            if (isLoggable(TAG, ERROR)) {
                e(TAG, "Interrupted while updating section card count.", e);
            }
            Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
            if (isLoggable(TAG, ERROR)) {
                e(TAG, "Timed out while updating section card count. Will get correct count once registry finishes initializing", e);
            }
        }
    }

    /**
     * Called from the constructor and from resetPopulationState. resetPopulationState zeroes
     * loadingTimeoutStart first, which is what allows a second start for a new account.
     */
    public void startLoadingTimerIfAppropriate() {
        // If the user is not yet registered (no account ID), don't start the loading timer.
        boolean isNotRegistered = mapCache.getAccountId() == null;
        boolean isLoadingTimeoutStarted = loadingTimeoutStart > 0;
        if (!currentPopulationState.isLoadingState || isLoadingTimeoutStarted || isNotRegistered) {
            // Only start the timer while in a loading state, and not more than once
            // until the loading time is reset.
            if (isLoggable(TAG, INFO)) {
                i(TAG, String.format("Not starting loading timeout timer. Population state: %s | Loading timeout started: %s | Account Id is null: %s",
                        currentPopulationState, isLoadingTimeoutStarted, isNotRegistered));
            }
            return;
        }

        if (isLoggable(TAG, INFO)) {
            i(TAG, "Starting loading timeout timer");
        }

        // Recording the start before posting means each timeout run measures elapsed time from
        // this moment, through getLoadingTime.
        loadingTimeoutStart = SystemClock.elapsedRealtime();

        // Post a timeout for every population state that defines one
        for (PopulationState state : PopulationState.values()) {
            if (state.getTimeoutMillis() > 0) {
                // The same runnable is posted once per such state. Say one state had 10000 ms and
                // another 30000 ms: it would run at 10 s and at 30 s, and at 10 s a state whose
                // own timeout is 30000 compares 10000 against 30000 and stays.
                mainHandler.postDelayed(loadingTimedOutRunnable, state.getTimeoutMillis());
                if (isLoggable(TAG, INFO)) {
                    i(TAG, String.format("Started loading timer for %s for %sms", state, state.getTimeoutMillis()));
                }
            }
        }

        // Begin metrics tracking once load timers begin.
        try {
            // Metrics failures are logged and swallowed so they cannot undo the timer setup;
            // getProducers can throw InterruptedException or TimeoutException, and this catch also
            // covers those.
            loadTimeMetricsHandler.track(internalDataSource.getItems(), librarySectionRegistry.getProducers());
        } catch (Exception exception) {
            if (isLoggable(TAG, ERROR)) {
                e(TAG, "Exception occurred while tracking producer syncs.", exception);
            }
        }

    }

    /**
     * False until the timer has started, so no state can time out before loadingTimeoutStart is
     * set.
     */
    private boolean hasLoadingTimedOut(final Long timeoutMillis) {
        return isLoadingTimeStarted() && getLoadingTime() >= timeoutMillis;
    }

    /**
     * Example: a start at 1000 with now at 4000 gives 3000. A negative start or a negative
     * difference goes to wtfOrDie and reads as 0 elapsed; a start of 0 is only logged, and the
     * result is then now itself.
     */
    private long getLoadingTime() {
        final long now = SystemClock.elapsedRealtime();
        final long loadingTime = now - loadingTimeoutStart;

        if (loadingTimeoutStart < 0 || loadingTime < 0) {
            wtfOrDie(TAG, String.format(Locale.US, "loadingTimeoutStart: %d, loadingTime: %d", loadingTimeoutStart, loadingTime));
            return 0;
        }

        if (loadingTimeoutStart == 0 && isLoggable(TAG, ERROR)) {
            e(TAG, "getLoadingTime called before loading time started");
        }

        return loadingTime;
    }

    private boolean isLoadingTimeStarted() {
        return loadingTimeoutStart > 0;
    }

    /**
     * Recounts first so getNextState sees fresh counts. When the next state has no positive
     * timeout, as EMPTY and POPULATED by default, pending timeout runs are removed; listeners hear
     * only about actual changes.
     */
    private void refreshPopulationState() {
        refreshCardCounts();
        final PopulationState nextState = currentPopulationState.getNextState(LibraryState.this);
        final boolean populationChanged = currentPopulationState != nextState;
        if (populationChanged) {
            if (nextState.getTimeoutMillis() <= 0) {
                stopLoadingTimeoutTimers();
            }
            currentPopulationState = nextState;
            handlePopulationStateChange();
        } else if (isLoggable(TAG, INFO)) {
            i(TAG, String.format(Locale.US, "Not changing population state. Current state: %s", currentPopulationState));
        }
    }

    /**
     * Only section cards are counted: one with no children counts as empty, otherwise it counts as
     * populated and is kept in populatedSectionCards. Other cards are ignored, and count listeners
     * run after the write lock is released.
     */
    private void refreshCardCounts() {
        emptySectionCount = 0;
        populatedSectionCount = 0;

        readPopulatedSectionCardsLock.writeLock().lock();
        populatedSectionCards.clear();

        for (final LauncherCard card : internalDataSource.getItems()) {
            if (LibraryCardDataSource.SectionCardUtils.isSectionCard(card)) {
                if (LibraryCardDataSource.SectionCardUtils.getSectionChildren(card).isEmpty()) {
                    ++emptySectionCount;
                } else {
                    populatedSectionCards.add(card);
                    ++populatedSectionCount;
                }
            }
        }

        readPopulatedSectionCardsLock.writeLock().unlock();

        for (final RefreshCardCountListener refreshCardCountListener : refreshCardCountListeners) {
            refreshCardCountListener.onCardCountRefresh();
        }

        if (isLoggable(TAG, INFO)) {
            i(TAG, String.format(Locale.US, "Got %d empty sections, %d populated sections, %d total sections.",
                    emptySectionCount, populatedSectionCount, totalSectionCount));
        }
    }

    /**
     * The runnable reports and persists whatever currentPopulationState holds when it runs, not
     * the state at scheduling time. It stores toString, which for these constants is the enum name
     * that valueOf reads back.
     */
    private void handlePopulationStateChange() {
        populationStateSwitchDebouncer.debounce(new Runnable() {
            @Override
            public void run() {
                if (isLoggable(TAG, INFO)) {
                    i(TAG, "Notifying listeners of library population state change to: " + currentPopulationState);
                }
                for (final PopulationStateListener listener : populationStateListeners) {
                    listener.onStateChange(currentPopulationState);
                }

                final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                sharedPreferencesEditor.putString(SHARED_PREF_POPULATION_STATE_KEY, currentPopulationState.toString());
                commitPreferenceEdit(sharedPreferencesEditor);
            }
        });
    }

    /**
     * Used for a first or changed account. It removes the persisted state and stores the account
     * id in one commit, puts the in-memory state back to LOADING_NO_CONTENT_RECEIVED, clears the
     * counts and the timer, and starts a new timer. Population listeners are not notified here.
     */
    private void resetPopulationState(String accountId) {
        final SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        if (isLoggable(TAG, INFO)) {
            i(TAG, "Removing saved population state");
        }
        // remove any stored population state value
        // since we're resetting the loading state, we
        // want Library to start loading again.
        sharedPreferencesEditor.remove(SHARED_PREF_POPULATION_STATE_KEY);

        if (isLoggable(TAG, INFO)) {
            i(TAG, "Committing new account Id");
        }
        // Store the new account Id
        sharedPreferencesEditor.putString(SHARED_PREF_ACCOUNT_ID_KEY, accountId);
        commitPreferenceEdit(sharedPreferencesEditor);

        // Update current population state to loading now
        currentPopulationState = PopulationState.LOADING_NO_CONTENT_RECEIVED;

        // Reset section counters and state.
        emptySectionCount = 0;
        populatedSectionCount = 0;
        populatedSectionCards.clear();
        loadingTimeoutStart = 0;
        stopLoadingTimeoutTimers();

        // Start the loading timer up again for this new user
        startLoadingTimerIfAppropriate();
    }

    public interface RefreshCardCountListener {
        void onCardCountRefresh();
    }

    /**
     * Population states of Library and the transitions between them.
     */
    public enum PopulationState {
        /**
         * Default loading state, used before any populated section has been received.
         */
        LOADING_NO_CONTENT_RECEIVED(true) {
            // Checks run in order. Uncounted sections keep this state; full population wins over
            // the timeout; a timeout, or a complete set of sections under the threshold, leads to
            // EMPTY; and any populated section moves on to LOADING_CONTENT_RECEIVED.
            public PopulationState getNextState(LibraryState libraryState) {
                if (libraryState.totalSectionCount == -1) {
                    // LibraryState has not counted the sections yet, so wait for it to.
                    return transitionTo(this, "cardSectionCount not initialized");
                } else if (isFullyPopulated(libraryState)) {
                    return transitionTo(POPULATED, "Channel fully populated");
                } else if (libraryState.hasLoadingTimedOut(getTimeoutMillis())) {
                    return transitionTo(EMPTY, "Loading timed out");
                } else if (isEmpty(libraryState)) {
                    return transitionTo(EMPTY, "Channel empty");
                } else if (libraryState.hasPopulatedSection()) {
                    return transitionTo(LOADING_CONTENT_RECEIVED, "Got a populated section");
                } else {
                    return transitionTo(this, "Unhandled event");
                }
            }

            @Override
            protected long getTimeoutMillis() {
                return BuildTypeBasedDebugSettings.getInstance().getLibraryLoadingNoContentReceivedTimeoutMillis();
            }
        },
        LOADING_CONTENT_RECEIVED(true) {
            // There is no -1 check here, but isFullyPopulated and isEmpty both return false while
            // sections are uncounted, and the timeout still applies. No branch leads back to
            // LOADING_NO_CONTENT_RECEIVED.
            protected PopulationState getNextState(LibraryState libraryState) {
                if (isFullyPopulated(libraryState)) {
                    return transitionTo(POPULATED, "Channel fully populated");
                } else if (libraryState.hasLoadingTimedOut(getTimeoutMillis())) {
                    return transitionTo(EMPTY,"Loading timed out");
                } else if (isEmpty(libraryState)) {
                    return transitionTo(EMPTY, "Channel empty");
                } else {
                    return transitionTo(this, "Unhandled event");
                }
            }

            @Override
            protected long getTimeoutMillis() {
                return BuildTypeBasedDebugSettings.getInstance().getLibraryLoadingContentReceivedTimeoutMillis();
            }
        },
        EMPTY(false) {
            // EMPTY has no timeout, so it leaves only when enough sections fill in, and then only
            // for POPULATED.
            public PopulationState getNextState(LibraryState libraryState) {
                if (libraryState.totalSectionCount == -1) {
                    // LibraryState has not counted the sections yet, so wait for it to.
                    return transitionTo(this, "cardSectionCount not initialized");
                } else if (isFullyPopulated(libraryState)) {
                    return transitionTo(POPULATED, "Channel fully populated");
                } else {
                    return transitionTo(this, "Unhandled event");
                }
            }
        },
        POPULATED(false) {
            // POPULATED is final for the state machine; only reset, resetPopulationState and
            // setPopulationState move away from it.
            public PopulationState getNextState(LibraryState libraryState) {
                return transitionTo(this, "Channel already populated");
            }
        };

        /**
         * Only states with this flag set let startLoadingTimerIfAppropriate start a timer.
         */
        public final boolean isLoadingState;

        PopulationState(final boolean loadingState) {
            isLoadingState = loadingState;
        }

        /**
         * Always returns newState; the comparison only chooses which log line is written.
         */
        protected PopulationState transitionTo(final PopulationState newState, final String message) {
            if (this == newState) {
                if (isLoggable(TAG, INFO)) {
                    i(TAG, String.format("%s, Not transitioning out of %s", message, this));
                }
            } else {
                if (isLoggable(TAG, INFO)) {
                    i(TAG, String.format("%s, transitioning from %s to %s", message, this, newState));
                }
            }

            return newState;
        }

        abstract protected PopulationState getNextState(LibraryState libraryState);

        /**
         * Zero means no timer is posted for the state, and refreshPopulationState stops pending
         * timeouts when entering a state whose value is at most zero.
         */
        protected long getTimeoutMillis() {
            return 0;
        }

        /**
         * True once every counted section has reported and fewer than the threshold are populated.
         * With threshold 3 and totalSectionCount 5, 3 empty plus 2 populated gives 5 >= 5 and 2 <
         * 3, so true; 1 empty plus 2 populated is false because sections are still missing.
         */
        private static boolean isEmpty(final LibraryState libraryState) {
            int populationThreshold = getPopulatedLibraryThreshold();
            if (libraryState.totalSectionCount == -1) {
                return false;
            }
            return (libraryState.emptySectionCount + libraryState.populatedSectionCount >= libraryState.totalSectionCount) && (libraryState.populatedSectionCount < populationThreshold);
        }

        /**
         * Needs the threshold, or all sections when fewer are registered. With threshold 3: total
         * 5 with 3 populated gives min(3, 5) = 3, so true; total 2 with 2 populated gives min(3,
         * 2) = 2, so true; a total of 0 is true even with nothing populated.
         */
        private static boolean isFullyPopulated(final LibraryState libraryState) {
            int populationThreshold = getPopulatedLibraryThreshold();
            if (libraryState.totalSectionCount == -1) {
                return false;
            }
            return libraryState.populatedSectionCount >= Math.min(populationThreshold, libraryState.totalSectionCount);
        }
    }

    /**
     * Shared Preferences class for the LibraryState
     */
    public static class LibraryStatePrefs {
        /**
         * The first call creates the wrapper from the given context and caches it in this static
         * field; later calls return it whatever context they pass.
         */
        public static SharedPreferences sharedPreferences;

        public static SharedPreferences getSharedPreferences(final Context context) {
            if (sharedPreferences == null) {
                sharedPreferences = new LauncherPreferenceManager.LauncherSharedPreferences(
                        context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE));
            }

            return sharedPreferences;
        }
    }

    /**
     * Returns the last persisted population state of Library without creating a LibraryState.
     * @param context Context of the caller
     *
     * @return Instance of the {@link PopulationState}
     */
    public static PopulationState getLastKnownPopulationState(final Context context) {
        // A missing key gives LOADING_NO_CONTENT_RECEIVED. Unlike the constructor, this path does
        // not catch an unrecognised stored string, so valueOf's IllegalArgumentException reaches
        // the caller.
        final String libraryPopulationStateStringValue = LibraryStatePrefs
                .getSharedPreferences(context)
                .getString(SHARED_PREF_POPULATION_STATE_KEY, PopulationState.LOADING_NO_CONTENT_RECEIVED.name());

        return PopulationState.valueOf(libraryPopulationStateStringValue);
    }
}
