package com.amazon.firelauncher.appsgrid.manager;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.amazon.firecard.template.ActivityCountBadge;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.icon.PmIconDrawable;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.AppIconUtils;
import com.amazon.firelauncher.appsgrid.ChangedPmPackages;
import com.amazon.firelauncher.appsgrid.CollectionUtils;
import com.amazon.firelauncher.appsgrid.DefaultAppsGridWeblabState;
import com.amazon.firelauncher.appsgrid.SystemAppOrder;
import com.amazon.firelauncher.appsgrid.UninstallHelper;
import com.amazon.firelauncher.appsgrid.cms.ArchiveAppIntent;
import com.amazon.firelauncher.appsgrid.db.AppDao;
import com.amazon.firelauncher.appsgrid.db.ShortcutDao;
import com.amazon.firelauncher.appsgrid.db.orm.DbOpenHelper;
import com.amazon.firelauncher.appsgrid.db.orm.Optional;
import com.amazon.firelauncher.appsgrid.metrics.AppsGridMetricsManager;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.App.AppId;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.Folder.FolderId;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo;
import com.amazon.firelauncher.appsgrid.ui.ShortcutBadgeGenerator;
import com.amazon.firelauncher.appsgrid.ui.ShortcutImageGenerator;
import com.amazon.firelauncher.appsgrid.ui.ThumbnailGenerator;
import com.amazon.firelauncher.cardproducer.utils.broadcast.ColdStartBroadcastSender;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.metrics.DelayedMetric;
import com.amazon.firelauncher.metrics.drawn.DelayedMetricCallbackQueue;
import com.amazon.firelauncher.services.AppSuppressionSettingsCache;
import com.amazon.firelauncher.services.CorPfmSettingsCache;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.utils.ThreadGuard;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.sics.SicsDrawableFactory;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Gets and manages the application data provided by PackageManager.
 */
public class AppManager implements ActivityBadgeCountProvider {
    private static final String TAG = FireLog.getTag(AppManager.class);
    public static final long FULLY_DRAWN_CALLBACK_TIMEOUT_MILLISECONDS = 5000L;

    public static final String WAS_GRID_MODIFIED = "WAS_APPSGRID_MODIFIED";
    public static final String APP_ICON_SIZE = "APP_ICON_SIZE";

    /**
     * Used when no cache is set: get always returns null and put stores nothing.
     */
    private static final DrawableCache NULL_DRAWABLE_CACHE = new DrawableCache() {
        @Override
        public Drawable get(final String id) {
            return null;
        }

        @Override
        public void put(final String id, final long timestamp, final Drawable drawable) {
        }
    };

    // This bit of code gives us one Canvas per thread with no need to share. This is ideal for
    // running tasks on an ExecutorService
    private static final ThreadLocal<Canvas> iconCanvas = new ThreadLocal<Canvas>() {
        @Override
        protected Canvas initialValue() {
            return new Canvas();
        }
    };

    /**
     * Callback invoked when a synchronization of apps and shortcuts completes.
     */
    private interface SyncAppsResult {
        void onSyncComplete();
    }

    /**
     * Interface for listener that gets notified about the app cache update
     */
    public static interface Listener {
        public void onCacheUpdated();
    }

    /**
     * Interface for an AppManager provider.
     * Call getAppManagerIfReady only if thread is certain that appManager has been created.
     * Call getAppManager/runWithAppManager from all other cases
     */
    public interface AppManagerProvider {
        /**
         * Gets AppManager asynchronously.
         */
        Future<AppManager> getAppManager();
        /**
         * Gets AppManager asynchronously.
         */
        void runWithAppManager(final ProviderCallback providerCallback);
        /**
         * Gets the AppManager if ready.
         *
         * @return an appManager object if the AppManager has already been created, null otherwise
         */
        AppManager getAppManagerIfReady();

        interface ProviderCallback {
            void onReady(AppManager appManager);
            void onError(Exception exception);
        }
    }

    /**
     * Interface for listeners that will be notified when apps are removed.
     */
    public interface AppRemovalListener {
        void onAppsRemoved(final Collection<App> removedApps);
    }

    /**
     * Whether the grid ever did (or) was reset manually
     */
    private volatile boolean wasGridModified;

    /**
     * Whether or not caching is done
     */
    volatile boolean initDone;

    /**
     * Helper for uninstalling client apps from the device.
     */
    private final UninstallHelper uninstallHelper;

    /**
     * Listeners that will be notified when the cache is updated
     */
    private final Map<String, Listener> listeners =  Collections.synchronizedMap(new HashMap<String, AppManager.Listener>());

    /**
     * Notified when apps are removed.
     */
    private final List<AppRemovalListener> appRemovedListeners = Collections.synchronizedList(new ArrayList<AppRemovalListener>());
    
    /**
     * Set of system apps, built from the package and activity names of the system app order.
     */
    private final Collection<App> sysApps = new HashSet<App>();

    /**
     * Flag indicating if we need to call the notifyDataChanged method.
     */
    protected volatile boolean dirty;

    private StatusBarNotification[] listenerActiveNotifications;

    private final Runnable notifier = new Runnable() {
        @Override
        public void run() {
            // dirty is cleared before the listeners run. A notifyDataChanged made during or after
            // a callback therefore posts a fresh round instead of being absorbed by this one.
            dirty = false;
            // Iterating a synchronizedMap's views needs the map's own lock; without it a
            // concurrent addListener or removeListener could break the loop.
            synchronized (listeners) {
                for (final Listener listener : listeners.values()) {
                    listener.onCacheUpdated();
                }
            }
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The same handler as mainHandler, so clearing either clears both.
     */
    private final Handler notifierHandler = mainHandler;

    private final AtomicBoolean isSyncPending = new AtomicBoolean(false);

    private final CountDownLatch firstSyncLatch = new CountDownLatch(1);

    public void initFromListenerService(final StatusBarNotification[] activeNotifications) {
        // Sorts the caller's array in place, oldest Notification.when first.
        Arrays.sort(activeNotifications, new Comparator<StatusBarNotification>() {
            @Override
            public int compare(final StatusBarNotification o1, final StatusBarNotification o2) {
                return Long.compare(o1.getNotification().when, o2.getNotification().when);
            }
        });

        // Kept for later full syncs, which pass it to cachingPmFacade.reload and re-apply badges
        // from it.
        listenerActiveNotifications = activeNotifications;
        // Only apps already in the grid get badges now. On an empty grid nothing is counted until
        // a full sync re-applies the stored array.
        initNotifications(listenerActiveNotifications, folderManager.getGridApps());
    }

    private void initNotifications(final StatusBarNotification[] activeNotifications, final Collection<App> gridApps) {
        // null when no notifications were captured; badges are then left as loaded.
        if (activeNotifications == null) {
            return;
        }
        for (App app : gridApps) {
            updateAppBadgeCount(activeNotifications, app);
        }
    }

    /**
     * Whether a restore is in progress.
     */
    private volatile boolean isRestoring = false;

    /**
     * A synchronization of the grid that reports its completion through a {@link SyncAppsResult}.
     */
    private interface SyncAppsOperation {
        void doSync(SyncAppsResult syncResultCallback);
    }

    /**
     * Synchronizes if and only if {@link SyncConfiguration#isSyncEnabled()} and no sync is pending.
     * @param syncOperation The action to perform if synchronization can go ahead.
     */
    private void trySync(final SyncAppsOperation syncOperation) {
        // compareAndSet allows only one sync in flight. A call made while one is pending, or while
        // syncing is disabled, is dropped, not queued.
        if (syncOperation != null && syncConfiguration.isSyncEnabled() && isSyncPending.compareAndSet(false, true)) {
            syncOperation.doSync(new SyncAppsResult() {
                @Override
                public void onSyncComplete() {
                    isSyncPending.set(false);
                }
            });
        }
    }

    private DrawableCache drawableCache = NULL_DRAWABLE_CACHE;

    private final CollectionUtils.Mapper<GridItem, FolderId> folderUniqueIdMapper = new CollectionUtils.Mapper<GridItem, FolderId>() {
        @Override
        public FolderId map(final GridItem item) {
            // Only folders map to an id. Any other item throws IllegalArgumentException, so
            // callers must pass folders only.
            if (item instanceof Folder) {
                return ((Folder) item).uniqueId;
            }
            throw new IllegalArgumentException("Grid item " + RuntimeUtils.obscure(item.getId()) + " not a Folder");
        }
    };

    private final Map<ActivityCountBadge, Integer> badgeCounts = new ConcurrentHashMap<>();
    private final List<OnBadgeCountChangeListener> onBadgeCountChangeListeners = new ArrayList<>();

    /**
     * Interface for listening for Badge Count Change events.
     */
    public interface OnBadgeCountChangeListener {
        void onBadgeCountChange(final ActivityCountBadge activityCountBadge);
    }

    private final Context context;

    private final ThumbnailGenerator thumbnailGenerator;

    private final DbOpenHelper dbOpenHelper;

    private final AppsGridMetricsManager appsGridMetricsManager;

    private final PmFacade pmFacade;

    private final ExecutorService asyncWorker;

    private final AppIconUtils appIconUtils;

    private final CorPfmSupprProvider corPfmSupprProvider;

    private final PcSupprProvider pcSupprProvider;

    /**
     * Replaces apps' activities with those conforming to AppManager's assumption.
     */
    protected final ActivityNameReplacer activityNameReplacer;

    private final ThreadGuard interactionThreadGuard;

    private final PackageManagerHelper packageManagerHelper;

    private final boolean disableAppEventBroadcasts;

    private final LauncherShortcutManager shortcutManager;

    private final ShortcutImageGenerator shortcutImageGenerator;

    private final PmIconDrawable pmIconDrawable;

    private final DelayedMetricCallbackQueue fullyDrawnCallbackQueue;

    private final CachingPmFacade cachingPmFacade;

    private final AppDbBootstrap appDbBootstrap;
    private final AllDbHiddenAppProvider allDbHiddenAppProvider;

    private final Executor iconWorker;

    private final AppDao appDao;
    private final ShortcutDao shortcutDao;

    private final PmSyncState pmSyncState;

    private final SystemAppOrder systemAppOrder;
    private final AppComparator systemAppComparator;

    private final AppIconCache iconCache;
    private final AppIconLoader appIconLoader;
    private final FolderManager folderManager;
    private final SuppressionManager suppressionManager;
    private final SyncConfiguration syncConfiguration;
    private final FolderIconUpdater folderIconUpdater;
    private final PresetFolder amazonAppsPresetFolder;
    private final PresetFolder utilitiesPresetFolder;

    /**
     * Create an AppManager. Does NOT populate grid model data.
     *
     * Call {@link #initAppData()} on a background thread to populate the grid for the new instance.
     */
    public AppManager(final Context context, final PackageManager packageManager, final DbOpenHelper dbOpenHelper,
                      final ThumbnailGenerator thumbnailGenerator, final AppsGridMetricsManager appsGridMetricsManager,
                      final PmFacade pmFacade, final ExecutorService asyncWorker,
                      final UninstallHelper uninstallHelper, final AppIconUtils appIconUtils,
                      final CorPfmSupprProvider corPfmSupprProvider, final PcSupprProvider pcSupprProvider,
                      final AppSuppressionSettingsCache appSuppressionSettingsCache,
                      final ActivityNameReplacer activityNameReplacer,
                      final LauncherShortcutManager shortcutManager,
                      final ShortcutImageGenerator shortcutImageGenerator) {
        this(context, packageManager, new PackageManagerHelper(context), dbOpenHelper, thumbnailGenerator,
                appsGridMetricsManager, pmFacade, asyncWorker, uninstallHelper, appIconUtils,
                corPfmSupprProvider, pcSupprProvider, appSuppressionSettingsCache, activityNameReplacer,
                false, shortcutManager, shortcutImageGenerator);
    }

    /**
     * Create an AppManager. Does NOT populate grid model data.
     *
     * Call {@link #initAppData()} on a background thread to populate the grid for the new instance.
     */
    private AppManager(final Context context, final PackageManager packageManager, final PackageManagerHelper packageManagerHelper,
                       final DbOpenHelper dbOpenHelper, final ThumbnailGenerator thumbnailGenerator,
                       final AppsGridMetricsManager appsGridMetricsManager, final PmFacade pmFacade,
                       final ExecutorService asyncWorker, final UninstallHelper uninstallHelper,
                       final AppIconUtils appIconUtils, final CorPfmSupprProvider corPfmSupprProvider,
                       final PcSupprProvider pcSupprProvider,
                      final AppSuppressionSettingsCache appSuppressionSettingsCache,
                      final ActivityNameReplacer activityNameReplacer,
                      final boolean disableAppEventBroadcasts,
                      final LauncherShortcutManager shortcutManager,
                      final ShortcutImageGenerator shortcutImageGenerator) {
        this(context, packageManager, packageManagerHelper, dbOpenHelper, thumbnailGenerator, appsGridMetricsManager, pmFacade,
                new CachingPmFacade(packageManagerHelper), new AppDbBootstrap(packageManagerHelper), asyncWorker,
                uninstallHelper, appIconUtils, corPfmSupprProvider, pcSupprProvider,
                appSuppressionSettingsCache, activityNameReplacer, disableAppEventBroadcasts, shortcutManager,
                shortcutImageGenerator);
    }

    /**
     * Create an AppManager. Does NOT populate grid model data.
     *
     * Call {@link #initAppData()} on a background thread to populate the grid for the new instance.
     */
    public AppManager(final Context context, final PackageManager packageManager, final PackageManagerHelper packageManagerHelper,
                      final DbOpenHelper dbOpenHelper, final ThumbnailGenerator thumbnailGenerator,
                      final AppsGridMetricsManager appsGridMetricsManager, final PmFacade pmFacade,
                      final CachingPmFacade cachingPmFacade, final AppDbBootstrap appDbBootstrap,
                      final ExecutorService asyncWorker, final UninstallHelper uninstallHelper,
                      final AppIconUtils appIconUtils, final CorPfmSupprProvider corPfmSupprProvider,
                      final PcSupprProvider pcSupprProvider,
                      final AppSuppressionSettingsCache appSuppressionSettingsCache,
                      final ActivityNameReplacer activityNameReplacer,
                      final boolean disableAppEventBroadcasts,
                      final LauncherShortcutManager shortcutManager,
                      final ShortcutImageGenerator shortcutImageGenerator) {
        this(context, packageManager, packageManagerHelper, dbOpenHelper, thumbnailGenerator, appsGridMetricsManager, pmFacade,
                cachingPmFacade, appDbBootstrap, asyncWorker, uninstallHelper, appIconUtils, corPfmSupprProvider,
                pcSupprProvider, appSuppressionSettingsCache, activityNameReplacer,
                ThreadGuard.mainThreadGuard(),
                disableAppEventBroadcasts,
                shortcutManager,
                shortcutImageGenerator);
    }

    public AppManager(final Context context, final PackageManager packageManager, final PackageManagerHelper packageManagerHelper,
                      final DbOpenHelper dbOpenHelper, final ThumbnailGenerator thumbnailGenerator,
                      final AppsGridMetricsManager appsGridMetricsManager, final PmFacade pmFacade,
                      final CachingPmFacade cachingPmFacade, final AppDbBootstrap appDbBootstrap,
                      final ExecutorService asyncWorker, final UninstallHelper uninstallHelper,
                      final AppIconUtils appIconUtils, final CorPfmSupprProvider corPfmSupprProvider,
                      final PcSupprProvider pcSupprProvider,
                      final AppSuppressionSettingsCache appSuppressionSettingsCache,
                      final ActivityNameReplacer activityNameReplacer,
                      final ThreadGuard interactionThreadGuard,
                      final boolean disableAppEventBroadcasts,
                      final LauncherShortcutManager shortcutManager,
                      final ShortcutImageGenerator shortcutImageGenerator) {
        // The PmIconDrawable receives the canvas belonging to the thread that runs this
        // constructor. The application context must be a LauncherApp for the fully drawn queue
        // cast to succeed.
        this(context, packageManager, packageManagerHelper, dbOpenHelper, thumbnailGenerator,
                appsGridMetricsManager, pmFacade, cachingPmFacade, appDbBootstrap, asyncWorker, uninstallHelper,
                appIconUtils, corPfmSupprProvider, pcSupprProvider, appSuppressionSettingsCache,
                activityNameReplacer,
                interactionThreadGuard,
                disableAppEventBroadcasts,
                shortcutManager,
                shortcutImageGenerator,
                new PmIconDrawable(
                        context,
                        iconCanvas.get()),
                ((LauncherApp) context.getApplicationContext()).getFullyDrawnCallbackQueue(ContentChannels.APPS.getTargetId()),
                LauncherState.getDefaultAppsGridWeblabState(),
                new AllDbHiddenAppProvider(dbOpenHelper));
    }

    public AppManager(final Context context, final PackageManager packageManager, final PackageManagerHelper packageManagerHelper,
                      final DbOpenHelper dbOpenHelper, final ThumbnailGenerator thumbnailGenerator,
                      final AppsGridMetricsManager appsGridMetricsManager, final PmFacade pmFacade,
                      final CachingPmFacade cachingPmFacade, final AppDbBootstrap appDbBootstrap,
                      final ExecutorService asyncWorker, final UninstallHelper uninstallHelper,
                      final AppIconUtils appIconUtils, final CorPfmSupprProvider corPfmSupprProvider,
                      final PcSupprProvider pcSupprProvider,
                      final AppSuppressionSettingsCache appSuppressionSettingsCache,
                      final ActivityNameReplacer activityNameReplacer,
                      final ThreadGuard interactionThreadGuard,
                      final boolean disableAppEventBroadcasts,
                      final LauncherShortcutManager shortcutManager,
                      final ShortcutImageGenerator shortcutImageGenerator,
                      final PmIconDrawable pmIconDrawable,
                      final DelayedMetricCallbackQueue fullyDrawnCallbackQueue,
                      final DefaultAppsGridWeblabState defaultAppsGridWeblabState,
                      final AllDbHiddenAppProvider allDbHiddenAppProvider) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "AppManager()");
        }
        Objects.requireNonNull(packageManager);
        Objects.requireNonNull(dbOpenHelper);
        Objects.requireNonNull(pcSupprProvider);

