/*
 * Holds the launcher's process-wide singletons behind static getters, each built lazily by a
 * nested holder class the first time its getter runs. initialize must be called first: it stores
 * the application that every holder reads while it is being built, and most getters throw through
 * checkInitialized until then. Holders call one another's getters, so the first request for one
 * object can build several others. For example, the image memory manager also pulls in the folder
 * monitor, the channel data source map and the library state. Card data sources are handed out as
 * StatefulCardDataSourceWrapper instances, which create the real source only when first refreshed
 * and can be torn down and rebuilt while keeping the listeners registered on the wrapper.
 */
package com.amazon.firelauncher;

import android.os.Process;
import android.util.ArrayMap;

import com.amazon.alexa.utils.TabletAlexaExperienceHelper;
import com.amazon.firecard.Card;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.consumer.CardConsumerClient;
import com.amazon.firecard.consumer.CardConsumerClientWrapper;
import com.amazon.firecard.consumer.ConsumerEventListener;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PrioritizedThread;
import com.amazon.firecard.utility.Wrapper;
import com.amazon.firecard.utility.account.AccountUtils;
import com.amazon.firecard.utility.account.MapAccess;
import com.amazon.firecard.utility.weblab.WeblabUtils;
import com.amazon.firelauncher.ads.AdsRefreshManager;
import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.appsgrid.DefaultAppsGridWeblabState;
import com.amazon.firelauncher.appsgrid.DemoModeMonitor;
import com.amazon.firelauncher.appsgrid.EditModeController;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firelauncher.channels.RecencyCardComparators;
import com.amazon.firelauncher.consumercontext.AdsContextProviderHolder;
import com.amazon.firelauncher.consumercontextv2.DefaultContextRepository;
import com.amazon.firelauncher.consumercontextv2.DefaultContextRepositoryHolder;
import com.amazon.firelauncher.images.LauncherSicsCache;
import com.amazon.firelauncher.images.MagazineImageMemoryManager;
import com.amazon.firelauncher.images.SicsImageLoader;
import com.amazon.firelauncher.images.imagesource.AppsGridFolderMonitor;
import com.amazon.firelauncher.itemsuppression.ItemSuppressionTracker;
import com.amazon.firelauncher.itemsuppression.SQLiteItemSuppressionTracker;
import com.amazon.firelauncher.metrics.latency.DefaultLatencyMetricsHandler;
import com.amazon.firelauncher.metrics.latency.DefaultLatencyMetricsHandlerHolder;
import com.amazon.firelauncher.metrics.viewability.ImpressionTracker;
import com.amazon.firelauncher.recency.ForYouRecencyManager;
import com.amazon.firelauncher.recency.UpNextRecencyManager;
import com.amazon.firelauncher.restrictions.MatureContentRestrictionManager;
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionManager;
import com.amazon.firelauncher.restrictions.ParentalControlsRestrictionProvider;
import com.amazon.firelauncher.tabs.ForYouTabConfig;
import com.amazon.firelauncher.tabs.TabSpec;
import com.amazon.firelauncher.tabs.TabSpecProvider;
import com.amazon.firelauncher.target.data.repository.DefaultSearchCardRepository;
import com.amazon.firelauncher.target.data.repository.DefaultSearchCardRepositoryHolder;
import com.amazon.firelauncher.target.data.repository.DefaultTargetRepository;
import com.amazon.firelauncher.target.data.repository.DefaultTargetRepositoryHolder;
import com.amazon.firelauncher.templatedatasources.BaseDataSource;
import com.amazon.firelauncher.templatedatasources.CardDataSource;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.DefaultLauncherCardFactory;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.LauncherCardFactory;
import com.amazon.firelauncher.templatedatasources.ReadableDataset;
import com.amazon.firelauncher.templatedatasources.UpNextDataSourcesManager;
import com.amazon.firelauncher.templatedatasources.UpNextRecentDataSource;
import com.amazon.firelauncher.templatedatasources.UpNextRecommendationComparator;
import com.amazon.firelauncher.templatedatasources.UpNextRecommendationDataSource;
import com.amazon.firelauncher.ui.ScreenOnOffReceiver;
import com.amazon.firelauncher.utils.Debouncer;
import com.amazon.firelauncher.utils.IgnoreAfterShutdownExecutor;
import com.amazon.firelauncher.utils.InconsistencyDiagnostics;
import com.amazon.firelauncher.view.SectionExpandStates;
import com.amazon.firelauncher.weblab.ForYouLibraryState;
import com.amazon.firelauncher.weblab.HeaderHideRevealWeblab;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class LauncherState {
    private static final String TAG = FireLog.getTag(LauncherState.class);

    /**
     * Boxed so that null means no override. Once setAlexaAppExperienceEnabledOverride has stored a
     * value, it takes precedence over the helper's answer, and the shown code offers no way to set
     * it back to null.
     */
    private static Boolean alexaAppExperienceEnabledOverride;
    /**
     * Null until initialize runs. isInitialized tests this field alone, and every holder reads it
     * during its static initialization, so no holder may load before it is set.
     */
    private static LauncherApp app;
    /**
     * Set to true at the end of ChannelDataSourcesHolder's static initializer. It reports whether
     * the channel map exists without triggering the build, which getChannelDataSources would do.
     */
    private static boolean isChannelDataSourcesCreated = false;
    /**
     * Written by the private constructor and by setLastVisitedPage. The constructor runs once,
     * when PostDrawExecutorHolder loads during initialize. A read before initialize returns 0,
     * because the field has no initializer.
     */
    private static int lastVisitedPage;
    /**
     * Volatile flag set after the target image loader map is assigned. Other threads can check for
     * the map without forcing TargetImageLoadersHolder to load.
     */
    private static volatile boolean isTargetImageLoadersInitialized = false;
    /**
     * One less than the apps channel's position; the constructor copies it into lastVisitedPage.
     * If the apps channel sat at position 2, the default page would be 1.
     */
    final static int DEFAULT_PAGE = ContentChannels.APPS.getPosition() - 1;

    // Single background worker thread for IO tasks.
    private static final ExecutorService ioWorker =
            new IgnoreAfterShutdownExecutor(Executors.newSingleThreadExecutor(
                    new ThreadFactory() {
                        // Each worker thread is a PrioritizedThread at background priority, named
                        // with the class tag followed by IOWorker.
                        @Override
                        public Thread newThread(final Runnable r) {
                            return new PrioritizedThread(r,
                                    TAG + "IOWorker", Process.THREAD_PRIORITY_BACKGROUND);
                        }
                    }));

    /**
     * Callback handed to the recency managers and up-next sources so they can obtain a data source
     * for any target id. The comparator and limitSize are passed through to
     * CardDataSourceProvider. Every implementation in this class returns a
     * StatefulCardDataSourceWrapper, so nothing is created until the returned source is refreshed.
     */
    public interface DataSourceAccess {
        DataSource<LauncherCard> getDataSource(String targetId, Comparator<LauncherCard> comparator, int limitSize);
    }

    /**
     * Builds the library state over a lazy wrapper for the LIBRARY channel.
     * ChannelDataSourcesHolder takes its LIBRARY map entry from this state's getDataSource rather
     * than building a second wrapper.
     */
    private static LibraryState initLibraryState() {
        final ContentChannel channel = ContentChannels.LIBRARY;
        final DataSource<LauncherCard> dataSource = new StatefulCardDataSourceWrapper(channel);
        return LibraryState.create(app.getApplicationContext(),
                dataSource
        );
    }

    /**
     * Like the other holder-backed getters, this checks initialization first and then reads the
     * holder's static field. That read makes the JVM build the controller on the first call only,
     * and because class initialization is serialized, concurrent first callers share one instance.
     */
    public static EditModeController getEditModeController() {
        checkInitialized();
        return EditModeControllerHolder.editModeController;
    }

    public static HeaderHideRevealWeblab getHeaderHideRevealState() {
        checkInitialized();
        return HeaderHideRevealStateHolder.headerHideRevealState;
    }

    public static DefaultAppsGridWeblabState getDefaultAppsGridWeblabState() {
        checkInitialized();
        return DefaultAppsGridWeblabStateHolder.defaultAppsGridWeblabState;
    }

    /**
     * Delegates to the holder in the consumercontextv2 package, passing the application on every
     * call.
     */
    public static DefaultContextRepository getDefaultContextRepository() {
        checkInitialized();
        return DefaultContextRepositoryHolder.getDefaultContextRepository(app);
    }

    public static ScreenOnOffReceiver getScreenOnOffReceiver() {
        checkInitialized();
        return ScreenOnOffReceiverHolder.screenOnOffReceiver;
    }

    /**
     * The arguments are evaluated on every call, so the first call here also builds the channel
     * data source map and the library state before the repository holder receives them.
     */
    public static DefaultTargetRepository getDefaultTargetRepository() {
        checkInitialized();

        return DefaultTargetRepositoryHolder.getDefaultTargetRepository(app.getApplicationContext(),
                app.getNetworkState(),
                MetricReporterProvider.getMetricReporter(app.getApplicationContext()),
                getChannelDataSources());
    }

    public static DefaultSearchCardRepository getDefaultSearchCardRepository() {
        checkInitialized();

        return DefaultSearchCardRepositoryHolder.getDefaultRepository(app.getApplicationContext());
    }

    public static DefaultLatencyMetricsHandler getDefaultLatencyMetricsHandler() {
        checkInitialized();
        return DefaultLatencyMetricsHandlerHolder.getDefaultLatencyMetricsHandler(app.getApplicationContext());
    }

    /**
     * @return a MapAccess object tied to the current application
     */
    public static MapAccess getMapAccess() {
        return AccountUtils.getMapAccess(app.getApplicationContext());
    }

    /**
     * Stores the application and creates the post-draw executor.
     * @param app the launcher application
     */
    public static void initialize(final LauncherApp app) {
        // Order matters: app must be set before getPostDrawExecutor runs, because its
        // checkInitialized would otherwise throw and its holder passes app to the executor.
        // Loading PostDrawExecutorHolder also runs the private constructor, which resets
        // lastVisitedPage to DEFAULT_PAGE. A second call to initialize replaces app but does not
        // rebuild the executor or any other holder that has already loaded.
        LauncherState.app = app;
        LauncherState.getPostDrawExecutor();
    }

    /**
     * Returns the BatchSuppressingConsumerClient that wraps the batching client, so listeners
     * added through it see each add or delete as a complete batch. The channel sources and both
     * up-next sources read from this client.
     */
    public static CardConsumerClient getCdaClient() {
        checkInitialized();
        return CdaClientHolder.CDA_CLIENT;
    }

    /**
     * Returns the client built with createClient(app, true), which CDA_CLIENT wraps. The up-next
     * manager's data source access reads from this one directly, so its listeners get batch ids
     * unchanged.
     */
    public static CardConsumerClient getBatchingCdaClient() {
        checkInitialized();
        return CdaClientHolder.BATCHING_CDA_CLIENT;
    }

    public static LauncherCardFactory getLauncherCardFactory() {
        checkInitialized();
        return LauncherCardFactoryHolder.LAUNCHER_CARD_FACTORY;
    }

    public static MagazineImageMemoryManager getImageMemoryManager() {
        checkInitialized();
        return MagazineImageMemoryManagerHolder.imageMemoryManager;
    }

    public static AppsGridFolderMonitor getAppsGridFolderMonitor() {
        checkInitialized();
        return AppsGridFolderMonitorHolder.APPS_GRID_FOLDER_MONITER;
    }

    /**
     * Keyed by channel target id; ChannelDataSourcesHolder shows how the LIBRARY entry is sourced
     * differently from the others.
     */
    public static Map<String,DataSource<LauncherCard>> getChannelDataSources() {
        checkInitialized();
        return ChannelDataSourcesHolder.channelDataSources;
    }

    public static boolean isChannelDataSourcesCreated() {
        return isChannelDataSourcesCreated;
    }

    /**
     * Both recency managers live in RecencyManagerHolder, so the first call to either getter
     * creates both of them.
     */
    public static ForYouRecencyManager getForYouRecencyManager() {
        checkInitialized();
        return RecencyManagerHolder.forYouRecencyManager;
    }

    public static UpNextRecencyManager getUpNextRecencyManager() {
        checkInitialized();
        return RecencyManagerHolder.upNextRecencyManager;
    }

    public static UpNextRecentDataSource getUpNextRecentDataSource() {
        checkInitialized();
        return UpNextRecentDataSourceHolder.upNextRecentDataSource;
    }

    public static UpNextRecommendationDataSource getUpNextRecommendationDataSource() {
        checkInitialized();
        return UpNextRecommendationDataHolder.upNextRecommendationDataSource;
    }

    public static UpNextDataSourcesManager getUpNextDataSourcesManager() {
        checkInitialized();
        return UpNextDataSourcesManagerHolder.upNextDataSourcesManager;
    }

    /**
     * Keyed by target id for both CDA channels and tab specs. The first call also builds the tab
     * spec provider, because the holder asks it for its tab specs.
     */
    public static Map<String,SicsImageLoader> getTargetImageLoaders() {
        checkInitialized();
        return TargetImageLoadersHolder.targetImageLoaders;
    }

    public static boolean isTargetImageLoaderInitialized() {
        return isTargetImageLoadersInitialized;
    }

    /**
     * Overrides whether the Alexa app experience is enabled, bypassing the default flag logic
     * of {@link TabletAlexaExperienceHelper}.
     * @param enabled true if Alexa app experience should be enabled, false otherwise
     */
    public static void setAlexaAppExperienceEnabledOverride(final boolean enabled) {
        LauncherState.alexaAppExperienceEnabledOverride = enabled;
    }

    /**
     * @return true if Alexa app experience pages/functionality should be displayed on the tablet, false otherwise
     */
    public static boolean isAlexaAppExperienceEnabled() {
        // The override is consulted before checkInitialized, so once set this answers even before
        // initialize has run. Without an override, the helper is asked again on every call.
        if (LauncherState.alexaAppExperienceEnabledOverride != null) {
            return LauncherState.alexaAppExperienceEnabledOverride;
        }
        checkInitialized();
        return TabletAlexaExperienceHelper.isAlexaAppExperienceEnabled(app);
    }

    public static TabSpecProvider getTabSpecProvider() {
        checkInitialized();
        return TabSpecProviderHolder.tabSpecProvider;
    }

    public static LibraryState getLibraryState() {
        checkInitialized();
        return LibraryStateHolder.libraryState;
    }

    public static LauncherPerfMetricReporter getLauncherPerfMetricReporter() {
        checkInitialized();
        return LauncherPerfMetricReporter.getInstance(app);
    }

    /**
     * Does nothing before initialize. Afterwards it reads LibraryStateHolder, so if the library
     * state was never requested it is created here and then immediately reset.
     */
    public static void reloadLibraryState() {
        if (isInitialized()) {
            LibraryStateHolder.libraryState.reset();
        }
    }

    public static PostDrawExecutor getPostDrawExecutor() {
        checkInitialized();
        return PostDrawExecutorHolder.postDrawExecutor;
    }

    public static AdsRefreshManager getAdsRefreshManager() {
        checkInitialized();
        return AdsRefreshManagerHolder.adsRefreshManager;
    }

    public static ItemSuppressionTracker getItemSuppressionTracker() {
        checkInitialized();
        return ItemSuppressionTrackerHolder.itemSuppressionTracker;
    }

    /**
     * @return a {@link MatureContentRestrictionManager} object tied to the current application.
     */
    public static MatureContentRestrictionManager getMatureContentRestrictionManager() {
        checkInitialized();
        return MatureContentRestrictionManagerHolder.matureContentRestrictionManager;
    }

    /**
     * @return a {@link AdsContextProviderHolder} object tied to the current application.
     */
    public static AdsContextProviderHolder getAdsContextProviderHolder() {
        checkInitialized();
        return AdsContextProviderHolder.getInstance(app);
    }

    /**
     * @return an {@link ImpressionTracker} object tied to the current application.
     */
    public static ImpressionTracker getImpressionTracker() {
        checkInitialized();
        return ImpressionTrackerHolder.impressionTracker;
    }

    /**
     * Not held by a holder here; ForYouLibraryState's companion is asked on each call.
     */
    public static ForYouLibraryState getForYouLibraryState() {
        checkInitialized();
        return ForYouLibraryState.Companion.getInstance(app);
    }

    /**
     * Reflects only whether app is non-null; the holders already loaded are not consulted.
     */
    public static boolean isInitialized() {
        return app != null;
    }

    /**
     * Guard used by most getters. Throwing here keeps a holder from loading with a null app, which
     * matters because a class whose static initializer has failed cannot be initialized again and
     * later accesses fail with NoClassDefFoundError.
     */
    private static void checkInitialized() {
        if (!isInitialized()) {
            throw new RuntimeException("LauncherState must be initialized before use");
        }
    }

    /**
     * Instantiated only by PostDrawExecutorHolder. Beyond being passed to PostDrawExecutor, its
     * one effect is resetting lastVisitedPage.
     */
    private LauncherState() {
        lastVisitedPage = DEFAULT_PAGE;
    }

    /**
     * Lazily created card data source. Until refreshItems runs, reads behave as empty (count 0,
     * null items, an empty list), writes are ignored, and filters are only remembered. Listeners
     * registered on the wrapper survive tearDown, because events from whichever inner source
     * currently exists are re-sent through forwardingListener as the wrapper's own notifications.
     */
    private static final class StatefulCardDataSourceWrapper extends BaseDataSource<LauncherCard> implements Wrapper<DataSource> {
        /**
         * Re-emits each of the four inner events through BaseDataSource's notify methods, dropping
         * the inner source argument and keeping items and indices as received.
         */
        private final DataSource.DataSourceListener<LauncherCard> forwardingListener = new DataSource.DataSourceListener<LauncherCard>() {
            @Override
            public void onReloaded(final DataSource<LauncherCard> ds, final List<LauncherCard> oldItems, final List<LauncherCard> newItems) {
                notifyOnReloaded(oldItems, newItems);
            }

            @Override
            public void onAdded(final DataSource<LauncherCard> ds, final LauncherCard newItem, final int newIndex) {
                notifyOnAdded(newItem, newIndex);
            }

            @Override
            public void onRemoved(final DataSource<LauncherCard> ds, final LauncherCard oldItem, final int oldIndex) {
                notifyOnRemoved(oldItem, oldIndex);
            }

            @Override
            public void onUpdated(final DataSource<LauncherCard> ds, final LauncherCard oldItem, final LauncherCard newItem, final int oldIndex, final int newIndex) {
                notifyOnUpdated(oldItem, newItem, oldIndex, newIndex);
            }
        };
        /**
         * Prefixed with DataSource: and used only in the failure message thrown by refreshItems.
         */
        private final String key;
        /**
         * Called on the first refreshItems and again on the first refreshItems after each
         * tearDown, so it must build a new source each time.
         */
        private final Callable<DataSource<LauncherCard>> dataSourceCreator;
        /**
         * Null before the first refresh and after tearDown; every delegate method checks it before
         * forwarding.
         */
        private DataSource<LauncherCard> source;
        /**
         * Last filters passed to setFilters, kept so they can be applied to a source created
         * later. getFilters returns this copy only while no source exists.
         */
        private Set<Filterable.Filter<LauncherCard>> filters = null;

        StatefulCardDataSourceWrapper(final String key, final Callable<DataSource<LauncherCard>> dataSourceCreator) {
            this.key = "DataSource:" + key;
            this.dataSourceCreator = dataSourceCreator;
        }

        /**
         * Builds a whole-channel source with the suppressing CDA client and the shared card
         * factory. Both are looked up when the source is created, not when the wrapper is
         * constructed.
         */
        StatefulCardDataSourceWrapper(final ContentChannel ch) {
            this(ch.getTargetId(), new Callable<DataSource<LauncherCard>>() {
                @Override
                public DataSource<LauncherCard> call() {
                    return CardDataSourceProvider.getDataSource(ch, getCdaClient(), getLauncherCardFactory(), app.getApplicationContext());
                }
            });
        }

        /**
         * Same idea for a target id with a comparator and limitSize; the recency managers and the
         * up-next recent source use this constructor.
         */
        StatefulCardDataSourceWrapper(final String targetId, final Comparator<LauncherCard> comparator, final int limitSize) {
            this(targetId, new Callable<DataSource<LauncherCard>>() {
                @Override
                public DataSource<LauncherCard> call() {
                    return CardDataSourceProvider.getDataSource(targetId, comparator, limitSize, getCdaClient(), getLauncherCardFactory(), app.getApplicationContext());
                }
            });
        }

        @Override
        public DataSource unwrap() {
            return source;
        }

        /**
         * False both before creation and while the created source still reports itself
         * uninitialized.
         */
        @Override
        public boolean isInitialized() {
            return source != null && source.isInitialized();
        }

        @Override
        public Set<Filterable.Filter<LauncherCard>> getFilters() {
            return source == null ? filters : source.getFilters();
        }

        /**
         * Without a source, returns true because the filters are only deferred; with a source,
         * returns that source's result. The stored copy is updated either way, so a source rebuilt
         * after tearDown gets the latest filters.
         */
        @Override
        public boolean setFilters(final Set<Filterable.Filter<LauncherCard>> filters) {
            this.filters = filters;
            return source == null || source.setFilters(filters);
        }

        @Override
        public void refreshItems() {
            // Creation happens only here. If the creator throws, source stays null and the next
            // refreshItems tries again.
            if (source == null) {
                try {
                    source = dataSourceCreator.call();
                } catch (final Exception e) {
                    throw new RuntimeException(String.format("Unable to create datasource for %s",
                            key), e);
                }
                // Diagnostics only: logs which CardDataSource sits under this wrapper. Any
                // exception from unwrapping or logging is swallowed so it cannot block the
                // listener registration below.
                try {
                    final CardDataSource cardSource = Wrapper.Unwrapper.unwrap(CardDataSource.class, source);
                    if (cardSource != null) {
                        InconsistencyDiagnostics.log(this, cardSource,
                                "wraps " + InconsistencyDiagnostics.identity(cardSource));
                    }
                } catch (Exception ignore) {
                }
                // The listener is attached before the filters and the first refresh, so
                // notifications they trigger reach the wrapper's listeners.
                source.registerListener(forwardingListener);
                source.setFilters(filters);
            }
            // Runs on every call, including the first call right after creation.
            source.refreshItems();
        }

        @Override
        public void tearDown() {
            // Unregisters before tearDown so the discarded source can no longer forward events. It
            // then drops the source; the filters field is kept for the next one.
            if (source != null) {
                source.unregisterListener(forwardingListener);
                source.tearDown();
                source = null;
            }
        }

        /**
         * Reports empty while no source exists.
         */
        @Override
        public boolean peekEmpty() {
            return source == null || source.peekEmpty();
        }

        @Override
        public int getCount() {
            return source == null ? 0 : source.getCount();
        }

        @Override
        public int peekCount() {
            return source != null ? source.peekCount() : 0;
        }

        /**
         * Returns null for any position while no source exists. Once a source exists, bounds
         * errors come from that source.
         */
        @Override
        public LauncherCard getItem(final int position) throws IndexOutOfBoundsException {
            return source == null ? null : source.getItem(position);
        }

        @Override
        public List<LauncherCard> getItems() {
            return source == null ? Collections.<LauncherCard>emptyList() : source.getItems();
        }

        /**
         * Ignored before the first refresh, because there is no source to add to.
         */
        @Override
        public void addItem(final LauncherCard item) {
            if (source != null) {
                source.addItem(item);
            }
        }

        @Override
        public LauncherCard setItem(final int position, final LauncherCard item) throws IndexOutOfBoundsException {
            return source == null ? null : source.setItem(position, item);
        }

        @Override
        public LauncherCard removeItem(final int position) throws IndexOutOfBoundsException {
            return source == null ? null : source.removeItem(position);
        }
    }

    /**
     * The holder classes rely on the JVM running a class's static initializers on first use of
     * that class. Each object is therefore created on its first getter call and never again.
     */
    private static class AdsRefreshManagerHolder {
        private static AdsRefreshManager adsRefreshManager = AdsRefreshManager.create(app);
    }

    private static class ChannelDataSourcesHolder {
        private static Map<String,DataSource<LauncherCard>> channelDataSources;
        static {
            // Launcher.clearLoadState runs once, just before the map is first built.
            final Set<ContentChannel> channels = ContentChannels.cdaPages();
            Launcher.clearLoadState();
            // Sized to the channel count, with one entry per channel target id.
            final Map<String,DataSource<LauncherCard>> dataSourceMap = new ArrayMap<>(channels.size());
            for (final ContentChannel ch : channels) {
                // The LIBRARY entry comes from the library state instead of a new wrapper. This
                // also loads LibraryStateHolder if nothing has yet.
                if ("LIBRARY".equals(ch.getTargetId())) {
                    dataSourceMap.put(ch.getTargetId(), getLibraryState().getDataSource());
                } else {
                    dataSourceMap.put(ch.getTargetId(), new StatefulCardDataSourceWrapper(ch));
                }
            }
            // The flag is set only after the map has been assigned to the field.
            channelDataSources = dataSourceMap;
            isChannelDataSourcesCreated = true;
        }
    }

    private static class MagazineImageMemoryManagerHolder {
        private static MagazineImageMemoryManager imageMemoryManager;
        static {
            // Building this holder pulls in the folder monitor and channel map holders through
            // their getters. The same apps grid and section states go to both the image source
            // configs and the manager.
            final AppsGrid.State appsGridState = AppsGrid.State.getInstance();
            final SectionExpandStates sectionExpandStates = SectionExpandStates.getInstance();
            final AppsGridFolderMonitor appsGridFolderMonitor = getAppsGridFolderMonitor();
            final ChannelImageSourceConfigs imageSourceConfigs = new ChannelImageSourceConfigs(
                    app,
                    LauncherState.getChannelDataSources(),
                    appsGridState,
                    appsGridFolderMonitor,
                    app.getDefaultImageLocator(),
                    sectionExpandStates
            );
            imageMemoryManager = new MagazineImageMemoryManager(
                    app,
                    LauncherSicsCache.getInstance(app),
                    imageSourceConfigs.get(),
                    appsGridState,
                    appsGridFolderMonitor,
                    sectionExpandStates
            );
        }
    }

    private static class AppsGridFolderMonitorHolder {
        private static final AppsGridFolderMonitor APPS_GRID_FOLDER_MONITER = new AppsGridFolderMonitor(AppsGrid.State.getInstance());
    }

    private static class CdaClientHolder {
        /**
         * Static fields initialize in textual order, so BATCHING_CDA_CLIENT must stay above
         * CDA_CLIENT; swapping them would wrap null.
         */
        private static final CardConsumerClient BATCHING_CDA_CLIENT = CardConsumerClient.createClient(app, true);
        private static final CardConsumerClient CDA_CLIENT = new BatchSuppressingConsumerClient(BATCHING_CDA_CLIENT);
    }

    /**
     * Replaces every listener with a BatchSuppressingListener on both add and remove; the
     * remaining client calls are left to CardConsumerClientWrapper.
     */
    private static class BatchSuppressingConsumerClient extends CardConsumerClientWrapper {
        public BatchSuppressingConsumerClient(final CardConsumerClient cardConsumerClient) {
            super(cardConsumerClient);
        }

        @Override
        public void addEventListener(final String targetId, final ConsumerEventListener listener) throws CardValidationException {
            super.addEventListener(targetId, new BatchSuppressingListener(listener));
        }

        @Override
        public void removeEventListener(final String targetId, final ConsumerEventListener listener) throws CardValidationException {
            // Builds a new wrapper for removal. It matches the one registered earlier only because
            // ConsumerEventListenerWrapper's equals and hashCode defer to the wrapped listener.
            super.removeEventListener(targetId, new BatchSuppressingListener(listener));
        }

        private static class BatchSuppressingListener extends ConsumerEventListenerWrapper {

            public BatchSuppressingListener(final ConsumerEventListener base) {
                super(base);
            }

            // Drops the batch id and marks every event as ending its batch

            @Override
            public void onAdded(final List<Card> addedCards, final Long batchId, final boolean endsBatch) {
                super.onAdded(addedCards, null, true);
            }

            /**
             * onRefreshed is not overridden here, so it reaches the base listener unchanged
             * through ConsumerEventListenerWrapper.
             */
            @Override
            public void onDeleted(final String producerId, final List<String> cardIds, final Long batchId, final boolean endsBatch) {
                super.onDeleted(producerId, cardIds, null, true);
            }
        }

        /**
         * Passes all three callbacks straight to base and takes its identity from base.
         */
        private static class ConsumerEventListenerWrapper extends ConsumerEventListener {
            private final ConsumerEventListener base;

            public ConsumerEventListenerWrapper(final ConsumerEventListener base) {
                this.base = base;
            }

            @Override
            public void onAdded(final List<Card> addedCards, final Long batchId, final boolean endsBatch) {
                base.onAdded(addedCards, batchId, endsBatch);
            }

            @Override
            public void onDeleted(final String producerId, final List<String> cardIds, final Long batchId, final boolean endsBatch) {
                base.onDeleted(producerId, cardIds, batchId, endsBatch);
            }

            @Override
            public void onRefreshed() {
                base.onRefreshed();
            }

            @Override
            public int hashCode() {
                return base.hashCode();
            }

            @Override
            public boolean equals(final Object obj) {
                // Two wrappers are equal when their base listeners are equal. A wrapper never
                // equals a bare listener, so removal has to pass a wrapper as well.
                return obj instanceof ConsumerEventListenerWrapper && base.equals(((ConsumerEventListenerWrapper)obj).base);
            }
        }
    }

    /**
     * One factory shared by the channel sources and both up-next sources, built from the app's
     * template overrides and a metric reporter.
     */
    private static class LauncherCardFactoryHolder {
        private static final LauncherCardFactory LAUNCHER_CARD_FACTORY =
                new DefaultLauncherCardFactory(app.getTemplateOverrides(),
                        MetricReporterProvider.getMetricReporter(app.getApplicationContext()),
                        app.getApplicationContext());
    }

    private static class UpNextDataSourcesManagerHolder {
        private static UpNextDataSourcesManager upNextDataSourcesManager;

        static {
            // Unlike the other accesses, this one reads from the batching client. It builds each
            // source's card factory through UpNextDataSourcesManager.getCardFactory, passing this
            // access back in so that factory can request further sources.
            final DataSourceAccess dataSourceAccess = new DataSourceAccess() {
                @Override
                public DataSource<LauncherCard> getDataSource(final String targetId, final Comparator<LauncherCard> comparator, final int limitSize) {
                    // Looked up on each getDataSource call, while creation of the source itself
                    // still waits for its first refresh.
                    final MetricReporter metricReporter = MetricReporterProvider.getMetricReporter(app.getApplicationContext());
                    final DataSourceAccess dataSourceAccess = this;
                    return new StatefulCardDataSourceWrapper(targetId, new Callable<DataSource<LauncherCard>>() {
                        @Override
                        public DataSource<LauncherCard> call() {
                            return CardDataSourceProvider.getDataSource(targetId, comparator, limitSize,
                                    getBatchingCdaClient(), UpNextDataSourcesManager.getCardFactory(targetId, dataSourceAccess, metricReporter),
                                    app.getApplicationContext());
                        }
                    });
                }
            };
            upNextDataSourcesManager = new UpNextDataSourcesManager(app.getApplicationContext(), dataSourceAccess);
        }
    }

    private static class UpNextRecentDataSourceHolder {
        /**
         * Fed the DELIVERIES source from the channel map, so this holder also builds that map. If
         * no CDA channel has that target id, the map returns null here. Sources it requests come
         * from the three-argument wrapper constructor.
         */
        private static UpNextRecentDataSource upNextRecentDataSource = UpNextRecentDataSource.create(
                getCdaClient(), getLauncherCardFactory(), "UP_NEXT_RECENT",
                RecencyCardComparators.LAUNCHER_CARD_COMPARATOR,
                getChannelDataSources().get("DELIVERIES"),
                new LauncherState.DataSourceAccess() {
                    @Override
                    public DataSource<LauncherCard> getDataSource(final String targetId, final Comparator<LauncherCard> comparator, final int limitSize) {
                        return new StatefulCardDataSourceWrapper(targetId, comparator, limitSize);
                    }
                },
                app.getApplicationContext(),
                20);
    }

    private static class UpNextRecommendationDataHolder {
        /**
         * Built like the recent source, but with UP_NEXT_REC, the recommendation comparator, 50 in
         * place of 20, and no DataSourceAccess.
         */
        private static UpNextRecommendationDataSource upNextRecommendationDataSource =
                UpNextRecommendationDataSource.create(getCdaClient(), getLauncherCardFactory(),
                        "UP_NEXT_REC", new UpNextRecommendationComparator(),
                        getChannelDataSources().get("DELIVERIES"),
                        app.getApplicationContext(), 50);
    }

    /**
     * Both managers are built together in one static block. Each gets its own one-second
     * Debouncer, the restorable shared preferences and an access that returns lazy wrappers.
     */
    private static class RecencyManagerHolder {
        private static ForYouRecencyManager forYouRecencyManager;
        private static UpNextRecencyManager upNextRecencyManager;

        static {
            forYouRecencyManager =  ForYouRecencyManager.create(
                    app,
                    LauncherPreferenceManager.getRestorableSharedPreferences(app),
                    new DataSourceAccess() {
                        @Override
                        public DataSource<LauncherCard> getDataSource(final String targetId, final Comparator<LauncherCard> comparator, final int limitSize) {
                            return new StatefulCardDataSourceWrapper(targetId, comparator, limitSize);
                        }
                    },
                    DemoModeMonitor.create(app.getApplicationContext()),
                    MetricReporterProvider.getMetricReporter(app.getApplicationContext()),
                    new Debouncer(TimeUnit.SECONDS, 1L)
            );
            upNextRecencyManager = UpNextRecencyManager.create(
                    app,
                    LauncherPreferenceManager.getRestorableSharedPreferences(app),
                    MetricReporterProvider.getMetricReporter(app.getApplicationContext()),
                    new Debouncer(TimeUnit.SECONDS, 1L),
                    new DataSourceAccess() {
                        @Override
                        public DataSource<LauncherCard> getDataSource(final String targetId, final Comparator<LauncherCard> comparator, final int limitSize) {
                            return new StatefulCardDataSourceWrapper(targetId, comparator, limitSize);
                        }
                    }
            );
        }
    }

    private static class TargetImageLoadersHolder {
        private static Map<String, SicsImageLoader> targetImageLoaders = null;

        static {
            // Creates one image loader per CDA channel and one per tab spec. All of them share the
            // SICS cache and the default image locator, but each gets its own error placeholder
            // color.
            final LauncherSicsCache launcherSicsCache = LauncherSicsCache.getInstance(app);
            final Set<ContentChannel> channels = ContentChannels.cdaPages();
            final List<TabSpec> tabSpecs = getTabSpecProvider().getTabSpecs();
            // Capacity is the sum of both counts; for example, 5 channels and 3 tabs give 8.
            final Map<String, SicsImageLoader> imageLoaderMap =
                    new HashMap<>(channels.size() + tabSpecs.size());
            for (final ContentChannel ch : channels) {
                final SicsImageLoader loader = new SicsImageLoader(launcherSicsCache,
                        ch.getErrorPlaceholderColor(app),
                        app,
                        app.getDefaultImageLocator()
                );
                imageLoaderMap.put(ch.getTargetId(), loader);
            }
            // Tab entries go in after channel entries, so a tab whose content target id equals a
            // channel's target id replaces that channel's loader.
            for (final TabSpec spec : tabSpecs) {
                final SicsImageLoader loader = new SicsImageLoader(launcherSicsCache,
                        spec.getContentDisplayProperties().getErrorPlaceholderColor(app),
                        app,
                        app.getDefaultImageLocator()
                );
                imageLoaderMap.put(spec.getTargetInfo().getTabContentTargetId(), loader);
            }
            targetImageLoaders = imageLoaderMap;
            // The flag is set last, after the map has been assigned to the field.
            isTargetImageLoadersInitialized = true;
        }
    }

    private static class TabSpecProviderHolder {
        private static TabSpecProvider tabSpecProvider = new TabSpecProvider(new ForYouTabConfig());
    }
    /**
     * Loaded by getLibraryState, reloadLibraryState or the channel map holder, whichever runs
     * first.
     */
    private static class LibraryStateHolder {
        private static LibraryState libraryState = initLibraryState();
    }

    private static class PostDrawExecutorHolder {

        /**
         * Loaded by initialize. It constructs the only LauncherState instance, whose constructor
         * resets lastVisitedPage.
         */
        private static PostDrawExecutor postDrawExecutor = new PostDrawExecutor(app, new LauncherState());
    }

    private static class MatureContentRestrictionManagerHolder {

        /**
         * Combines a parental controls restriction provider with the restorable preferences, a
         * user manager and the app.
         */
        private static MatureContentRestrictionManager matureContentRestrictionManager =
                MatureContentRestrictionManager.create(
                        new ParentalControlsRestrictionProvider(ParentalControlsRestrictionManager.getInstance()),
                        LauncherPreferenceManager.getRestorableSharedPreferences(app),
                        new MatureContentRestrictionManager.UserManager(app.getApplicationContext()),
                        app
                );
    }
    private static class ItemSuppressionTrackerHolder {
        private static ItemSuppressionTracker itemSuppressionTracker =
                SQLiteItemSuppressionTracker.create(app);
    }

    private static class ImpressionTrackerHolder {

        private static ImpressionTracker impressionTracker =
                ImpressionTracker.create(app);
    }


    private static class HeaderHideRevealStateHolder {
        /**
         * Gets its weblab controller from the app, whereas the apps grid weblab state below
         * obtains one through WeblabUtils.
         */
        private static HeaderHideRevealWeblab headerHideRevealState = HeaderHideRevealWeblab.getInstance(app.getWeblabController());
    }

    private static class EditModeControllerHolder {
        private static EditModeController editModeController = new EditModeController();
    }

    private static class ScreenOnOffReceiverHolder {
        private static ScreenOnOffReceiver screenOnOffReceiver = new ScreenOnOffReceiver(app.getApplicationContext());
    }

    private static class DefaultAppsGridWeblabStateHolder {
        private static DefaultAppsGridWeblabState defaultAppsGridWeblabState =
                DefaultAppsGridWeblabState.getInstance(app, WeblabUtils.getWeblabController(app.getApplicationContext()));
    }

    /**
     * Package-private. It stores any value without a range check, and getLastVisitedPage returns
     * it as is.
     */
    static void setLastVisitedPage(final int page) {
        lastVisitedPage = page;
    }

    public static int getLastVisitedPage() {
        return lastVisitedPage;
    }
}