        Objects.requireNonNull(context, "Context should be non-null");
        Objects.requireNonNull(defaultAppsGridWeblabState);
        final Context applicationContext = context.getApplicationContext();
        Objects.requireNonNull(applicationContext, "Application context should be non-null");
        // The application context is kept instead of the one passed in, so a passed Activity is
        // not retained.
        this.context = applicationContext;

        Objects.requireNonNull(thumbnailGenerator);
        this.thumbnailGenerator = thumbnailGenerator;

        Objects.requireNonNull(appsGridMetricsManager);
        this.appsGridMetricsManager = appsGridMetricsManager;

        Objects.requireNonNull(pmFacade);
        this.pmFacade = pmFacade;
        Objects.requireNonNull(cachingPmFacade);
        this.cachingPmFacade = cachingPmFacade;
        Objects.requireNonNull(appDbBootstrap);
        this.appDbBootstrap = appDbBootstrap;

        Objects.requireNonNull(asyncWorker);
        this.asyncWorker = asyncWorker;
        Objects.requireNonNull(uninstallHelper);
        this.uninstallHelper = uninstallHelper;
        Objects.requireNonNull(appIconUtils);
        this.appIconUtils = appIconUtils;
        Objects.requireNonNull(corPfmSupprProvider);
        this.corPfmSupprProvider = corPfmSupprProvider;
        this.pcSupprProvider = pcSupprProvider;
        Objects.requireNonNull(activityNameReplacer);
        this.activityNameReplacer = activityNameReplacer;
        // null falls back to the main-thread guard, so the interaction methods must then be called
        // on the main thread.
        this.interactionThreadGuard = (interactionThreadGuard != null) ? interactionThreadGuard : ThreadGuard.mainThreadGuard();
        Objects.requireNonNull(packageManagerHelper);
        this.packageManagerHelper = packageManagerHelper;
        Objects.requireNonNull(pmIconDrawable);
        this.pmIconDrawable = pmIconDrawable;
        this.disableAppEventBroadcasts = disableAppEventBroadcasts;

        this.dbOpenHelper = dbOpenHelper;
        this.fullyDrawnCallbackQueue = fullyDrawnCallbackQueue;
        this.allDbHiddenAppProvider = allDbHiddenAppProvider;

        // Icon tasks run as AsyncTasks on the asyncWorker; listeners are notified only once
        // no icon tasks remain pending.
        this.iconWorker = new IconTaskExecutor(asyncWorker);

        this.appDao = new AppDao(dbOpenHelper);
        this.shortcutDao = new ShortcutDao(dbOpenHelper);
        this.pmSyncState = AppsGridPmSyncState.getInstance(context);

        this.systemAppOrder = new SystemAppOrder(context, defaultAppsGridWeblabState);
        this.systemAppComparator = systemAppOrder.getAppComparator();
        // The updater saves app icons before badges because saveBadgesToDisk builds each badge
        // from an app icon file on disk.
        this.iconCache = new AppIconCache(appIconUtils, new AppIconCache.IconUpdater() {
            @Override
            public void update(final Map<App, ActivityInfo> apps, final Collection<LauncherShortcutInfo> shortcuts) {
                // Update icons in Disk
                saveIconsToDisk(apps, shortcuts);

                // Update badge icons in Disk
                saveBadgesToDisk(shortcuts);
                // Listeners hear of the change only after both the icon and the badge files are
                // written.
                notifyDataChanged();
            }
        });
        this.appIconLoader = new AppIconLoader(iconCache);
        this.shortcutManager = shortcutManager;
        this.shortcutImageGenerator = shortcutImageGenerator;
        this.folderManager = new FolderManager(dbOpenHelper, asyncWorker, systemAppComparator, context);

        suppressionManager = new SuppressionManager(corPfmSupprProvider, pcSupprProvider);
        syncConfiguration = new SyncConfiguration();
        // drawableCache is still NULL_DRAWABLE_CACHE at this point; setDrawableCache later
        // replaces it in folderIconUpdater as well.
        folderIconUpdater = new FolderIconUpdater(context, folderManager, iconCache, drawableCache, iconWorker,
                appIconUtils, thumbnailGenerator);
        amazonAppsPresetFolder = new PresetFolder(context, defaultAppsGridWeblabState, folderManager,
                this.appsGridMetricsManager, this.appIconUtils, folderIconUpdater,
                PresetFolder.FolderType.AMAZON_APPS_FOLDER);
        utilitiesPresetFolder = new PresetFolder(context, defaultAppsGridWeblabState, folderManager,
                this.appsGridMetricsManager, this.appIconUtils, folderIconUpdater,
                PresetFolder.FolderType.UTILITIES_FOLDER);

        // Prepopulate the system apps from the system app order
        setSysApps(systemAppOrder.getSystemAppOrder());

        // Suppression changes go through refreshIfSynced, which does nothing until the first sync
        // sets initDone.
        appSuppressionSettingsCache.registerListener(new CorPfmSettingsCache.ChangeListener() {
            @Override
            public void onChanged() {
                AppManager.this.onCorPfmSuppressionsUpdate();
            }
        });
    }

    /**
     * Called when an icon task finishes; notifies listeners once no icon tasks remain.
     * @param iconTasks Task that just finished.
     * @param remainingIcons Whether other icon tasks are still pending.
     */
    private void onIconTaskComplete(final Runnable iconTasks, final boolean remainingIcons) {
        if (!remainingIcons) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Notifying UI after all icon tasks completed");
            }
            notifyDataChanged();
        }
    }

    /**
     * Refreshes the grid on the async worker, but only if initialization has completed.
     * @param trigger the specific trigger indicating the reason for the synchronization
     */
    void refreshIfSynced(final String trigger) {
        asyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                // initDone is read under the AppManager lock. A refresh therefore waits for a
                // running sync, and is dropped rather than retried if init is still not done.
                synchronized (AppManager.this) {
                    if (initDone) {
                        refreshGridItems(trigger, false, pmFacade);
                    }
                }
            }
        });
    }

    /**
     * Check if the grid is being initialized for fresh sync.
     */
    public boolean isGridGettingInitialized() {
        // True from the moment trySync claims the flag until the sync's completion callback runs.
        // On the delayed path this includes the wait for the fully drawn metric.
        return isSyncPending.get();
    }

    /**
     * Set if the grid is being initialized for fresh sync
     */
    public void setIsGridGettingInitialized(final boolean isSyncPending) {
        // Writes the same flag trySync claims. Setting it true makes later trySync calls do
        // nothing; setting it false lets another sync start.
        this.isSyncPending.set(isSyncPending);
    }

    /**
     * Wait for the first sync and any queued asynchronous work to complete.
     * @throws InterruptedException
     */
    public void awaitFullInitialization() throws InterruptedException {
        // The latch is released only by the first onSyncFinished. If no sync ever completes, this
        // call stays blocked.
        firstSyncLatch.await();
        awaitAsyncWork();
    }

    /**
     * Mark that a restore is in progress.
     */
    public void setIsRestoring() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Setting restore in progress");
        }
        isRestoring = true;
    }

    /**
     * Starts synchronization of the grid. Manages timing of the synchronization,
     * i.e. whether to start a full synchronization immediately or after the "fully drawn" event.
     */
    public synchronized void initAppData() {
        // Returns without starting a sync, so firstSyncLatch is not released and isSyncPending
        // stays false.
        if (!syncConfiguration.shouldLoadAppsGrid()) {
            return;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "initAppData: starting");
        }

        appsGridMetricsManager.reportAppGridStartLoad();

        Systrace.traceBegin(TAG+"::initAppData");
        try {
            // On first run we create the main folder.  Run a full synchronization immediately
            final boolean isFirstRun = !folderManager.existsMainFolder();
            // Checked before any sync, so a size change forces the full reload below.
            final boolean hasAppIconSizeChanged = hasAppIconSizeChanged();
            // Perform full sync upfront when app icon size changed.
            // We need to load all the app images from system again.
            final boolean shouldFullSyncOnStart = isFirstRun || hasAppIconSizeChanged;

            if (shouldFullSyncOnStart) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("syncing now: firstRun=%s, iconSizeChanged=%s", isFirstRun, hasAppIconSizeChanged));
                }

                // trySync runs doSync directly on this thread while the AppManager lock is held.
                // isSyncPending is cleared only after fullSync returns.
                trySync(new SyncAppsOperation() {
                    @Override
                    public void doSync(final SyncAppsResult syncResultCallback) {
                        fullSync(isFirstRun, hasAppIconSizeChanged);
                        syncResultCallback.onSyncComplete();
                    }
                });
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "delaying sync");
                }
                // If we're not syncing now, we still need to populate the grid so the gridView
                // contains the correct items.
                initFromDb();
                // Lets the UI show the database grid now, before any PM sync has run.
                notifyDataChanged();

                // Sync once the fully drawn metric is reported, times out or is cancelled
                trySync(new SyncAppsOperation() {
                    @Override
                    public void doSync(final SyncAppsResult syncResultCallback) {
                        // All three outcomes of the fully drawn metric (reported, timed out,
                        // cancelled) run the same sync on asyncWorker, never on the thread that
                        // delivers the callback. isSyncPending stays set until that sync finishes.
                        DelayedMetric.Callback syncDoneCallback = new DelayedMetric.Callback() {

                            @Override
                            public void onReported(DelayedMetric delayedMetric) {
                                asyncWorker.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // syncApps is synchronized, so this waits for any other
                                        // sync or refresh that holds the AppManager lock.
                                        syncApps();
                                        syncResultCallback.onSyncComplete();
                                    }
                                });
                            }

                            @Override
                            public void onTimeout() {
                                asyncWorker.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        syncApps();
                                        syncResultCallback.onSyncComplete();
                                    }
                                });
                            }

                            @Override
                            public void onCancel() {
                                asyncWorker.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        syncApps();
                                        syncResultCallback.onSyncComplete();
                                    }
                                });
                            }
                        };

                        // The callback is queued with FULLY_DRAWN_CALLBACK_TIMEOUT_MILLISECONDS (5
                        // s) as its limit, and the sync runs on whichever of the three outcomes
                        // arrives first.
                        fullyDrawnCallbackQueue.offer(syncDoneCallback, FULLY_DRAWN_CALLBACK_TIMEOUT_MILLISECONDS);
                    }
                });
            }
        }
        finally {
            Systrace.traceEnd();
        }
    }

    /**
     * Loads grid apps and grid shortcuts from the database and generates icon cache.
     * NOTE: Does not report fully drawn.
     */
    private void initFromDb() {
        appsGridMetricsManager.reportAppGridStartDatabaseLoad();
        Systrace.traceBegin(TAG+"::initFromDb");
        try {
            folderManager.initFromDb();
            // Folder icons are only checked here for the main folder's subfolders; missing ones
            // are not regenerated.
            loadFolderIcons(folderManager.getMainFolder().getSubFolders());
            for (final App app : folderManager.getGridApps()) {
                final boolean iconExists = appIconUtils.iconExists(app.pathToIcon);
                // An app's icon counts as cached when its file exists, stamped with
                // packageLastUpdateTime.
                iconCache.put(app, app.packageLastUpdateTime, iconExists);
            }
            for (final LauncherShortcutInfo shortcut: folderManager.getGridShortcuts()) {
                final boolean iconExists = appIconUtils.iconExists(shortcut.getPathToIcon());
                iconCache.put(shortcut, iconExists);
            }
        }
        finally {
            Systrace.traceEnd();
            appsGridMetricsManager.reportAppsGridStopDatabaseLoad();
        }
    }

    /**
     * Perform a synchronization of the grid based on changes from PackageManager, either full or partial.
     */
    public synchronized void syncApps() {
        // Before O every sync is full; the partial path depends on pmSyncState's PM sequence.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A full sync runs when pmSyncState asks for one. Otherwise one extra full sync runs
            // once per restorable preferences, and later syncs are partial.
            if (pmSyncState.shouldPerformFullSync()) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Performing a full sync based on the value from pmSyncState");
                }
                fullSync(false, false);
            } else if (!LauncherPreferenceManager.getRestorableSharedPreferences(context).getBoolean("ONE_TIME_FULL_SYNC_DONE", false)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "perform one-time full sync");
                }
                fullSync(false, false);
                // Committed only after fullSync returns normally. If fullSync throws, the one-time
                // full sync is attempted again on the next syncApps.
                Utils.commitPreferenceEdit(LauncherPreferenceManager.getRestorableSharedPreferences(context).edit().putBoolean("ONE_TIME_FULL_SYNC_DONE", true));
            } else {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Performing a partial sync based on the value from pmSyncState");
                }
                loadAndSyncChanges();
            }
        }
        else {
            fullSync(false, false);
        }
    }

    /**
     * Does a full sync between PackageManager, Grid Structures and the cache.  During the
     * sync all data structures are reloaded and icons updated.
     *
     * NOTE: This sequence of method calls is important.
     *
     * @param isFirstRun whether this is the first time the app launcher is running.
     * @param hasAppIconSizeChanged has the icon size been modified.
     */
    public synchronized void fullSync(final boolean isFirstRun, final boolean hasAppIconSizeChanged) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "full syncApps: starting");
        }

        appsGridMetricsManager.reportAppGridStartLoad();
        Systrace.traceBegin(TAG+"::syncApps");
        // Clearing initDone first makes refreshIfSynced, resetGrid and refreshGridItems skip their
        // work while the grid is rebuilt. It is set again only after the grid is repopulated, and
        // stays false if the sync stops early.
        try {
            //
            // Step 0: Reset
            //

            initDone = false;

            // Replace in the database the apps with unparsable activities.
            activityNameReplacer.replace();

            // Loaded after activityNameReplacer.replace(), so renamed activities are already in
            // the rows. It is loaded again in step 4.
            final Collection<App> dbApps = new ArrayList<>(appDao.loadAll());
            final Collection<LauncherShortcutInfo> dbShortcuts = new ArrayList<>(shortcutDao.loadAll());

            // cachingPmFacade is reloaded once here and serves as the activity provider for the
            // rest of the sync. It also receives the notifications captured in
            // initFromListenerService, which are null until that method runs.
            cachingPmFacade.reload(new AllDbUnHiddenAppProvider(dbOpenHelper),
                    listenerActiveNotifications);

            //
            // Step 1: Main Folder
            //

            // Clear the main folder before it is repopulated.
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Clear main folder");
            }
            // The in-memory main folder is emptied here; populateGrid in step 6 rebuilds it from
            // the database rows.
            getMainFolder().items.clear();

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "initAppData isFirstRun: " + isFirstRun);
            }
            if (isFirstRun) {
                // Only on first run is the main folder written to the database; initAppData uses
                // existsMainFolder to detect the first run.
                folderManager.persistMainFolder();
            }


            //
            // Step 2: Do version upgrade
            //

            doVersionUpgrade(isFirstRun);

            //
            // Step 3: Clear out icons explicitly for an icon size change
            //
            // save the icon size to shared prefs after icon deletion
            if (hasAppIconSizeChanged) {
                final Collection<Folder> dbFolders = folderManager.loadAll();
                // dbApps still holds the rows loaded in step 0. Their icons are deleted so step 5
                // regenerates them at the new size.
                deleteIcons(dbApps, dbShortcuts, dbFolders);
                // The stored size must be computed exactly as in hasAppIconSizeChanged, or every
                // start would see a change and force a full sync. Above P the value is in dp: for
                // example, 144 px at density 2.0 is stored as 72.
                final int iconSize = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                        ? appIconUtils.getIconSize()
                        : Math.round(appIconUtils.getIconSize() / context.getResources().getDisplayMetrics().density);
                Utils.commitPreferenceEdit(LauncherPreferenceManager.getRestorableSharedPreferences(context).edit().putInt(APP_ICON_SIZE, iconSize));
            }

            //
            // Step 4: Load DB state
            //
            // Reload apps and shortcuts, since the steps above may have changed the db state.

            dbApps.clear();
            // Reloaded because activity name replacement, the version upgrade and icon deletion
            // above may have changed the rows.
            dbApps.addAll(appDao.loadAll());
            dbShortcuts.clear();
            dbShortcuts.addAll(shortcutDao.loadAll());

            // Badges from the captured notifications are applied to the database apps before
            // populateGrid copies each app's badgeCount into badgeCounts.
            initNotifications(listenerActiveNotifications, dbApps);

            // Populate the cache with the old data before we load the new stuff.
            iconCache.populate(dbApps);

            final Collection<Folder> dbFolders = folderManager.loadAll();

            //
            // Step 5: Load activities (and other state) from cachingPmFacade
            //

            final Future<Void> iconHandle = loadIconsInBackground(
                    App.getActivityInfoPairs(cachingPmFacade, dbApps),
                    dbShortcuts);
            // A null handle is treated as the icon loader having been torn down. The sync then
            // stops without setting initDone or calling onSyncFinished, so this run does not
            // release the first-sync latch.
            if (iconHandle == null) {
                Log.wtf(TAG, "abort full sync because icon loader was torn down");
                return;
            }

            //
            // Step 6: Schedule reload and populate grid items
            //

            final Set<FolderId> missingFolderIconIds = loadFolderIcons(dbFolders);

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "initAppData: loaded folder icons from disk");
            }
            final List<GridItem> newGridItems = new ArrayList<>(dbShortcuts);
            newGridItems.addAll(dbApps);
            populateGrid(newGridItems);

            //
            // Step 7: Update and sync grid items
            //

            syncAppsFromPm(cachingPmFacade, dbApps);
            // Blocks for up to 20 seconds on the icons started in step 5.
            awaitIconLoader(iconHandle);
            // Folders whose icon file was missing get one generated now that app icons are
            // available.
            updateFolderIconsById(missingFolderIconIds);
            // Must run before the wasGridModified check below, which reads the value loaded here.
            initGridModified();
            // Must be set before refreshGridItems below, which returns at once while initDone is
            // false.
            initDone = true;
            // Uses the snapshot reloaded in step 0 rather than pmFacade, so the diff matches the
            // data the icons were loaded from.
            refreshGridItems("initAppData", false, cachingPmFacade);
            notifyDataChanged();

            // On first run the preset folders are created below instead. A grid the user never
            // changed is reset when the system app order has changed.
            if (!isFirstRun && !wasGridModified()) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "initAppData: grid was never manually modified");
                }
                // Reset the grid if the system app order has changed.
                if (resetGridIfAppsOrderChanged()) {
                    appsGridMetricsManager.reportAppsGridResetDueToAppsOrderChange();
                }
            }
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "initAppData: done.");
            }
            // On first run, create the preset folders
            if (isFirstRun) {
                // Preset folders are created only after the grid has been populated and refreshed.
                amazonAppsPresetFolder.create();
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "First run, making utility folder");
                }
                utilitiesPresetFolder.create();
                notifyDataChanged();
            }
            // A full sync passes 0 as the sequence, so pmSyncState's stored sequence is set to 0
            // before onFullSyncFinished runs.
            onSyncFinished(true, 0);
        } finally {
            Systrace.traceEnd();
            appsGridMetricsManager.reportAppsGridStopLoad();
        }
    }

    /**
     * Perform a partial synchronization by loading the list of apps from the database and syncing
     * it with the list of apps from PackageManager. Will only load icons if needed.
     */
    synchronized void loadAndSyncChanges() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "loading from database and syncing changes");
        }

        Systrace.traceBegin(TAG+"::partialSyncApps");
        // As in fullSync, clearing initDone makes refreshes skip their work until this method sets
        // it again near the end.
        try {
            //
            // Step 0: Reset
            //

            initDone = false;

            // Replace in the database the apps with unparsable activities.
            activityNameReplacer.replace();

            final Collection<App> dbApps = new ArrayList<>(appDao.loadAll());
            new ArrayList<>(shortcutDao.loadAll());
            // A null result means no changes were reported. Icons are then not reloaded and the
            // stored PM sequence is kept.
            final ChangedPmPackages changedPackages = appDbBootstrap.reload(new AllDbAppProvider(appDao), pmSyncState.getPmSequence());

            //
            // Step 1: Main Folder
            //

            // Clear the main folder before it is repopulated.
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Clear main folder");
            }
            getMainFolder().items.clear();

            //
            // Step 2: Do version upgrade
            //

            doVersionUpgrade(false);

            //
            // Step 4: Load DB state
            //

            // Populate the cache with the old data before we load the new stuff.
            iconCache.populate(dbApps);

            final Collection<Folder> dbFolders = folderManager.loadAll();

            //
            // Step 5: Load icons for the changed packages
            //

            Future<Void> iconHandle = null;
            // Only the updated apps reported by appDbBootstrap have their icons reloaded;
            // shortcuts keep their cached icons.
            if (changedPackages != null) {
                iconHandle = loadIconsInBackground(
                        App.getActivityInfoPairs(changedPackages.getUpdatedApps()),
                        Collections.<LauncherShortcutInfo>emptyList());
                if (iconHandle == null) {
                    Log.wtf(TAG, "abort partial sync because icon loader was torn down");
                    return;
                }
            }
            //
            // Step 6: Schedule reload and populate grid items
            //
            final Set<FolderId> missingFolderIconIds = loadFolderIcons(dbFolders);

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "initAppData: loaded folder icons from disk");
            }
            // Shortcuts are read from the database here, for populateGrid.
            final List<GridItem> newGridItems = new ArrayList<>(shortcutDao.loadAll());
            newGridItems.addAll(dbApps);
            populateGrid(newGridItems);

            //
            // Step 7: Update and sync grid items
            //

            if (iconHandle != null) {
                awaitIconLoader(iconHandle);
            }
            updateFolderIconsById(missingFolderIconIds);
            initGridModified();
            initDone = true;
            // appDbBootstrap, reloaded in step 0, serves both as the activity provider and as the
            // PM source for the diff.
            refreshGridItems("initAppData", false, appDbBootstrap);
            notifyDataChanged();

            // Unlike fullSync there is no first-run case here, so an unmodified grid always gets
            // the order check.
            if (!wasGridModified()) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "initAppData: grid was never manually modified");
                }
                // Reset the grid if the system app order has changed.
                if (resetGridIfAppsOrderChanged()) {
                    appsGridMetricsManager.reportAppsGridResetDueToAppsOrderChange();
                }
            }

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "initAppData: done.");
            }
            if (changedPackages != null) {
                // Stores the sequence this partial sync reached, so the next one starts from it.
                onSyncFinished(false, changedPackages.getUpdatedSequence());
            } else {
                onSyncFinished(false, null);
            }
        } finally {
            Systrace.traceEnd();
        }
    }

    /**
     * Runs a task using the {@link AppIconLoader}
     * @param activityInfoPairs apps and their activity info to load icons for.
     * @param shortcuts Shortcuts to load in the cache.
     * @return Handle for the completion of that task.
     */
    private Future<Void> loadIconsInBackground(final Collection<Pair<App, ActivityInfo>> activityInfoPairs, final Collection<LauncherShortcutInfo> shortcuts) {
        return appIconLoader.loadInBackground(activityInfoPairs, shortcuts);
    }

    /**
     * Builds the grid folder structure from the given apps and shortcuts.
     * @param dbGridItems Elements to add to the grid.
     */
    private void populateGrid(final Collection<GridItem> dbGridItems) {
        Map<Long, App> idToApps = new HashMap<>();
        Map<Long, LauncherShortcutInfo> idToShortcutInfo = new HashMap<>();

        for (GridItem gridItem : dbGridItems) {
            if (gridItem instanceof App) {
                App app = ((App) gridItem);
                // badgeCounts is refilled from each app's stored badgeCount. Entries for apps
                // missing from this list are not removed here.
                badgeCounts.put(new ActivityCountBadge(app.packageName, app.activityName), app.badgeCount);
                // Keyed by databaseId, so two items with the same id keep only the last one.
                idToApps.put(gridItem.databaseId, app);
            } else if (gridItem instanceof LauncherShortcutInfo) {
                LauncherShortcutInfo shortcutInfo = (LauncherShortcutInfo) gridItem;
                idToShortcutInfo.put(gridItem.databaseId, shortcutInfo);
            }
        }
        // Rebuild the grid folder structure.
        folderManager.populateGrid(idToApps, idToShortcutInfo);

        // Remove any empty folders.
        folderManager.pruneGridFolders();

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "initAppData: built grid folder structure");
        }
    }

    /**
     * Waits for a Future<Void> to complete.
     * @param iconHandle Handle to wait for.
     */
    private void awaitIconLoader(final Future<Void> iconHandle) {
        try {
            // A failure, an interruption or a wait of more than 20 seconds is only logged, and the
            // sync continues with whatever icons are cached.
            iconHandle.get(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "thread interrupted while loading icons", e);
            }
        } catch (ExecutionException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "exception occurred while loading icons", e);
            }
        } catch (TimeoutException e) {
            Log.wtf(TAG, "Timeout occured while reloading icon", e);
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "initAppData: got app icons from PM/disk");
        }
    }

    /**
     * Marks the end a synchronization stage.
     * @param isFullSync whether the stage that finished was a full sync
     * @param partialSyncPmSequence PackageManager sequence number to store, or null to leave it unchanged
     */
    private void onSyncFinished(final boolean isFullSync, final Integer partialSyncPmSequence) {
        // Only the first finished sync releases the latch and schedules the cold start broadcast;
        // later syncs skip both.
        if (firstSyncLatch.getCount() > 0) {
            firstSyncLatch.countDown();
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "First syncApps completed");
            }
            ColdStartBroadcastSender broadcastSender = new ColdStartBroadcastSender(context);
            broadcastSender.scheduleBroadcast();
        }
        // null keeps the stored PM sequence.
        if (partialSyncPmSequence != null) {
            pmSyncState.updatePmSequence(partialSyncPmSequence);
        }
        if (isFullSync) {
            pmSyncState.onFullSyncFinished();
        }
    }

    /**
     * Checks for an icon on disk for each folder and records it in the icon cache.
     * @param folders folders to check.
     * @return ids of folders whose icons do not exist
     */
    private Set<FolderId> loadFolderIcons(Collection<Folder> folders) {
        final Set<FolderId> missingIds = new HashSet<>();
        // null or empty input yields an empty set.
        if (folders != null && !folders.isEmpty()) {
            for (Folder nestedFolder : folders) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Loading icon for folder " + nestedFolder.uniqueId);
                }
                final boolean exists = appIconUtils.iconExists(nestedFolder.pathToIcon);
                // Records whether the file exists, so the cache never reports an icon that is not
                // on disk.
                iconCache.put(nestedFolder, exists);
                if (!exists) {
                    // note if icon does not exist
                    missingIds.add(nestedFolder.uniqueId);
                }
            }
        }
        return missingIds;
    }

    /**
     * Deletes icons from the disk for apps, shortcuts and folders.
     * @param apps apps to remove.
     * @param shortcuts shortcuts to remove.
     * @param folders folders to remove.
     */
    private void deleteIcons(final Collection<App> apps, final Collection<LauncherShortcutInfo> shortcuts, final Collection<Folder> folders) {
        if (apps != null && !apps.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "deleteIcons: deleting icons for " + apps.size() + " apps");
            }
            deleteIcons(apps);
        }
        if (shortcuts != null && !shortcuts.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "deleteIcons: deleting icons for " + shortcuts.size() + " shortcuts");
            }
            deleteIcons(shortcuts);
        }
        if (folders != null && !folders.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "deleteIcons: deleting icons for " + folders.size() + " folders");
            }
            deleteIcons(folders);
        }
    }

    /**
     * Checks if the version has changed and cleans up folder icons if required.
     * @param isFirstRun if this is the first time the application has run.
     */
    private void doVersionUpgrade(final boolean isFirstRun) {
        final VersionTracker versionTracker = new VersionTracker(context);
        versionTracker.doUpdate(new VersionTracker.UpdateHandler() {
            @Override
            public void update(int oldVersion) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "doVersionUpgrade, update oldVersion: " + oldVersion + ", isFirstRun: " + isFirstRun);
                }
                switch (oldVersion) {
                    // Only an upgrade from version 1 deletes folder icons.
                    case 1:
                        // Delete folder icons so they are regenerated.
                        deleteIcons(folderManager.loadAll());
                }
            }
        });
        // Called after doUpdate, so the stored version changes only once the handler has run.
        versionTracker.updateVersion();
    }

    /**
     * Gets launchable apps visible to the current user from PM.
     * @return apps currently seen by PM excluding those that are supressed or hidden.
     */
    public Collection<App> getLaunchableApps() {
        return getLaunchableApps(pmFacade);
    }

    private Collection<App> getLaunchableApps(final PmFacade testPmFacade) {
        // Suppression filtering runs before the per-app hidden check, so PM is queried only for
        // apps that pass suppression.
        Collection<App> filteredApps = suppressionManager.filterApps(
                testPmFacade.getAllApps()
        );
        return filteredApps.stream()
                .filter(app -> !isAppHidden(app))
                .collect(Collectors.toList());
    }

    /**
     * Gets the shortcuts that belong to one of the supplied apps.
     * @param suppliedApps the launchable apps that are retrieved from PM
     * @param fetchedLauncherShortcutsInfo the shortcuts to filter.
     * @return the filtered list of launchable shortcuts
     */
    private Collection<LauncherShortcutInfo> getLaunchableShortcuts(final Collection<App> suppliedApps,
                                                                    final Collection<LauncherShortcutInfo> fetchedLauncherShortcutsInfo) {
        final Map<String, Collection<App>> packageNameToAppMapForPmsApps = App.buildPackageNameMap(suppliedApps);
        final List<LauncherShortcutInfo> launchableShortcuts = new ArrayList<>();
        for (final LauncherShortcutInfo shortcut : fetchedLauncherShortcutsInfo) {
            // A shortcut is kept only if its package has at least one launchable app. With
            // launchable apps only in package p, shortcuts of p are kept and shortcuts of q are
            // dropped.
            if (packageNameToAppMapForPmsApps.containsKey(shortcut.getPackageName())) {
                launchableShortcuts.add(shortcut);
            }
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Results from Filtering out the shortcuts based on Apps "
                    + launchableShortcuts);
        }
        return launchableShortcuts;
    }

    /**
     * Resets the grid to the system app order.
     *
     * @param rebuildFolders whether to also recreate the preset folders
     */
    public void resetGrid(final boolean rebuildFolders) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "resetGrid");
        }
        // Skip until the grid has been loaded.
        if (!initDone) {
            return;
        }
        // initDone is checked on the calling thread. The reset itself runs later on asyncWorker
        // and takes the AppManager lock in performGridReset; the preset folders are rebuilt
        // outside that lock.
        asyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                performGridReset();
                // Recreate the preset folders
                if (rebuildFolders) {
                    amazonAppsPresetFolder.create();
                    utilitiesPresetFolder.create();
                    notifyDataChanged();
                }
            }
        });
    }

    private void performGridReset() {
        synchronized(this) {
            // sysApps is rebuilt from the current system app order before folderManager resets, so
            // system-app checks match the new order.
            resetSysApp(systemAppOrder.getSystemAppOrder());
            folderManager.resetGrid();
            notifyDataChanged();
        }
    }

    /**
     * Resets the grid and recreates the preset folders if the system app order has changed.
     *
     * @return true if grid was reset.
     */
    public boolean resetGridIfAppsOrderChanged() {
        // Preset folders are recreated here unconditionally, unlike resetGrid(false).
        if (systemAppOrder.hasChanged()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "resetGridIfAppsOrderChanged: System Apps order changed, resetting grid");
            }
            // performGridReset locks this object again. Intrinsic locks are reentrant, so calling
            // this from fullSync, which already holds the lock, is allowed.
            performGridReset();
            amazonAppsPresetFolder.create();
            utilitiesPresetFolder.create();
            return true;
        }
        return false;
    }

    /**
     * App restrictions were changed on the device.  We update the cache unless a restore is in progress.
     */
    public void onApplicationRestrictionUpdate() {
        // While isRestoring is set, restriction changes are ignored entirely, not deferred.
        if (isRestoring) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Restore in progress, ignoring app restriction update");
            }
        } else {
            refreshIfSynced("onApplicationRestrictionUpdate");
        }
    }

    /**
     * Reloads shortcuts and refreshes the grid if the previous shortcut query failed.
     */
    public void refreshShortcutsIfNeeded() {
        // A successful earlier query means the store is current; only after a failure is it
        // reloaded.
        if (shortcutManager.isQuerySucceeded()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Skipping reloading and refreshing grid with new shortcuts from LauncherShortcutManager as previous query was successful");
            }
            return;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "refreshing grid with new shortcuts from LauncherShortcutManager as previous query had failed");
        }
        shortcutManager.reload();
        refreshIfSynced("ShortcutManagerUpdate");
    }

    /**
     * Update from {@link com.amazon.firelauncher.services.AppSuppressionSettingsCache}.
     * We update the cache to reflect new state of apps.
     */
    public void onCorPfmSuppressionsUpdate() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Update from AppSuppressionSettingsCache, refreshing apps");
        }
        refreshIfSynced("onCorPfmSuppressionsUpdate");
    }

    /**
     * An app badge has been updated.
     *
     * @param packageName the package name
     * @param activityName the activity name
     * @param badgeCount the number of items available in the badge
     */
    public synchronized void updateBadge(final String packageName, final String activityName, final int badgeCount) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "updateBadge packageName: " + RuntimeUtils.obscure(packageName)
                    + ", activityName: " + RuntimeUtils.obscure(activityName)
                    + ", badgeCount: " + badgeCount);
        }

        final ActivityCountBadge newActivityCountBadge = new ActivityCountBadge(packageName,
                activityName);

        boolean notifyChangeListeners = false;

        for (final App app : folderManager.getGridApps()) {
            if (app.packageName.equals(packageName) && app.activityName.equals(activityName)) {
                // Listeners fire when either the app's field or the map differs. A missing map
                // entry never equals the count, so the first update for an app always notifies.
                if (app.badgeCount != badgeCount || !Objects.equals(badgeCounts.get(newActivityCountBadge), badgeCount)) {
                    notifyChangeListeners = true;

                    app.badgeCount = badgeCount;
                    badgeCounts.put(newActivityCountBadge, badgeCount);
                }
                // Only the first app with this package and activity is updated.
                break;
            }
        }

        if (notifyChangeListeners) {
            notifyOnBadgeChangeListeners(newActivityCountBadge);
        }

        // The database row is written and listeners are notified even when no grid app matched.
        asyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    appDao.updateBadge(packageName, activityName, badgeCount);
                } catch (Exception e) {
                    RuntimeUtils.warnOrDie(TAG, "Failed to save updated badge.", e);
                }
            }
        });

        notifyDataChanged();
    }

    /**
     * A notification was posted or deleted; updates the badge count of its app.
     *
     * @param activeNotifications the list of active notifications
     * @param statusBarNotification the notification posted or deleted
     * @param posted not used
     */
    public synchronized void linkNotificationToApp(final StatusBarNotification[] activeNotifications,
                                                   final StatusBarNotification statusBarNotification,
                                                   final boolean posted) {
        // Only the first grid app of the notification's package is updated; other activities of
        // the same package keep their counts.
        for (final App app : folderManager.getGridApps()) {
            if (statusBarNotification.getPackageName().equals(app.packageName)) {
                updateAppBadgeCount(activeNotifications, app);
                break;
            }
        }
    }

    /**
     * Using the active notifications, update the badge count for the given app.
     * Group summary notifications are not counted.
     *
     * @param activeNotifications the active notifications
     * @param app the app to update
     */
    private synchronized void updateAppBadgeCount(final StatusBarNotification[] activeNotifications, final App app) {
        // The count covers the whole package but is stored under this app's package and activity
        // key.
        final ActivityCountBadge activityCountBadge = new ActivityCountBadge(app.packageName,
                app.activityName);

        int badgeCount = 0;

        // Counts every non-summary notification of the package, with a number of 0 counting as 1.
        // Numbers 0, 5 and 0 plus one group summary give a badge of 1 + 5 + 1 = 7.
        for (StatusBarNotification notification : activeNotifications) {
            if (notification.getPackageName().equals(app.packageName) &&
                (notification.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                badgeCount += notification.getNotification().number == 0 ? 1 : notification.getNotification().number;
            }
        }

        app.badgeCount = badgeCount;
        badgeCounts.put(activityCountBadge, badgeCount);
        // Listeners are notified even when the count did not change.
        notifyOnBadgeChangeListeners(activityCountBadge);

        // The database write runs later on asyncWorker and reads app.badgeCount at that point, so
        // it stores whatever value the app holds when the task runs.
        asyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    appDao.updateBadge(app.packageName, app.activityName, app.badgeCount);
                } catch (Exception e) {
                    RuntimeUtils.warnOrDie(TAG, "Failed to save updated badge.", e);
                }
            }
        });

        notifyDataChanged();
    }

    /**
     * Removes the badge counts for all apps
     */
    public synchronized void clearBadges() {
        for (final App app: folderManager.getGridApps()) {
            final ActivityCountBadge activityCountBadge = new ActivityCountBadge(app.packageName, app.activityName);

            app.badgeCount = 0;
            badgeCounts.put(activityCountBadge, 0);

            notifyOnBadgeChangeListeners(activityCountBadge);

            asyncWorker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        appDao.updateBadge(app.packageName, app.activityName, app.badgeCount);
                    } catch (Exception e) {
                        RuntimeUtils.warnOrDie(TAG, "Failed to save updated badge.", e);
                    }
                }
            });

            notifyDataChanged();
        }
    }

    @Override
    public Integer getCountBadgeForActivity(final ActivityCountBadge activityCountBadge) {
        final Integer badgeCount = badgeCounts.get(activityCountBadge);

        // Returns null for a count of 0 or less to prevent views from displaying badges on empty counts.
        if (badgeCount == null || badgeCount <= 0) {
            return null;
        }

        return badgeCount;
    }

    private void notifyOnBadgeChangeListeners(final ActivityCountBadge activityCountBadge) {
        for (final OnBadgeCountChangeListener onBadgeCountChangeListener : onBadgeCountChangeListeners) {
            onBadgeCountChangeListener.onBadgeCountChange(activityCountBadge);
        }
    }

    /**
     * Register a listener for Badge Count Change events. To unregister, use unregisterOnBadgeChangeListener.
     *
     * @param onBadgeCountChangeListener the listener to add
     */
    public void registerOnBadgeChangeListener(final OnBadgeCountChangeListener onBadgeCountChangeListener) {
        onBadgeCountChangeListeners.add(onBadgeCountChangeListener);
    }

    /**
     * Unregister a listener for Badge Count Change events.
     *
     * @param onBadgeCountChangeListener the listener to remove
     */
    public void unregisterOnBadgeChangeListener(final OnBadgeCountChangeListener onBadgeCountChangeListener) {
        onBadgeCountChangeListeners.remove(onBadgeCountChangeListener);
    }

    /**
     * Renames the folder to have a title of 'newFolderName'.
     * @param folderId folder to rename.
     * @param newFolderName new name of the folder.
     */
    public void setFolderTitle(final FolderId folderId, final String newFolderName) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "setFolderTitle folderId: " + folderId + ", title: '" + newFolderName + "'");
        }

        interactionThreadGuard.assertOnThread();

        folderManager.setFolderTitle(folderId, newFolderName);
        notifyDataChanged();
    }

    /**
     * Moves an item from one location to another location within a folder.
     * @param folderId id of folder containing apps
     * @param from original location of moved item.
     * @param to new location of moved item.
     */
    public void moveItem(final FolderId folderId, final int from, final int to) {
        interactionThreadGuard.assertOnThread();

        // Move the item in the folder
        folderManager.moveItem(folderId, from, to);

        // Update the icon
        folderIconUpdater.updateFolderIcon(folderId);

        // Notify listeners by saying that our data has changed
        notifyDataChanged();

        // setGridModified writes the preference and reports the metric only the first time.
        setGridModified();
    }

    /**
     * Creates a new folder at the location of the target within the container folder,
     * containing the target and the source.
     *
     * @param containerFolderId the parent folder's id.
     * @param source           The source GridItem (app or shortcut).
     * @param target           The target location GridItem (app or shortcut) that will now be inside the new folder.
     * @param newFolderName    The name of the new folder.
     *
     * @return The newly created folder, or null if source and target are the same or null.
     */
    public Folder makeFolder(final FolderId containerFolderId, final GridItem source, final GridItem target,
                             final String newFolderName) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "makeFolder containerId: " + containerFolderId
                    + ", source: " + source
                    + ", target: " + target);
        }

        // Do nothing when source and target are the same or null
        if (source == target || source == null || target == null) {
            // source == target compares references; two equal but distinct items get past this
            // check.
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "makeFolder source and target cannot be same or null");
            }
            return null;
        }

        // The thread check comes after the argument check, so same-item or null arguments return
        // null from any thread.
        interactionThreadGuard.assertOnThread();

        // Create a folder.
        final Folder newFolder = new Folder(newFolderName, appIconUtils.makeUniqueIconPath());

        // target is passed before source.
        folderManager.makeFolder(containerFolderId, target, source, newFolder);

        // Update the icon so it has the new folder apps
        folderIconUpdater.updateFolderIcon(newFolder.uniqueId);

        // Notify data changed and set grid modified
        notifyDataChanged();
        setGridModified();

        // Report metrics
        appsGridMetricsManager.reportFolderCreated();

        return newFolder;
    }

    /**
     * Move source item into the folder destFolderId.
     *
     * @param source the item to move from.
     * @param srcFolderId the id of the folder the source item is currently located in.
     * @param destFolderId the id of the destination folder.
     */
    public void moveToFolder(final GridItem source, final FolderId srcFolderId, final FolderId destFolderId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "moveToFolder item: " + source
                    + ", srcId: " + srcFolderId
                    + ", destId: " + destFolderId);
        }

        interactionThreadGuard.assertOnThread();

        // Null arguments return after the thread check, leaving the grid unchanged.
        if (null == source || null == srcFolderId || null == destFolderId) {
            return;
        }

        folderManager.moveToFolder(source, srcFolderId, destFolderId);

        // The source folder may have been pruned; otherwise refresh its icon.
        final Optional<Folder> removedOrHiddenFolder = folderManager.checkAndPrune(srcFolderId);
        // If the source folder was pruned, it is removed or hidden in the database asynchronously
        // instead of getting a new icon.
        if (!removedOrHiddenFolder.hasValue) {
            folderIconUpdater.updateFolderIcon(srcFolderId);
        } else {
            folderManager.removeOrHideFoldersFromDatabaseAsync(Collections.singletonList(removedOrHiddenFolder.value));
        }
        folderIconUpdater.updateFolderIcon(destFolderId);

        notifyDataChanged();
        setGridModified();
    }

    /**
     * Move source item into the folder destFolderId at the given position.
     *
     * @param source the item to move from.
     * @param sourceFolderId the id of the folder the source item is currently located in.
     * @param destFolderId the id of the destination folder.
     * @param newPos the destination position to move this item into.
     */
    public void moveToFolder(final GridItem source, final FolderId sourceFolderId,
                             final FolderId destFolderId, final int newPos) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "moveToFolder item: " + source
                    + ", srcId: " + sourceFolderId
                    + ", destId: " + destFolderId
                    + ", newPos: " + newPos);
        }
        interactionThreadGuard.assertOnThread();

        moveToFolder(source, sourceFolderId, destFolderId);
        // The index is looked up after the move, so the item shifts from wherever moveToFolder
        // placed it to newPos. moveItem also updates the icon and notifies listeners.
        moveItem(destFolderId, folderManager.getFolder(destFolderId).items.indexOf(source), newPos);

        setGridModified();
    }


    // BEGIN BLOCK Pkg-related operations

    /**
     * Adds Apps and/or shortcuts (LauncherShortcutInfo) to the screen from the provided package.
     * @param packageName package whose apps should be added.
     */
    public synchronized void addPackage(final String packageName) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "addPackage '" + RuntimeUtils.obscure(packageName) + "'");
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Only this package's mounted, non-suppressed apps are compared, and only its grid items
        // can be removed, so other packages are untouched.
        final Collection<App> pmGridApps = suppressionManager
                .filterApps(pmFacade.getMountedApps(packageName));
        final Collection<App> memGridApps = folderManager.getGridApps(packageName);
        // All launchable apps are fetched only to decide which of the package's pinned shortcuts
        // are kept.
        final Collection<App> launchableApps = getLaunchableApps(pmFacade);
        final Collection<LauncherShortcutInfo> memGridShortcuts = folderManager
                .getGridShortcuts(packageName);
        final Collection<LauncherShortcutInfo> launcherAppsShortcutsForPgksApps =
                getLaunchableShortcuts(launchableApps,
                        shortcutManager.getPinnedShortcutsByPackage(packageName));

        refreshGridItems("addPackage", false, pmFacade, pmGridApps, memGridApps,
                memGridShortcuts, launcherAppsShortcutsForPgksApps);
    }

    /**
     * Updates the apps and/or shortcuts (LauncherShortcutInfo) from the provided package.
     * @param packageName name of package to update.
     */
    public synchronized void updatePackage(final String packageName) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "updatePackage '" + RuntimeUtils.obscure(packageName) + "'");
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        final Collection<App> pmGridApps = suppressionManager
                .filterApps(pmFacade.getMountedApps(packageName));
        final Collection<App> memGridApps = folderManager.getGridApps(packageName);
        final Collection<App> launchableApps = getLaunchableApps(pmFacade);
        final Collection<LauncherShortcutInfo> memGridShortcuts = folderManager
                .getGridShortcuts(packageName);
        final Collection<LauncherShortcutInfo> launcherAppsShortcutsForPgksApps =
                getLaunchableShortcuts(launchableApps,
                        shortcutManager.getPinnedShortcutsByPackage(packageName));
        refreshGridItems("updatePackage", false, pmFacade, pmGridApps, memGridApps,
                memGridShortcuts, launcherAppsShortcutsForPgksApps);
    }

    /**
     * Removes all apps and/or shortcuts from the provided package.
     * @param packageName package to remove.
     */
    public synchronized void removePackage(final String packageName) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "removePackage '" + RuntimeUtils.obscure(packageName) + "'");
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Unlike addPackage, suppression is not applied here.
        final Collection<App> pmGridApps = pmFacade.getMountedApps(packageName);
        final Collection<App> memGridApps = folderManager.getGridApps(packageName);
        final Collection<LauncherShortcutInfo> memGridShortcuts = folderManager.getGridShortcuts(packageName);
        final List<LauncherShortcutInfo> launcherAppsShortcutsForPgksApps =
                shortcutManager.getPinnedShortcutsByPackage(packageName);

        // notifyCms sends archive intents for the removed apps; hidden database apps whose package
        // is fully uninstalled are removed too.
        refreshGridItems("removePackage", true, pmFacade, pmGridApps, memGridApps,
                memGridShortcuts, launcherAppsShortcutsForPgksApps,
                true /* shouldClearFullyUninstalledHiddenDbApps */);
    }

    /**
     * Marks all grid apps from the provided package as unmounted.
     * @param packageName package to make unavailable.
     */
    public void makePackageUnavailable(final String packageName) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "makePackageUnavailable '" + RuntimeUtils.obscure(packageName) + "'");
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        final Collection<App> unavailableApps = CollectionUtils.filter(
                folderManager.getGridApps(),
                new CollectionUtils.Predicate<App>() {
                    @Override
                    public boolean p(final App app) {
                        return app != null && app.packageName.equals(packageName);
                    }
                }
        );

        for (final App app: unavailableApps) {
            // The apps stay in the grid, only unmounted; their badge entries are dropped and they
            // are broadcast as removed.
            app.unmount();
            badgeCounts.remove(new ActivityCountBadge(app.packageName, app.activityName));
        }

        broadcastAppsRemoved(unavailableApps);
        notifyDataChanged();
    }

    // END BLOCK

    /**
     * Requests uninstallation of the packages of the given apps.
     *
     * @param appsToRemove the list of apps to delete from the system.
     */
    public void uninstallApps(final Collection<App> appsToRemove) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "uninstallApps: '" + Arrays.toString(appsToRemove.toArray()));
        }
        // Package names are deduplicated, so several apps of one package send one name.
        uninstallHelper.sendUninstallPackageIntent(context, getPackageNames(appsToRemove));
    }

    /**
     * Get the object responsible for uninstalling client apps from the device.
     *
     * @return The object responsible for uninstalling client apps from the device.
     */
    public UninstallHelper getUninstallHelper() {
        return uninstallHelper;
    }

    public synchronized void clear() {
        folderManager.clearGrid();
        notifyDataChanged();
    }

    public void addListener(final String name, final Listener listener) {
        // A null name or listener is ignored; a second listener under the same name replaces the
        // first.
        if (listener != null && name != null) {
            listeners.put(name, listener);
        }
    }

    /**
     * Get a copy of the listeners listening to AppManager changes.
     * The method returns a copy to protect listener from external modifications to this collection.
     * @return Copy of listeners.
     */
    public Map<String, Listener> getListeners() {
        return new HashMap<>(listeners);
    }

    /**
     * Remove all listeners from AppManager including {@link AppRemovalListener} listeners.
     */
    public void removeAllListeners() {
        listeners.clear();
        appRemovedListeners.clear();
    }

    public void removeListener(final String name) {
        listeners.remove(name);
    }

    public void addAppRemovedListener(final AppRemovalListener listener) {
        if (listener == null) {
            return;
        }
        appRemovedListeners.add(listener);
    }

    /**
     * Get a copy of the listeners listening to Apps removal.
     * The method returns a copy to protect listener from external modifications to this collection.
     * @return Copy of listeners.
     */
    public List<AppRemovalListener> getAppRemovedListeners() {
        return new ArrayList<>(appRemovedListeners);
    }

    public void removeAppRemovedListener(final AppRemovalListener listener) {
        appRemovedListeners.remove(listener);
    }

    /**
     * Asynchronously notifies {@link AppRemovalListener} listeners that some apps have been removed.
     * @param removedApps the removed apps
     */
    protected void notifyAppsRemoved(final Collection<App> removedApps) {
        notifierHandler.post(new Runnable() {
            @Override
            public void run() {
                // Iterating a synchronizedList needs its lock. Listeners run on the main thread.
                synchronized (appRemovedListeners) {
                    for (final AppRemovalListener listener : appRemovedListeners) {
                        listener.onAppsRemoved(removedApps);
                    }
                }
            }
        });
    }

    /**
     * Notify main thread that the data has changed.
     */
    protected void notifyDataChanged() {
        // Coalesces updates. While dirty is set, a notifier post is already pending on the main
        // looper, so any number of calls before it runs produce a single round of onCacheUpdated.
        if (!dirty) {
            dirty = true;
            notifierHandler.post(notifier);
        }
    }

    // ----------------------------------------------------------------------

    public Folder getMainFolder() {
        return folderManager.getMainFolder();
    }

    public AppIconUtils getAppIconUtils() {
        return appIconUtils;
    }

    /**
     * Gets list of items in the main folder.
     * @return elements in main folder.
     */
    public List<GridItem> itemsInMainFolder() {
        final Folder folder = getMainFolder();
        return folder.getItems();
    }

    /**
     * Gets a folder for a folderId containing the items in that folder.
     * @param folderId folderId to search for.
     * @return folder for the id provided.
     */
    public Folder getFolder(FolderId folderId) {
        return folderManager.getFolder(folderId);
    }

    public DbHelper getDbHelper() {
        return folderManager.getDbHelper();
    }

    /**
     * Gets the manager responsible for managing changes to the folder cache and database.
     * @return FolderManager.
     */
    public FolderManager getFolderManager() {
        return folderManager;
    }

    protected Context getContext() {
        return context;
    }

    public PmFacade getPmFacade() {
        return pmFacade;
    }

    public AppsGridMetricsManager getAppsGridMetricsManager() {
        return appsGridMetricsManager;
    }

    public boolean isInitDone() {
        return initDone;
    }

    protected Set<String> getPackageNames(final Collection<App> apps) {
        final Set<String> packageNames;

        // null or empty input gives an empty, mutable set.
        if (apps != null && !apps.isEmpty()) {
            packageNames = new HashSet<>(apps.size());
            for (final App app : apps) {
                packageNames.add(app.packageName);
            }
        }
        else {
            packageNames = new HashSet<>();
        }

        return packageNames;
    }

    /**
     * Loads the badge drawable from disk into memory if it is not cached yet.
     * @param launcherShortcutInfo shortcut to load the badge drawable for.
     * @return false if the LauncherShortcutInfo has no drawable in memory or disk
     */
    public boolean saveBadgeDrawable(final LauncherShortcutInfo launcherShortcutInfo) {
        // Disk is read only when memory has no badge, and a badge found on disk is then cached.
        if (iconCache.getBadgeDrawable(launcherShortcutInfo) == null) {
            final String shortcutBadgePath = getAppIconUtils().getFullPath(launcherShortcutInfo.getPathToBadge());
            final Drawable badgeIcon = SicsDrawableFactory.getDrawable(context, shortcutBadgePath);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, " Fetching Badge for the shortcut"+launcherShortcutInfo +" Badge found: " + badgeIcon);
            }

            if (badgeIcon == null) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Badge not found for shortcut in memory as well as in the disk " + shortcutBadgePath);
                }
                return false;
            } else {
                iconCache.saveBadgeDrawable(launcherShortcutInfo, badgeIcon);
                return true;
            }
        } else {
            return true;
        }
    }

    public AppIconCache getIconCache() {
        return iconCache;
    }

    public FolderIconUpdater getFolderIconUpdater() {
        return folderIconUpdater;
    }

    /**
     * Adds shortcuts and apps to grid items, loading icons as necessary.
     * @param activityInfoProvider provider of activity info for apps.
     * @param gridAppsToAdd apps to add to the folder structure.
     * @param gridShortcutsToAdd shortcuts to add to the folder structure.
     */
    private void addItemsToGrid(final ActivityInfoProvider activityInfoProvider, final List<App> gridAppsToAdd, final List<LauncherShortcutInfo> gridShortcutsToAdd) {
        // unhide known items and their parents folders if they're hidden
        final Collection<GridItem> itemsUnhidden = folderManager.showAnyHiddenGridItems(gridAppsToAdd, gridShortcutsToAdd);
        // items that were unhidden are already in the grid and need not be added again
        final Set<App> appsToAnimate = new HashSet<>(gridAppsToAdd);
        // Example: when adding apps A and B, where B was a hidden grid item whose hidden parent
        // folder F is shown again, appsToAnimate is {B}, appsToAdd is [A] and folderClimbItems is
        // {F}.
        appsToAnimate.retainAll(itemsUnhidden);
        final List<App> appsToAdd = new ArrayList<>(gridAppsToAdd); // apps to add via folder structure method
        appsToAdd.removeAll(appsToAnimate);
        final Set<LauncherShortcutInfo> shortcutsToAnimate = new HashSet<>(gridShortcutsToAdd);
        shortcutsToAnimate.retainAll(itemsUnhidden);
        final List<LauncherShortcutInfo> shortcutsToAdd = new ArrayList<>(gridShortcutsToAdd); // shortcuts to add via folder structure method
        shortcutsToAdd.removeAll(shortcutsToAnimate);
        // the remaining unhidden items are folders whose icons need updating
        final Set<GridItem> folderClimbItems = new HashSet<>(itemsUnhidden);
        // Whatever remains must be a folder; folderUniqueIdMapper throws IllegalArgumentException
        // for anything else.
        folderClimbItems.removeAll(gridAppsToAdd); // discard added apps
        folderClimbItems.removeAll(gridShortcutsToAdd); // discard added shortcuts
        folderManager.addItemsToGrid(appsToAdd, shortcutsToAdd);
        // Icons load for every requested app, including unhidden ones, but only for newly added
        // shortcuts.
        iconCache.loadIcons(App.getActivityInfoPairs(activityInfoProvider, gridAppsToAdd), shortcutsToAdd);
        updateFolderIconsById(CollectionUtils.map(folderClimbItems, folderUniqueIdMapper));
    }

    /**
     * Hides any apps that are installed but disabled, hidden, or suppressed
     * and removes the other apps from the grid.
     * @param updatedMemApps apps to hide or remove
     * @param fullyUninstalledApps hidden apps that have been fully uninstalled
     * @param shortcutsToRemove shortcuts to hide or remove
     */
    private void removeItemsFromGrid(Collection<App> updatedMemApps, Collection<App> fullyUninstalledApps, final List<LauncherShortcutInfo> shortcutsToRemove) {
        // Apps that now count as hidden are hidden together with their package's shortcuts; the
        // rest are removed.
        final Set<App> hiddenMemApps = getHiddenApps(updatedMemApps);
        final Map<String, Collection<App>> memAppsMap = App.buildPackageNameMap(hiddenMemApps);
        final Collection<LauncherShortcutInfo> hiddenMemShortcuts = new ArrayList<>();
        for (LauncherShortcutInfo shortcutInfo : shortcutsToRemove) {
            // A shortcut is hidden with its app when the two share a package name.
            if (memAppsMap.containsKey(shortcutInfo.getPackageName())) {
                hiddenMemShortcuts.add(shortcutInfo);
            }
        }
        Collection<App> visibleMemApps = new ArrayList<>(updatedMemApps);
        visibleMemApps.removeAll(hiddenMemApps);
        Collection<LauncherShortcutInfo> visibleMemShortcuts = new ArrayList<>(shortcutsToRemove);
        visibleMemShortcuts.removeAll(hiddenMemShortcuts);

        // Hide and remove apps and shortcuts from grid, keeping track
        // of modified folders in affectedFolders.
        final Collection<Folder> affectedFolders = new LinkedHashSet<>();
        // The LinkedHashSet keeps a folder reported by both calls only once, so its icon is
        // updated once.
        affectedFolders.addAll(folderManager.hideAppsAndShortcuts(hiddenMemApps, hiddenMemShortcuts));
        affectedFolders.addAll(folderManager.removeItemsFromGrid(visibleMemApps, fullyUninstalledApps, visibleMemShortcuts));

        // Icon files are deleted only for removed items; hidden items keep theirs for when they
        // are shown again.
        deleteIcons(visibleMemApps);
        deleteIcons(visibleMemShortcuts);
        updateFolderIcons(affectedFolders);
    }

    /**
     * Filter out apps from a list that should be marked as hidden
     * @param apps apps to filter.
     * @return set of hidden apps.
     */
    private Set<App> getHiddenApps(final Collection<App> apps) {
        final Set<App> hiddenApps = new HashSet<>(apps.size());

        for (final App app: apps) {
            if (isAppHidden(app)) {
                hiddenApps.add(app);
            }
        }
        return hiddenApps;
    }

    /**
     * Determines if an app should be hidden.
     * @param app App to check.
     * @return whether the app should be hidden.
     */
    private boolean isAppHidden(final App app) {
        final boolean packageInstalled = packageManagerHelper.isPackageInstalled(app.packageName);
        final boolean isHidden;
        final String hiddenFlag;

        // Installed with an enabled activity: hidden only if restricted. Installed with the
        // activity not enabled: isActivityDisabled decides. Not installed during a restore:
        // hidden. Not installed otherwise: isPackageHidden decides.
        if (packageInstalled) {
            if (packageManagerHelper.isActivityEnabled(app.getComponentName())) {
                hiddenFlag = "appRestricted";
                isHidden = isAppRestricted(app);
            } else {
                hiddenFlag = "activityDisabled";
                isHidden = packageManagerHelper.isActivityDisabled(app.getComponentName());
            }
        } else {
            if (isRestoring) {
                // The app is not installed yet, but a restore is in progress: keep it hidden.
                hiddenFlag = "isRestoring";
                isHidden = true;
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "App " + app.appId + " not installed, but a restore is in" +
                            " progress, so keep it hidden");
                }
            } else {
                hiddenFlag = "packageHidden";
                isHidden = packageManagerHelper.isPackageHidden(app.packageName);
            }
        }

        if (isHidden && FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("App %s is hidden, reason: %s", app.toString(), hiddenFlag));
        }
        return isHidden;
    }

    /**
     * Checks if a single app is restricted.
     * @param app App to check.
     * @return true if the app is filtered out by the restriction provider, false otherwise.
     */
    private boolean isAppRestricted(final App app) {
        // The restriction provider filters collections
        final Collection<App> appCollection = new ArrayList<>(1);
        appCollection.add(app);
        // The filter removes entries in place, so an empty list afterwards means the app was
        // filtered out.
        pcSupprProvider.filter(appCollection);
        return appCollection.isEmpty();
    }

    /**
     * Updates the details of the given apps with the details from PM without removing or
     * adding items.
     *
     * @param activityInfoProvider the PM facade to read apps from.
     * @param gridAppsToUpdate apps to update.
     */
    private void syncAppsFromPm(final PmFacade activityInfoProvider, final Collection<App> gridAppsToUpdate) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "syncAppsFromPm: " + App.buildAppIdMap(gridAppsToUpdate).keySet());
        }
        final Collection<App> launchableApps = getLaunchableApps(activityInfoProvider);
        final Map<AppId, App>  nonSuppressedApps = App.buildAppIdMap(launchableApps);
        for (final App memApp : gridAppsToUpdate) {
            // Only apps that are still launchable are updated; apps absent from PM keep their
            // values.
            if (nonSuppressedApps.keySet().contains(memApp.appId)) {
                final App pmApp = nonSuppressedApps.get(memApp.appId);
                memApp.appFlags = pmApp.appFlags;
                memApp.appRestrictions = pmApp.appRestrictions;
                memApp.label = pmApp.label;
                memApp.apkFile = pmApp.apkFile;
            }
        }
    }

    private void refreshGridItems(final String trigger, final boolean notifyCms, final PmFacade activityInfoProvider) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Refresh in-memory data structures and notify interested parties. Source of Trigger: " + trigger);
        }
        final Collection<App> pmApps = getLaunchableApps(activityInfoProvider);
        final Collection<App> memApps = folderManager.getGridApps();
        final Collection<LauncherShortcutInfo> memLauncherShortcutInfo = folderManager.getGridShortcuts();
        final Boolean queryResults = shortcutManager.isQuerySucceeded();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "LauncherApps Query Result: " + queryResults);
        }
        // When the shortcut query failed, the grid's own shortcuts stand in as the PM list, so a
        // failed query removes none of them.
        final Collection<LauncherShortcutInfo> launcherShortcutsForPmApps =
                getLaunchableShortcuts(pmApps, queryResults
                        ? shortcutManager.getAllPinnedShortcuts() :
                            memLauncherShortcutInfo);
        refreshGridItems(trigger, notifyCms, activityInfoProvider, pmApps, memApps, memLauncherShortcutInfo,
                launcherShortcutsForPmApps);
    }

    /**
     * Synchronize apps and shortcuts in the folders with values fetched from PM. Load icons as necessary.
     * @param trigger reason for the synchronization.
     * @param notifyCms whether or not the CMS framework should be notified of any removed apps.
     * @param activityInfoProvider provider of activity information.
     * @param pmApps apps retrieved from PM.
     * @param memApps apps currently in memory.
     * @param memLauncherShortcutInfo shortcuts currently in memory.
     * @param launcherShortcutsForPmApps shortcuts retrieved from PM.
     */
    synchronized void refreshGridItems(final String trigger,
                                       final boolean notifyCms,
                                       final ActivityInfoProvider activityInfoProvider,
                                       final Collection<App> pmApps,
                                       final Collection<App> memApps,
                                       final Collection<LauncherShortcutInfo> memLauncherShortcutInfo,
                                       final Collection<LauncherShortcutInfo> launcherShortcutsForPmApps) {
        refreshGridItems(trigger, notifyCms, activityInfoProvider, pmApps, memApps, memLauncherShortcutInfo, launcherShortcutsForPmApps, false /* shouldClearFullyUninstalledHiddenDbApps */);
    }

    /**
     * Synchronize apps and shortcuts in the folders with values fetched from PM. Load icons as necessary.
     * @param trigger reason for the synchronization.
     * @param notifyCms whether or not the CMS framework should be notified of any removed apps.
     * @param activityInfoProvider provider of activity information.
     * @param pmApps apps retrieved from PM.
     * @param memApps apps currently in memory.
     * @param memLauccherShortcutInfo shortcuts currently in memory.
     * @param launcherShortcutsForPmApps shortcuts retrieved from PM.
     * @param shouldClearFullyUninstalledHiddenDbApps whether hidden apps in the database that are fully uninstalled should also be removed
     */
    synchronized void refreshGridItems(final String trigger,
                                       final boolean notifyCms,
                                       final ActivityInfoProvider activityInfoProvider,
                                       final Collection<App> pmApps,
                                       final Collection<App> memApps,
                                       final Collection<LauncherShortcutInfo> memLauccherShortcutInfo,
                                       final Collection<LauncherShortcutInfo> launcherShortcutsForPmApps,
                                       final boolean shouldClearFullyUninstalledHiddenDbApps) {
        // Refreshes that arrive before a sync finishes are dropped.
        if (!initDone) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "App init not done, skipping refreshGridItems source: " + trigger);
            }
            return;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "refreshGridItems source: " + trigger);
        }
        Systrace.traceBegin(TAG + "::refreshGridItems");
        // Renames run first. They swap the in-memory app for one carrying PM's activity name, so
        // the diff below sees an update rather than a removal plus an addition. memApps is changed
        // in place.
        try {
            // Replace in-memory apps whose single activity changed name in PM.
            final Map<AppId, AppId> updatedActivityNames = updateActivityNames(pmApps, memApps);

            // Apply the activity name changes in the database
            activityNameReplacer.replace(updatedActivityNames);

            final List<App> fullyUninstalledHiddenApps;
            if (shouldClearFullyUninstalledHiddenDbApps) {
                // Only removePackage asks for this. Hidden database apps whose package is fully
                // uninstalled are then removed as well.
                fullyUninstalledHiddenApps = getFullyUninstalledHiddenApps();
            } else {
                fullyUninstalledHiddenApps = Collections.emptyList();
            }

            if (!fullyUninstalledHiddenApps.isEmpty() && FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "fully removed apps that still in db: " + fullyUninstalledHiddenApps);
            }

            // Apps in PM that are not in memory.
            final List<App> appsToAdd = new ArrayList<>(pmApps);
            // Set difference by App equality. For PM {A, B, C} and memory {B, C, D}, the apps to
            // add are [A] and the apps to remove are [D].
            appsToAdd.removeAll(memApps);
            // Fully uninstalled hidden apps are never re-added.
            appsToAdd.removeAll(fullyUninstalledHiddenApps);
            if (!appsToAdd.isEmpty() && FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "apps to add: " + appsToAdd);
            }

            // Apps in memory that PM no longer has, plus fully uninstalled hidden apps.
            final List<App> appsToRemove = new ArrayList<>(
                    memApps.size() +
                            fullyUninstalledHiddenApps.size());
            appsToRemove.addAll(memApps);
            appsToRemove.removeAll(pmApps);
            for (final App fullyUninstalledHiddenApp : fullyUninstalledHiddenApps) {
                // Added without duplicates, so an app already leaving PM is not listed twice.
                if (!appsToRemove.contains(fullyUninstalledHiddenApp)) {
                    appsToRemove.add(fullyUninstalledHiddenApp);
                }
            }

            if (!appsToRemove.isEmpty() && FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "apps to remove: " + appsToRemove);
            }

            // New apps are inserted in system app order, then by label.
            Collections.sort(appsToAdd, systemAppComparator);

            // Notify CMS framework that something is being removed.
            if (notifyCms) {
                // Archive intents go out before the grid changes.
                notifyCmsAppsRemoved(getContext(), appsToRemove);
            }

            //wtf on missing system app
            for (App app : appsToRemove) {
                if (isSysApp(app)) {
                    Log.wtf(TAG, "System app: " + app + " is removed");
                }
            }

            // Remove badge counts for removed apps.
            final Collection<App> removedApps = getUnavailableApps(pmApps, memApps);
            // Suppressed PM apps and unmounted grid apps lose their badge entries and are
            // broadcast as removed, along with the apps actually being removed.
            removedApps.addAll(appsToRemove);
            if (!removedApps.isEmpty()) {
                for (final App removedApp : removedApps) {
                    badgeCounts.remove(new ActivityCountBadge(removedApp.packageName, removedApp.activityName));
                }

                broadcastAppsRemoved(removedApps);
            }

            // Update existing apps and shortcuts with values from PM.
            final List<App> appsToUpdate = updateApps(activityInfoProvider, memApps, pmApps);

            final List<LauncherShortcutInfo> shortcutsToUpdate = updateExistingShortcuts(launcherShortcutsForPmApps, memLauccherShortcutInfo);

            // Updates are applied before the removals and additions below.
            folderManager.updateGridItems(appsToUpdate, shortcutsToUpdate, updatedActivityNames);

            // Hide or remove obsolete apps and shortcuts.
            final List<LauncherShortcutInfo> shortcutsToRemove = new ArrayList<>(memLauccherShortcutInfo);
            // Shortcuts that are in memory but missing from the PM list.
            shortcutsToRemove.removeAll(launcherShortcutsForPmApps);

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "shortcuts to remove: " + shortcutsToRemove);
            }
            removeItemsFromGrid(appsToRemove, fullyUninstalledHiddenApps, shortcutsToRemove);

            // If the grid was never modified, new system apps are inserted into the main folder.
            if (!wasGridModified()) {
                // With an unmodified grid, new system apps go through insertSysApps and are taken
                // out of appsToAdd so they are not added twice.
                final Collection<App> sysAppsToInsert = filterSysApps(appsToAdd);
                if (!sysAppsToInsert.isEmpty()) {
                    appsToAdd.removeAll(sysAppsToInsert);
                    insertSysApps(activityInfoProvider, sysAppsToInsert);
                    broadcastAppsAdded(sysAppsToInsert);
                }
            }

            // See what shortcuts we need to add from the new launcher shortcuts list
            final List<LauncherShortcutInfo> shortcutsToAdd = new ArrayList<>(launcherShortcutsForPmApps);
            shortcutsToAdd.removeAll(memLauccherShortcutInfo);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "shortcuts to add: " + shortcutsToAdd);
            }

            addItemsToGrid(activityInfoProvider, appsToAdd, shortcutsToAdd);
            if (!appsToAdd.isEmpty()) {
                broadcastAppsAdded(appsToAdd);
            }

            notifyDataChanged();

            // Removal listeners are posted to the main thread after the data-change post.
            notifyAppsRemoved(appsToRemove);

            // Runs once per restorable preferences: the full PM list is broadcast for the recency
            // rebuild, then the flag is committed.
            if (!LauncherPreferenceManager.getRestorableSharedPreferences(context).getBoolean("APP_RECENCY_REBUILT", false)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Running one-time job for rebuilding app recency db in FireAppsCardProducer.");
                }
                broadcastAppsRecencyRebuild(pmApps);
                Utils.commitPreferenceEdit(LauncherPreferenceManager.getRestorableSharedPreferences(context).edit().putBoolean("APP_RECENCY_REBUILT", true));
            }
        } finally {
            Systrace.traceEnd();
        }
    }

    private List<App> getFullyUninstalledHiddenApps() {
        // Makes one PM query per hidden database app.
        return allDbHiddenAppProvider.getApps().stream()
                .filter(app -> packageManagerHelper.isHiddenAppUninstalled(app.packageName))
                .collect(Collectors.toList());
    }
    /**
     * Adds newly added short cuts.
     * @param newlyAddedShortcutPairs LauncherShortcutInfo&ShortcutInfo pairs.
     */
    public void addShortcuts(final Pair<List<LauncherShortcutInfo>, List<ShortcutInfo>> newlyAddedShortcutPairs) {
        // Update internal store with the updated Shortcuts
        shortcutManager.addShortcutList(newlyAddedShortcutPairs);
        // Will need to refresh the folder structures
        refreshGridItems("AddShortcuts", false, pmFacade);
    }

    /**
     * Removes shortcuts from the folder structures.
     * @param removedShortcuts LauncherShortcutInfo shortcuts to remove.
     */
    public void removeShortcuts(final List<LauncherShortcutInfo> removedShortcuts) {
        // Remove from internal store
        shortcutManager.removeShortcutList(removedShortcuts);
        // Update shortcuts on the grid.
        refreshGridItems("RemoveShortcut", false, pmFacade);
    }

    /**
     * Updates the shortcuts in the folder structures.
     * @param updatedShortcuts NewShortcuts
     */
    public void updateShortcuts(final List<LauncherShortcutInfo> updatedShortcuts) {
        shortcutManager.reload();
        for (final LauncherShortcutInfo updateShortcut : updatedShortcuts) {
            // Each shortcut's icon path is marked before loadIcons below reloads these icons;
            // folders holding the shortcuts then get new icons.
            getAppIconUtils().markIconRetryWrite(updateShortcut.getPathToIcon());
        }
        iconCache.loadIcons(Collections.<Pair<App, ActivityInfo>>emptyList(), updatedShortcuts);
        updateFolderIcons(folderManager.getFoldersContainingItems(new ArrayList<GridItem>(updatedShortcuts)));
        refreshGridItems("UpdateShortcuts", false, pmFacade);
    }

    /**
     * Updates activity names of apps in memory and returns a map from old app ids to new app ids.
     * @param pmApps apps fetched from PM.
     * @param memApps apps currently in memory.
     * @return mapping of old app ids to new app ids.
     */
    private Map<AppId, AppId> updateActivityNames(final Collection<App> pmApps, final Collection<App> memApps) {
        final Map<String, Collection<App>> memAppMap = App.buildPackageNameMap(memApps);
        final Map<String, Collection<App>> pmAppMap = App.buildPackageNameMap(pmApps);
        final Map<AppId, AppId> replacementMap = new HashMap<>();

        for (final String packageName : pmAppMap.keySet()) {
            // A name change is inferred only when the package has exactly one activity both in PM
            // and in memory. With several activities, renames cannot be matched and show up as an
            // addition plus a removal.
            if (pmAppMap.get(packageName).size() == 1 && memAppMap.containsKey(packageName)) {
                if (memAppMap.get(packageName).size() == 1) {
                    final App memApp = memAppMap.get(packageName).iterator().next();
                    final App pmApp = pmAppMap.get(packageName).iterator().next();
                    if (memApp != null && pmApp != null && !memApp.activityName.equals(pmApp.activityName)) {
                        final Long databaseId = memApp.databaseId;
                        replacementMap.put(new AppId(memApp.packageName, memApp.activityName), new AppId(pmApp.packageName, pmApp.activityName));
                        // The replacement keeps the in-memory label, update time, flags,
                        // restrictions, badge count and database id, but takes PM's activity name
                        // and icon path. Example: memory p/Old and PM p/New give the map entry
                        // p/Old → p/New.
                        final App newApp = new App(memApp.packageName, pmApp.activityName, memApp.label, pmApp.pathToIcon,
                                memApp.packageLastUpdateTime, memApp.appFlags, memApp.appRestrictions, memApp.badgeCount, memApp.apkFile);
                        newApp.databaseId = databaseId;
                        // The caller's collection is modified, so it holds the renamed app from
                        // here on.
                        memApps.remove(memApp);
                        memApps.add(newApp);
                    }
                }
            }
        }
        return replacementMap;
    }

    /**
     * Finds apps that were suppressed or are no longer mounted.
     * @param pmApps apps fetched from PM.
     * @param memApps apps currently in memory.
     * @return the suppressed PM apps and the unmounted apps in memory
     */
    private Collection<App> getUnavailableApps(final Collection<App> pmApps, final Collection<App> memApps) {
        Collection<App> unavailableApps = new ArrayList<>(pmApps);
        // The difference is the set of PM apps that suppression filters out.
        unavailableApps.removeAll(suppressionManager.filterApps(pmApps));
        for (App memApp : memApps) {
            if (!memApp.isMounted()) {
                unavailableApps.add(memApp);
            }
        }
        return unavailableApps;
    }

    /**
     * Compare shortcuts fetched from PM with shortcuts already in memory. Update shortcut labels using the new values from PM without changing the location of shortcuts in the folder structure.
     * @param pmLauncherShortcutInfo shortcuts fetched from PM.
     * @param memLauncherShortcutInfo shortcuts in memory.
     * @return shortcuts that were updated.
     */
    private List<LauncherShortcutInfo> updateExistingShortcuts(
            final Collection<LauncherShortcutInfo> pmLauncherShortcutInfo,
            final Collection<LauncherShortcutInfo> memLauncherShortcutInfo) {

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "updateGridItems memShortcuts: " + memLauncherShortcutInfo + " and LauncherAppsShortcuts: " + pmLauncherShortcutInfo);
        }

        final Map<LauncherShortcutInfo.ShortcutId, LauncherShortcutInfo> shortcutMap = LauncherShortcutInfo.buildShortcutIdMap(memLauncherShortcutInfo);
        final Map<LauncherShortcutInfo.ShortcutId, LauncherShortcutInfo> launcherAppShortCutsMap = LauncherShortcutInfo.buildShortcutIdMap(pmLauncherShortcutInfo);
        final List<LauncherShortcutInfo> updatedShortcuts = new ArrayList<>();

        for (Map.Entry<LauncherShortcutInfo.ShortcutId, LauncherShortcutInfo> entry : shortcutMap.entrySet()) {
            final LauncherShortcutInfo.ShortcutId shortcutId = entry.getKey();
            final LauncherShortcutInfo shortcutToUpdate = entry.getValue();
            boolean isShortcutUpdated = false;

            LauncherShortcutInfo launcherShortcut = launcherAppShortCutsMap.get(shortcutId);
            // Shortcuts missing from PM are left alone here; removal happens in refreshGridItems.
            if (launcherShortcut != null) {
                if (!launcherShortcut.getShortLabel().equals(shortcutToUpdate.getShortLabel())) {
                    // The short label is also copied into the label field. Only labels are
                    // compared, never icons.
                    shortcutToUpdate.setShortLabel(launcherShortcut.getShortLabel());
                    shortcutToUpdate.label = launcherShortcut.getShortLabel();
                    isShortcutUpdated = true;
                }
                if (!launcherShortcut.getLongLabel().equals(shortcutToUpdate.getLongLabel())) {
                    shortcutToUpdate.setLongLabel(launcherShortcut.getLongLabel());
                    isShortcutUpdated = true;
                }
            }
            if (isShortcutUpdated) {
                updatedShortcuts.add(shortcutToUpdate);
            }
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "list of Updated Shortcuts:  " + updatedShortcuts);
        }
        return updatedShortcuts;
    }

    /**
     * Update apps in memory with values from PM.  Load app icons if necessary. Update folders containing the modified apps.
     * @param activityInfoProvider provider of activity information.
     * @param memApps apps currently in memory.
     * @param pmApps apps fetched from PM.
     * @return apps that were updated.
     */
    private List<App> updateApps(final ActivityInfoProvider activityInfoProvider, final Collection<App> memApps, final Collection<App> pmApps) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "updateApps memApps: " + App.buildAppIdMap(memApps).keySet() + ", \npmApps: "
                    + App.buildAppIdMap(pmApps).keySet());
        }
        final Map<AppId, App> memAppsMap = App.buildAppIdMap(memApps);
        final Map<AppId, App> pmAppsMap = App.buildAppIdMap(pmApps);
        final List<App> updatedApps = new ArrayList<>();

        for (Map.Entry<AppId, App> entry : memAppsMap.entrySet()) {
            final AppId appId = entry.getKey();
            final App memApp = entry.getValue();
            boolean isAppUpdated = false;

            final App pmApp = pmAppsMap.get(appId);
            if (pmApp != null) {
                if (!pmApp.label.equals(memApp.label)) {
                    memApp.label = pmApp.label;
                    isAppUpdated = true;
                }
                if (!pmApp.apkFile.equals(memApp.apkFile)) {
                    memApp.apkFile = pmApp.apkFile;
                    isAppUpdated = true;
                }
                if (pmApp.appFlags != memApp.appFlags) {
                    memApp.appFlags = pmApp.appFlags;
                    isAppUpdated = true;
                }

                if (pmApp.packageLastUpdateTime != memApp.packageLastUpdateTime) {
                    memApp.packageLastUpdateTime = pmApp.packageLastUpdateTime;
                    isAppUpdated = true;
                }

                // Restriction arrays are compared by content; flags and update time by value.
                if (!Arrays.equals(pmApp.appRestrictions, memApp.appRestrictions)) {
                    memApp.appRestrictions = pmApp.appRestrictions;
                    isAppUpdated = true;
                }
            }
            if (isAppUpdated) {
                updatedApps.add(memApp);
            }
        }

        if (!updatedApps.isEmpty()) {
            // Broadcast only when at least one app changed.
            broadcastAppsUpdated(updatedApps);
        }

        // Update any icons that have changed for updated apps.
        iconCache.loadIcons(App.getActivityInfoPairs(activityInfoProvider, updatedApps), Collections.<LauncherShortcutInfo>emptyList());

        // Update containing folder icons as well.
        updateFolderIcons(folderManager.getFoldersContainingItems(new ArrayList<GridItem>(updatedApps)));

        return updatedApps;
    }

    /**
     * Saves app and shortcut icons to disk.
     * @param apps apps to save icons for.
     * @param shortcuts shortcuts to save icons for.
     */
    private void saveIconsToDisk(final Map<App, ActivityInfo> apps,
                                 final Collection<LauncherShortcutInfo> shortcuts) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "saveIconsToDisk: app: " + App.buildAppIdMap(apps.keySet()).keySet() + ", shortcuts: " + LauncherShortcutInfo.buildShortcutIdMap(shortcuts).keySet());
        }
        if ((apps == null || apps.isEmpty()) && (shortcuts == null || shortcuts.isEmpty())) {
            return;
        }
        for (final App app : apps.keySet()) {

            final AppIconCache.Entry cached = iconCache.get(app);

            final Drawable drawable;
            try {
                // On P and below the configured icon size is used; newer releases render at the
                // maximum icon size.
                final int defaultIcon = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                        ? appIconUtils.getIconSize()
                        : appIconUtils.getMaxIconSize(context);
                drawable = pmIconDrawable.create(apps.get(app), defaultIcon);

                appIconUtils.saveIconToDisk(drawable, app.pathToIcon);

            } catch (final Exception e) {
                RuntimeUtils.warnOrDie(TAG, "Exception when creating icon: ", e);
            }
            // The entry is marked cached with its earlier timestamp after the attempt, whether or
            // not the save succeeded.
            iconCache.put(app, cached.timestamp, true);
        }

        for (final LauncherShortcutInfo shortcut : shortcuts) {
            Drawable launcherAppsShortcutIcon = null;
            boolean saved = false;
            try {
                launcherAppsShortcutIcon = shortcutManager.getShortcutTileIcon(shortcut);
                if (launcherAppsShortcutIcon != null) {
                    // Resources.getSystem() supplies the density for the generated bitmap.
                    final BitmapDrawable shortcutIcon = new BitmapDrawable(
                            Resources.getSystem(),
                            shortcutImageGenerator.createIcon(
                                    context,
                                    launcherAppsShortcutIcon));
                    saved = appIconUtils.saveIconToDisk(shortcutIcon, shortcut.getPathToIcon());
                } else {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Failed to find shortcut tile icon for shortcut: " + shortcut);
                    }

                    //Get appropriate default fallback icon
                    Drawable defaultIcon = isSilkShortcut(shortcut.getPackageName()) ?
                            context.getDrawable(R.drawable.silk_fallback_icon)
                            : context.getDrawable(R.drawable.shortcut_general_fallback_icon);

                    // A missing tile icon gets a fallback chosen by package. The continue skips
                    // the cache update below because it is already done here.
                    iconCache.put(shortcut, appIconUtils.saveIconToDisk(defaultIcon, shortcut.getPathToIcon()));
                    continue;
                }
            } catch (final Exception e) {
                RuntimeUtils.warnOrDie(TAG, "Exception when creating icon: ", e);
            }
            iconCache.put(shortcut, saved);
        }
    }

    /**
     * Saves a LauncherShortcutInfo's badge to disk
     *
     * @param shortcuts shortcuts to save badges for.
     */
    private void saveBadgesToDisk(final Collection<LauncherShortcutInfo> shortcuts) {

        if (shortcuts == null || shortcuts.isEmpty()) {
            return;
        }

        // All database apps are loaded once per call and grouped by package.
        final Map<String, Collection<App>> pmApps = App.buildPackageNameMap(appDao.loadAll());

        for (final LauncherShortcutInfo launcherShortcutInfo : shortcuts) {
            try {
                AppIconCache.Entry cachedIconEntry = getIconCacheEntryFromShortcut(launcherShortcutInfo);

                // Only logged; a missing entry does not stop the badge from being made.
                if (cachedIconEntry == null) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Did not find cached app icon entry for shortcut: " + launcherShortcutInfo);
                    }
                }

                ShortcutBadgeGenerator launcherBadge = new ShortcutBadgeGenerator(context);
                Drawable pmAppIconForShortcut = null;

                Collection<App> appsForShortcut = pmApps.get(launcherShortcutInfo.getPackageName());
                if (appsForShortcut != null && !appsForShortcut.isEmpty()) {

                    final ArrayList<App> apps = new ArrayList<>(appsForShortcut);
                    // The first app of the package supplies the badge image, read from its icon
                    // file on disk.
                    final App pmApp = apps.get(0);

                    // Fetch the PM App Icon from Disk
                    final String pathToDrawable =
                            appIconUtils.getFullPath(pmApp.pathToIcon);
                    pmAppIconForShortcut = SicsDrawableFactory.getDrawable(
                            context,
                            pathToDrawable);
                }

                // Falls back to the default badge when the package has no database app or its icon
                // file is missing.
                if (pmAppIconForShortcut == null) {
                    //Fall back to the default badge
                    pmAppIconForShortcut = context.getDrawable(R.drawable.shortcut_fallback_badge);
                }

                //Create backing badge
                final Drawable badge = launcherBadge.createBadgeIcon(pmAppIconForShortcut);

                appIconUtils.saveIconToDisk(badge, launcherShortcutInfo.getPathToBadge());
                iconCache.saveBadgeDrawable(launcherShortcutInfo, badge);

                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Successfully Saving Badge in Disk for the following shortcut: " + launcherShortcutInfo);
                }

            } catch (final Exception e) {
                RuntimeUtils.warnOrDie(TAG, "Exception when creating icon: ", e);
            }
        }
    }

    private AppIconCache.Entry getIconCacheEntryFromShortcut(final LauncherShortcutInfo launcherShortcutInfo) {

        final List<App> shortcutDetails = new ArrayList<>(appDao.findByPackageName(launcherShortcutInfo.getPackageName()));

        if (shortcutDetails.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Did not find app associated with current shortcut: " + launcherShortcutInfo);
            }
            return null;
        }

        // Returns the first app of the package whose icon is cached; null if none is cached or the
        // package has no database app.
        for (App shortcutDetail : shortcutDetails) {

            final AppIconCache.Entry cached = iconCache.get(shortcutDetail);

            //Find an app of the shortcut's package with a cached icon
            if (cached != null && cached.cached) {
                return cached;
            }
        }
        return null;
    }

    private Boolean isSilkShortcut(final String packageName) {
        if (packageName == null) {
            return false;
        }

        return packageName.equals("com.amazon.cloud9");
    }

    /**
     * Deletes icons on disk for the provided items.
     * @param appsToDelete items to delete icons for.
     * @param <T> type of item.
     */
    private <T extends GridItem> void deleteIcons(final Collection<T> appsToDelete) {
        if (appsToDelete != null && !appsToDelete.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "deleteIcons " + appsToDelete.size());
            }
            for (final T app : appsToDelete) {
                // The entry is marked uncached before the file is deleted, so readers stop using
                // the path. Shortcuts lose their badge file as well.
                iconCache.put(app, false);
                if (app instanceof LauncherShortcutInfo) {
                    final LauncherShortcutInfo shortcutInfo = (LauncherShortcutInfo) app;
                    appIconUtils.deleteIconFromDisk(shortcutInfo.getPathToBadge());
                }
                appIconUtils.deleteIconFromDisk(app.pathToIcon);
            }
        }
    }

    /**
     * Updates icons for collection of folders, or deletes them if their item lists are empty.
     * @param affectedFolders folders to update the icon for.
     */
    private void updateFolderIcons(final Collection<Folder> affectedFolders) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "updateFolderIcons " + affectedFolders);
        }
        if (affectedFolders == null) {
            return;
        }
        for (final Folder folder : affectedFolders) {
            if (folder == null) {
                continue;
            }
            // Empty folders have their icon deleted rather than regenerated. A null collection or
            // null entries are skipped.
            if (!folder.items.isEmpty()) {
                folderIconUpdater.updateFolderIcon(folder.uniqueId);
            } else {
                deleteIcons(Collections.singleton(folder));
            }
        }
    }

    /**
     * Updates icons for the folders with the given ids
     * @param folderUniqueIds unique ids of folders whose icons should be updated
     */
    private void updateFolderIconsById(final Collection<FolderId> folderUniqueIds) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "updateFolderIconsById " + folderUniqueIds);
        }
        if (null == folderUniqueIds) {
            return;
        }
        for (final FolderId id : folderUniqueIds) {
            final Folder folder = folderManager.getFolder(id);
            // Ids whose folder no longer exists are skipped.
            if (null != folder) {
                folderIconUpdater.updateFolderIcon(folder.uniqueId);
            }
        }
    }

    /**
     * Returns the icon's cached timestamp
     *
     * @param item the item to examine
     * @return the timestamp or -1 if it does not currently have a cached
     * icon
     */
    public long getIconTimestamp(final GridItem item) {
        final AppIconCache.Entry cached = iconCache.get(item);

        return cached != null && cached.cached ? cached.timestamp : -1;
    }

    /**
     * Returns an item's icon path as a string.
     *
     * @param item the grid item from which to deduce the path
     * @return path to the icon, or null if the item is not in the icon cache
     */
    public String getIconPath(final GridItem item) {
        final AppIconCache.Entry cached = iconCache.get(item);

        return cached == null ? null : cached.iconPath;
    }

    /**
     * Sets the cache object that contains the Drawable objects for app icons.
     */
    public void setDrawableCache(final DrawableCache drawableCache) {
        // null falls back to the no-op cache. folderIconUpdater receives the same object, since it
        // was built with the no-op cache.
        this.drawableCache = drawableCache != null ? drawableCache : NULL_DRAWABLE_CACHE;
        folderIconUpdater.setDrawableCache(this.drawableCache);
    }

    /**
     * Loads from the preferences whether the user ever modified the apps grid.
     */
    private void initGridModified() {
        this.wasGridModified = LauncherPreferenceManager.getRestorableSharedPreferences(context).getBoolean(WAS_GRID_MODIFIED, false);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "initGridModified wasGridModified:" + this.wasGridModified);
        }
    }

    /**
     * Whether the app icon size differs from the one stored in the preferences.
     * @return whether app icon size changed.
     */
    private boolean hasAppIconSizeChanged() {
        // Reads -1 when nothing has been stored. That never equals a real size, so the first start
        // always counts as a change.
        final int oldAppIconSize = LauncherPreferenceManager.getRestorableSharedPreferences(context).getInt(APP_ICON_SIZE, -1);
        final int newAppIconSize;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            newAppIconSize = appIconUtils.getIconSize();
        } else {
            // Above P the size is compared in dp; 144 px at density 2.0 gives 72. This is the same
            // formula fullSync uses for the stored value.
            newAppIconSize = Math.round(appIconUtils.getIconSize() / context.getResources().getDisplayMetrics().density);
       }
        final boolean result = newAppIconSize != oldAppIconSize;

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("hasAppIconSizeChanged? old(%s) new(%s)", oldAppIconSize, newAppIconSize));
        }
        return result;
    }

    /**
     * Records that the Apps Grid was modified.
     * Report metrics if this update is performed for the first time.
     */
    private void setGridModified() {
        // The preference and the metric are written only on the first modification.
        if (!this.wasGridModified) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "setGridModified");
            }
            this.wasGridModified = true;
            Utils.commitPreferenceEdit(LauncherPreferenceManager.getRestorableSharedPreferences(context).edit().putBoolean(WAS_GRID_MODIFIED, true));
            appsGridMetricsManager.reportAppsGridModified();
        }
    }

    /**
     * Check if the Apps Grid was ever modified.
     * @return True if the Apps Grid was modified.
     */
    public boolean wasGridModified() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "wasGridModified: " + this.wasGridModified);
        }
        return wasGridModified;
    }

    /**
     * Set all system apps
     * @param sysAppOrder system apps as "package-activity" strings
     */
    private void setSysApps(final List<String> sysAppOrder) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "setSysApps appOrder: " + buildSysAppOrderLogString(sysAppOrder));
        }
        for (final String sysApp : sysAppOrder) {
            addSysApp(sysApp);
        }
    }

    /**
     * Add a new system app
     */
    void addSysApp(String app) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "addSysApp: " + buildSysAppOrderLogString(Collections.singletonList(app)));
        }

        sysApps.add(parseSysApp(app));
    }

    /**
     * Reset all system apps.
     *
     * @param sysAppOrder system apps as "package-activity" strings
     */
    private void resetSysApp(final List<String> sysAppOrder) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "resetSysApps appOrder: " + buildSysAppOrderLogString(sysAppOrder));
        }
        sysApps.clear();
        setSysApps(sysAppOrder);
    }

    /**
     * Parse a system app and convert the string to a temp App data. This data should not be
     * persisted in DB.
     *
     * @param app "package-activity" string
     * @return app holding the package and activity name
     */
    private App parseSysApp(final String app) {
        // Entries must contain "-": "a.b-c.D" gives package "a.b" and activity "c.D". Without a
        // dash, reading index 1 throws ArrayIndexOutOfBoundsException; parts after a second dash
        // are dropped.
        final String[] pkgAndActivityNames = app.split("-");
        final String pkgName = pkgAndActivityNames[0];
        final String activityName = pkgAndActivityNames[1];

        // Return only the pkg name and activity name.
        // Others are not used for checking if this app is a system app
        return new App(pkgName, activityName, null, null, 0, 0, new File(""));
    }

    /**
     * If the given app is a system app
     *
     * @param app the app to check
     * @return whether the app or its package is in the system app order
     */
    private boolean isSysApp(final App app) {
        final List<String> pkgNameOrder = systemAppComparator.packageOrder;
        // Matches either an exact package-activity entry or any package named in the order, so
        // another activity of a listed package also counts.
        final boolean isSysApp = sysApps.contains(app) || pkgNameOrder.contains(app.packageName);
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "isSysApp app: " + app.appId + ", isSysApp: " + isSysApp);
        }
        return isSysApp;
    }

    /**
     * Filter the system apps from the given apps.
     *
     * @param apps the given apps for filtering
     * @return the system apps
     */
    private Collection<App> filterSysApps(final Collection<App> apps) {
        final Collection<App> filtered = new ArrayList<App>();
        for (final App app : apps) {
            if (isSysApp(app)) {
                filtered.add(app);
            }
        }
        return filtered;
    }

    /**
     * Add these sys apps into the main screen.
     *
     * @param sysAppsToInsert system apps to insert
     */
    private void insertSysApps(final ActivityInfoProvider activityInfoProvider,
                               final Collection<App> sysAppsToInsert) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "insertSysApps: " + App.buildAppIdMap(sysAppsToInsert).keySet());
        }
        // unhide known items and their parents folders if they're hidden
        final Collection<GridItem> itemsUnhidden =
                folderManager.showAnyHiddenGridItems(sysAppsToInsert, Collections.emptyList());
        // items that were unhidden are already in the grid and need not be inserted again
        final Set<App> appsToAnimate =
                new HashSet<>(sysAppsToInsert);
        // Same split as addItemsToGrid: unhidden apps are already placed, the rest go to
        // folderManager.insertApps, and leftover folders get new icons.
        appsToAnimate.retainAll(itemsUnhidden);
        final List<App> appsToAdd =
                new ArrayList<>(sysAppsToInsert); // apps to add via folder structure method
        appsToAdd.removeAll(appsToAnimate);
        // the remaining unhidden items are folders whose icons need updating
        final Set<GridItem> folderClimbItems =
                new HashSet<>(itemsUnhidden);
        folderClimbItems.removeAll(sysAppsToInsert); // discard added apps

        folderManager.insertApps(appsToAdd);
        iconCache.loadIcons(App.getActivityInfoPairs(activityInfoProvider, sysAppsToInsert),
                Collections.<LauncherShortcutInfo>emptyList());
        updateFolderIconsById(CollectionUtils.map(folderClimbItems, folderUniqueIdMapper));
    }

    /**
     * Builds obscured log entries for "package-activity" strings.
     *
     * @param sysAppOrder system apps as "package-activity" strings
     * @return Used for log only.
     */
    private List<String> buildSysAppOrderLogString(final List<String> sysAppOrder) {
        final List<String> sysAppLogs = new ArrayList<>(sysAppOrder.size());
        for (String app : sysAppOrder) {
            if (app == null) {
                continue;
            }
            final String[] pkgAndActivityNames = app.split("-");
            // Only used for logs; unlike parseSysApp, malformed entries are marked instead of
            // throwing.
            if (pkgAndActivityNames.length != 2) {
                sysAppLogs.add("[Invalid format]");
                continue;
            }
            // Obscure the pkg name and activity name in logs.
            sysAppLogs.add(String.format("[pkgName: %s, activityName: %s]",
                    RuntimeUtils.obscure(pkgAndActivityNames[0]),
                    RuntimeUtils.obscure(pkgAndActivityNames[1])));
        }
        return sysAppLogs;
    }

    /**
     * Method that updates the title of the utility apps.
     *
     * @return boolean indicating whether this change actually modified the title
     */
    public boolean updateUtilityAppsFolderTitle() {
        return utilitiesPresetFolder.updateTitle();
    }

    /**
     * Method that updates the Amazon apps folder title.
     *
     * @return True if the title has been modified.
     */
    public boolean updateAmazonAppsFolderTitle() {
        return amazonAppsPresetFolder.updateTitle();
    }

    /**
     * Method to get the count of apps in the grid
     *
     * @return the number of apps in the main folder and its folders
     */
    public int getAppsCount() {
        int count = 0;
        // Counts apps at the top level and one folder level down. Shortcuts and apps in deeper
        // folders are not counted.
        for (final GridItem item : itemsInMainFolder()) {
            if (item instanceof App) {
                count++;
            } else if (item instanceof Folder) {
                final Folder folder = (Folder) item;
                for (final GridItem subItem : folder.items) {
                    if (subItem instanceof App) {
                        count++;
                    }
                }
            }
        }
        return count;
    }
    /**
     * Notifies the app recency card producer that app database needs to be rebuilt completely.
     *
     * @param apps The current set of apps that are on the device.
     */
    private void broadcastAppsRecencyRebuild(final Collection<App> apps) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Notifying FireAppsCardProducer to rebuild app recency database.");
        }
        broadcastAppEvent("com.amazon.firelauncher.APP_RECENCY_REBUILD", apps);
    }

    /**
     * Broadcast the package names and activity names of added apps
     * @param apps the Apps that were added
     */
    private void broadcastAppsAdded(final Collection<App> apps) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(Locale.US, "Notifying CMS & launcher CMS producer %d apps added.", apps.size()));
        }
        broadcastAppEvent("com.amazon.firelauncher.appmanager.APPS_ADDED", apps);
    }

    /**
     * Broadcast the package names and activity names of updated apps
     * @param apps the Apps that were updated
     */
    private void broadcastAppsUpdated(final Collection<App> apps) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(Locale.US, "Notifying CMS & launcher CMS producer %d apps updated.", apps.size()));
        }
        broadcastAppEvent("com.amazon.firelauncher.appmanager.APPS_UPDATED", apps);
    }

    /**
     * Broadcast the package names and activity names of removed apps
     * @param apps the Apps that were removed
     */
    private void broadcastAppsRemoved(final Collection<App> apps) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(Locale.US, "Notifying CMS & launcher CMS producer %d apps removed.", apps.size()));
        }
        broadcastAppEvent("com.amazon.firelauncher.appmanager.APPS_REMOVED", apps);
    }

    /**
     * Sends broadcast Intent with App data, unless broadcasts are disabled.
     * @param intentAction Action of intent.
     * @param apps apps whose package and activity names are sent.
     */
    private void broadcastAppEvent(final String intentAction,
                                   final Collection<App> apps) {
        if (disableAppEventBroadcasts) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Broadcasts were disabled, not sending");
            }
            return;
        }
        final HashMap<String, String> pkgAndActivityNames = new HashMap<>(apps.size());
        for (final App eachApp : apps) {
            // Keyed by package, so for two apps of one package only the last activity is sent.
            pkgAndActivityNames.put(eachApp.packageName, eachApp.activityName);
        }
        final Intent intent = new Intent(intentAction);
        intent.putExtra("package_activity_names", pkgAndActivityNames);
        // Only receivers holding this permission get the broadcast.
        context.sendBroadcast(intent, "com.amazon.firelauncher.permission.PACKAGE_CHANGED");
    }

    /**
     * Sends an archive intent for each removed app.
     * @param appsToRemove the Apps that are to be removed
     */
    private void notifyCmsAppsRemoved(final Context context, final Collection<App> appsToRemove) {
        final Context appCtx = context.getApplicationContext();
        for (App eachApp : appsToRemove) {
            ArchiveAppIntent.send(appCtx, eachApp);
        }
    }

    /**
     * Wait for all tasks queued on the async worker to be completed.
     * @throws InterruptedException
     */
    public void awaitAsyncWork() throws InterruptedException {
        final CountDownLatch workerFinished = new CountDownLatch(1);
        // Returns once this marker task has run on asyncWorker.
        asyncWorker.execute(new Runnable() {
            @Override
            public void run() {
                workerFinished.countDown();
            }
        });
        workerFinished.await();
    }

    /**
     * Clear all registered listeners and shut down the AppManager executor.
     */
    public void tearDown() {
        removeAllListeners();
        folderManager.clearGrid();
        appIconLoader.tearDown();
        // shutdownNow interrupts running tasks and discards the queued ones.
        asyncWorker.shutdownNow();

        // Remove pending callbacks for notifier handler
        notifierHandler.removeCallbacksAndMessages(null);

        // Remove pending callbacks for main handler
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Comparator ordering apps by the system app order of the weblab state.
     */
    public static class SystemAppComparator extends AppComparator {
        private final DefaultAppsGridWeblabState weblabState;

        /**
         * Create the comparator from the {@link DefaultAppsGridWeblabState}.
         * @param weblabState the {@link DefaultAppsGridWeblabState} weblab condition.
         */
        public SystemAppComparator(final DefaultAppsGridWeblabState weblabState) {
            this.weblabState = weblabState;
            reset();
        }

        @Override
        public void reset() {
            // Re-reads the system apps from the weblab state, so the order can change after
            // construction.
            final List<String> appOrder = weblabState.getSystemApps();
            init(appOrder);
        }
    }

    public static class FixedAppComparator extends AppComparator {
        public FixedAppComparator (final List<String> appOrder) {
            init(appOrder);
        }

        /**
         * No-op: the order is fixed at construction.
         */
        @Override
        public void reset() {
        }
    }

    /**
     * Comparator used to compare two GridItem objects by app order, then by label.
     */
    public static abstract class AppComparator implements Comparator<GridItem> {

        // Strict app ordering based on package and activity name.
        private List<String> activityPackageOrder;

        // Packages for the corresponding activity package orders.
        private List<String> packageOrder;

        // Packages that have multiple activity entries within the
        // activityPackageOrder list
        private Set<String> repeatedPackages;
        private final Collator collator = Collator.getInstance();

        protected AppComparator() {
        }

        public abstract void reset();

        protected void init(final List<String> appOrder) {
            activityPackageOrder = appOrder;
            packageOrder = new ArrayList<>();
            repeatedPackages = new HashSet<>();

            for (final String activityPackage : appOrder) {
                // Every entry must contain "-". Otherwise indexOf returns -1 and substring throws.
                final String packageName = activityPackage.substring(0, activityPackage
                        .indexOf("-"));

                // Skip packages already known to repeat
                if (repeatedPackages.contains(packageName)) {
                    packageOrder.add(packageName);
                    continue;
                }

                // if package already seen:
                if (packageOrder.contains(packageName)) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Package %s is in the app order list multiple" +
                                        " times. Unable to infer positions based on this package, " +
                                        "removing from package order",
                                RuntimeUtils.obscure(packageName)));
                    }
                    repeatedPackages.add(packageName);
                }
                // Every occurrence of a package is added, so indexes match activityPackageOrder.
                // For ["p-A", "p-B", "p-C", "q-D"], packageOrder is [p, p, p, q]: q gets package
                // position 3, the same as q-D's activity position.
                packageOrder.add(packageName);
            }
        }

        @Override
        public int compare(final GridItem gridItem1, final GridItem gridItem2) {
            boolean isApp1 = gridItem1 instanceof App;
            boolean isApp2 = gridItem2 instanceof App;

            // Apps sort before non-apps. Two non-apps compare equal, so a stable sort keeps their
            // order.
            if (isApp1 || isApp2) {
                if (isApp1 == false) {
                    // Apps sort before non-apps.
                    return 1;
                }
                if (isApp2 == false) {
                    // Apps sort before non-apps.
                    return -1;
                }

                final Integer position1 = getAppPosition((App) gridItem1);
                final Integer position2 = getAppPosition((App) gridItem2);

                // Equal positions, including both being null, fall back to collator order of the
                // labels in the default locale.
                if (Objects.equals(position1, position2)) {
                    return collator.compare(gridItem1.label,
                            gridItem2.label);
                } else if (position1 == null) {
                    // Apps with no position go after positioned ones.
                    return 1;
                } else if (position2 == null) {
                    return -1;
                }

                // Positions are list indexes, so the subtraction cannot overflow.
                return position1 - position2;
            } else {
                // return equal if both objects are not app
                return 0;
            }
        }

        private Integer getAppPosition(final App app) {
            final String fullComponentName = getActivityPackageKey(app);
            // An exact package-activity match wins; otherwise the package position is used, unless
            // the package repeats in the order. With order ["p-A", "q-B"]: p/A → 0, q/Z → 1, r/C →
            // null.
            int position = activityPackageOrder.indexOf(fullComponentName);

            if (position >= 0) {
                return position;
            }

            position = packageOrder.indexOf(app.packageName);

            if (position >= 0 && !repeatedPackages.contains(app.packageName)) {
                return position;
            }

            return null;
        }

        private String getActivityPackageKey(final App app) {
            return app.packageName + "-" + app.activityName;
        }
    }

    /**
     * Cache of Drawable objects keyed by id and timestamp.
     */
    public static interface DrawableCache {
        /**
         * Stores a drawable for the given id and timestamp.
         *
         * @param id a unique identifier
         * @param timestamp an entry time for an immutable value
         * @param drawable a drawable object to be cached
         */
        void put(final String id, final long timestamp, final Drawable drawable);

        /**
         * Returns the cached drawable for the given id.
         *
         * @param id a unique key
         * @return the cached drawable, or null
         */
        Drawable get(final String id);
    }

    /**
     * Executor running the given runnables as AsyncTasks on a base executor.
     */
    private class IconTaskExecutor implements Executor {
        private final Set<AsyncTask<Void, Void, Void>> pendingTasks = Collections.newSetFromMap(new WeakHashMap<AsyncTask<Void, Void, Void>, Boolean>());
        private final ExecutorService baseExecutor;

        /**
         * Construct the {@link IconTaskExecutor}.
         * @param baseExecutor Executor the tasks run on.
         */
        public IconTaskExecutor(final ExecutorService baseExecutor) {
            this.baseExecutor = baseExecutor;
        }

        @Override
        public void execute(final Runnable runnable) {
             final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    // Registered before the task is queued, so a running task always counts as
                    // pending.
                    pendingTasks.add(this);
                }

                @Override
                protected Void doInBackground(final Void... params) {
                    runnable.run();
                    return null;
                }

                @Override
                protected void onPostExecute(final Void aVoid) {
                    pendingTasks.remove(this);
                    // onPostExecute runs on the main thread. Listeners are notified only when this
                    // was the last pending task: with three tasks, the first two completions see
                    // others pending, and only the third calls notifyDataChanged.
                    onIconTaskComplete(runnable, !pendingTasks.isEmpty());
                }
            };
            task.executeOnExecutor(baseExecutor);
        }
    }
}
