/*
 * Runs the home screen: a pager of content pages (a for-you page, an apps grid and an optional
 * library page) built through MagazineController, each fed by a card DataSource keyed by target
 * id. onCreate wires data sources, metrics, tutorial control and listeners, then defers slower
 * setup to tasks run after the first frame, and lifecycle callbacks fan out to a list of
 * LauncherLifecycleListener. Pages call initializePage, pageVisibilityChanged and cleanUpPage to
 * attach scroll managers, image loaders, impression handlers and fully drawn metrics. Intents
 * route navigation, tutorials and location permission requests. Static fields keep load state and
 * detectors across activity instances in one process.
 */
package com.amazon.firelauncher;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.collection.SimpleArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amazon.firecard.alexastateclient.DeviceAlexaState;
import com.amazon.firecard.deviceclient.clients.ConsumerApiClient;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SerialExecutor;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firelauncher.ads.AdImpressionHistory;
import com.amazon.firelauncher.ads.AdsRefreshManager;
import com.amazon.firelauncher.ads.AdsRefreshUpdater;
import com.amazon.firelauncher.ads.BidBasedExpiryTracker;
import com.amazon.firelauncher.ads.ImpressionBasedExpiryTracker;
import com.amazon.firelauncher.ads.WeblabbedExpiryTrackerDelegate;
import com.amazon.firelauncher.animation.ScrollAnimationManager;
import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.appsgrid.DemoModeMonitor;
import com.amazon.firelauncher.appsgrid.OverlayController;
import com.amazon.firelauncher.appsgrid.deliveries.DeliveriesAppsGrid;
import com.amazon.firelauncher.arcus.ArcusSyncUtils;
import com.amazon.firelauncher.cardlist.CardListFragment;
import com.amazon.firelauncher.cardlist.ContentPageFragment;
import com.amazon.firelauncher.cardlist.LibraryFragment;
import com.amazon.firelauncher.channels.ChannelTabTarget;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.channels.PageVisibilityBroadcaster;
import com.amazon.firelauncher.channels.filters.BasicCardFilters;
import com.amazon.firelauncher.channels.filters.FilterSetChangeListener;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;
import com.amazon.firelauncher.debugsettings.FireCardViewSettingsBridge;
import com.amazon.firelauncher.download.DownloadDataManager;
import com.amazon.firelauncher.images.LauncherImageLoader;
import com.amazon.firelauncher.images.LauncherSicsCache;
import com.amazon.firelauncher.images.MagazineImageMemoryManager;
import com.amazon.firelauncher.images.SicsImageLoader;
import com.amazon.firelauncher.images.SicsMetricsReporter;
import com.amazon.firelauncher.images.imagesource.AppsGridFolderMonitor;
import com.amazon.firelauncher.images.sics.wrapper.SicsCacheWrapper;
import com.amazon.firelauncher.job.DatabaseStatusReportJob;
import com.amazon.firelauncher.magazine.AdsRefreshEvent;
import com.amazon.firelauncher.magazine.HeaderBackground.ColorHeaderBackgroundLoader;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.magazine.PageEntryDetector;
import com.amazon.firelauncher.metrics.DelayedMetric;
import com.amazon.firelauncher.metrics.ForYouImpressionMetricsHandler;
import com.amazon.firelauncher.metrics.ForegroundMetricsReporter;
import com.amazon.firelauncher.metrics.FtueMetricsHandler;
import com.amazon.firelauncher.metrics.ImpressionMetricsHandler;
import com.amazon.firelauncher.metrics.LibraryImpressionMetricsHandler;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.PageEntryMetric;
import com.amazon.firelauncher.metrics.PageExitMetric;
import com.amazon.firelauncher.metrics.UpNextImpressionMetricsHandler;
import com.amazon.firelauncher.metrics.cardfinder.LinearCardFinder;
import com.amazon.firelauncher.metrics.cardfinder.UpNextCardFinder;
import com.amazon.firelauncher.metrics.drawn.AppsGridFullyDrawnMetric;
import com.amazon.firelauncher.metrics.drawn.CardListFullyDrawnMetric;
import com.amazon.firelauncher.metrics.drawn.DelayedMetricCallbackQueue;
import com.amazon.firelauncher.metrics.viewability.SnapshotGenerator;
import com.amazon.firelauncher.metrics.viewability.SnapshotObserver;
import com.amazon.firelauncher.recency.ForYouRecencyManager;
import com.amazon.firelauncher.recency.UpNextRecencyManager;
import com.amazon.firelauncher.search.MonitoringSearchWidgetController;
import com.amazon.firelauncher.services.BackgroundExecutor;
import com.amazon.firelauncher.services.ForegroundPoster;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.services.PostDrawPoster;
import com.amazon.firelauncher.tabs.DaliForYouFragment;
import com.amazon.firelauncher.tabs.TabSpec;
import com.amazon.firelauncher.template.TemplateOverrides;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.TemplatePreInflater;
import com.amazon.firelauncher.templatedatasources.UpNextDataSourcesManager;
import com.amazon.firelauncher.tutorial.LauncherTutorialController;
import com.amazon.firelauncher.tutorial.TutorialConstants;
import com.amazon.firelauncher.tutorial.TutorialType;
import com.amazon.firelauncher.ui.DaliPageMonitor;
import com.amazon.firelauncher.utils.LauncherInstrumentationRegistry;
import com.amazon.firelauncher.utils.LazyLoad;
import com.amazon.firelauncher.utils.QueuedPoster;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firelauncher.view.EnhancedViewPager;
import com.amazon.firelauncher.view.ScrimRemover;
import com.amazon.firelauncher.view.SearchWidgetHostLayout;
import com.amazon.firelauncher.view.SectionExpandStates;
import com.amazon.firelauncher.weblab.ForYouLibraryState;
import com.amazon.firelauncher.weblab.ForYouManager;
import com.amazon.firelauncher.weblab.OverrideWeblabSharedPrefs;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.StatusMetric;
import com.amazon.firemetrics.UserActionMetric;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Acts as the parent for every page fragment type and for the corrupted apps database dialog, so
 * pages never reach the controllers directly but call back here. Instance state lives for one
 * activity; the static fields below outlive it and are shared with the next instance created in
 * the same process, for example after a rotation.
 */
public class Launcher extends FragmentActivity implements ContentPageFragment.Parent, DaliForYouFragment.Parent,
        DeliveriesAppsGrid.Parent, OverlayController.Provider,
        ActivityCompat.OnRequestPermissionsResultCallback, CorruptedAppsDbDialogController.Parent
{
    /**
     * Captured once when the class is first loaded in the process, not on each onCreate, so a
     * recreated activity passes the same start time to setUpFtueViewState on every card page.
     */
    private static final long START_TIME = System.currentTimeMillis();
    /**
     * Sentinel tab index meaning no tab was matched; the tab lookups below test against it with a
     * below-zero check before touching the tab bar.
     */
    private static final int DEFAULT_TAB_POSITION = -1;
    private static final String FULLY_DRAWN_TAG = "fullyDrawn";
    /**
     * Explicit component intent for the search prewarm service, bound with BIND_AUTO_CREATE from
     * bindToSearchRunnable and released in unbindFromSearch.
     */
    private static final Intent SEARCH_PREWARMER_INTENT = new Intent().setComponent(
            new ComponentName("com.amazon.kindle.unifiedSearch", "com.amazon.kindle.unifiedSearch.service" +
                    ".PrewarmerService"));
    /**
     * Extra read in onNewIntent for non-MAIN intents; its value is a page target id, optionally
     * followed by '#' and a tab name, and is handed to handlePageChangeIntent.
     */
    private static final String GOTO_PAGE_EXTRA = "GOTO_CHANNEL_EXTRA";
    /**
     * Extra on a MAIN intent holding a URI string; onNewIntent parses it and routes it the same
     * way as the data of an ACTION_VIEW intent.
     */
    private static final String PAGE_URI_EXTRA = "CHANNEL_URI_EXTRA";
    /**
     * Extra on a MAIN intent whose string value is compared with the intent strings of the
     * tutorial types to start one of them externally.
     */
    private static final String TUTORIAL_TYPE_EXTRA = "TUTORIAL_TYPE_EXTRA";
    private static final String WEBLAB_UPDATE_PERMISSION = "com.amazon.firelauncher.permission.WEBLAB_UPDATE";
    /**
     * Milliseconds after the first frame is drawn before the offscreen page limit is raised,
     * unless a scroll or a fully drawn report raises it sooner.
     */
    private static final long OFFSCREEN_PAGE_SET_DELAY = 2000;

    private static final String TAG = FireLog.getTag(Launcher.class);
    private static final String SET_TUTORIAL_DONE = "com.amazon.firelauncher.intent.action.TUTORIALDONE";
    /**
     * Pager index of the page to show first. A VIEW intent sets it to the routed channel's
     * position minus one, so a channel at position 3 starts on index 2; otherwise it comes from
     * the last visited page saved in onSaveInstanceState. It is also handed to the tutorial
     * controller when that is created.
     */
    private int startPage = LauncherState.DEFAULT_PAGE;
    /**
     * True between onResume and onPause. onTrimMemory uses it to treat trim levels above
     * TRIM_MEMORY_RUNNING_CRITICAL as unexpected while the launcher is showing.
     */
    private boolean launcherIsInForeground = false;

    /**
     * Becomes true only inside OffScreenRunnable; after that every later run of the runnable does
     * nothing, so the limit is raised once per activity.
     */
    private boolean offScreenPageSet = false;
    /**
     * One shared runnable posted from three places: the first pager scroll state change, the
     * delayed post after the first frame, and the first fully drawn callback. Whichever runs first
     * raises the limit; holding the activity weakly keeps a pending post from keeping a destroyed
     * activity alive.
     */
    private Runnable offscreenPageSetRunnable = new OffScreenRunnable(new WeakReference<>(this));

    /**
     * Request code passed to requestPermissions and to the explanation dialog;
     * onRequestPermissionsResult ignores any result carrying another code and keeps the pending
     * response intent.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
    /**
     * Fragment tag used when the location explanation dialog is shown through the fragment
     * manager.
     */
    private static final String LOCATION_PERMISSION_DIALOG_TAG = "show_location_dialog";
    /**
     * Bundle key under which onSaveInstanceState stores the component of the pending response
     * intent; onCreate reads it back to rebuild that intent after recreation.
     */
    private static final String KEY_LOCATION_PERMISSION_COMPONENT = TAG + ".location_component";
    /**
     * Number of pages kept alive on each side of the current one once warm-up is over; onCreate
     * starts the pager at 0 and OffScreenRunnable raises it to this.
     */
    private static final int OFFSCREEN_PAGE_NUMBER = 2;

    /**
     * Intent sent back to the requesting service once the location permission request is answered.
     */
    private Intent pendingLocationResponseIntent;

    /**
     * Tracks if an initial load has been performed.
     */
    private static boolean initialLoadPerformed = false;

    /**
     * Static so it survives activity recreation. It is applied to the service client only inside
     * setupServiceOverrides, which runs in onCreate and only on internal or debuggable builds, so
     * a change made through setServiceMockContent takes effect on the next creation.
     */
    private static boolean mockContentEnabled = false;

    /**
     * Tracks if the memory was trimmed.
     */
    private boolean memoryTrimmed = false;

    /**
     * Tracks state of activity, if it is started
     */
    private boolean isActivityStarted = false;
    /**
     * Tracks state of activity, if its window is focused
     */
    private boolean isWindowFocused = false;

    /**
     * Hands the memory manager to MagazineController and registers its callbacks on this activity;
     * run once from onCreate when the deferred manager becomes available.
     */
    private final ReferenceExecutor.Task<MagazineImageMemoryManager> setImmTask = new SetImmTask(new WeakReference<>(this));
    /**
     * Removes the callbacks registered by setImmTask; run from tearDownInternal.
     */
    private final ReferenceExecutor.Task<MagazineImageMemoryManager> tearDownImmTask = new TearDownImmTask(new WeakReference<>(this));
    /**
     * Run from onStart except after a configuration change, so a rotation is not counted as the
     * launcher coming back to the foreground.
     */
    private final ReferenceExecutor.Task<MagazineImageMemoryManager> onForegroundedTask = new onForegroundTask();
    /**
     * Run from onStop except while the configuration is changing, matching the check in onStart so
     * foreground and background notices stay paired.
     */
    private final ReferenceExecutor.Task<MagazineImageMemoryManager> onBackgroundedTask = new onBackgroundedTask();

    /**
     * Impression Metrics Handlers
     */
    private Map<String, ImpressionMetricsHandler> impressionMetricsHandlers = new HashMap<>();

    /**
     * Tracks last user interaction time
     */
    private static volatile long lastInteractTime = -1;

    /**
     * The single recycled view pool for the fullscreen magazine
     */
    private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    /**
     * Listens for override changes and refreshes all initialized DataSources.
     */
    private final TemplateOverrides.OnChangeListener templateOverrideChangeListener = new TemplateOverrides
            .OnChangeListener() {
        // Refreshes only data sources already initialized; uninitialized ones are skipped because
        // they have not loaded items yet. Registered on the shared TemplateOverrides by a
        // post-draw task and removed again in tearDownInternal.
        @Override
        public void onChanged() {
            // Guard for a change notice that arrives before cardProviders has been assigned in
            // onCreate.
            if (cardProviders != null) {
                for (final DataSource<LauncherCard> card : cardProviders.values()) {
                    if (card.isInitialized()) {
                        card.refreshItems();
                    }
                }
            }
        }
    };

    /**
     * Read by bindToSearchRunnable so a delayed bind that fires after onStop does not bind; set in
     * onStop and cleared in onStart.
     */
    private boolean isActivityStopped = false;
    /**
     * Set once by tearDownInternal; every queued post-draw task and the teardown itself check it,
     * so work scheduled before destruction does nothing afterwards and teardown runs only once.
     */
    private boolean isActivityDestroyed = false;

    /**
     * Listeners receive lifecycle callbacks in the order they were added in onCreate: download
     * data manager, MagazineController, orientation detector, page entry detector, snapshot
     * generator, page exit metric, foreground metrics reporter. The list is cleared at the end of
     * teardown.
     */
    private final List<LauncherLifecycleListener> launcherLifecycleListeners = new ArrayList<>();

    /**
     * Created in onCreate; its listener resets the UI on a demo reset and it is torn down in
     * tearDownInternal.
     */
    private DemoModeMonitor demoModeMonitor = null;
    private DemoModeMonitor.Listener demoModeMonitorListener;
    /**
     * Reacts to demo mode changes by retrying the tutorial. The work is posted to the main handler
     * so it runs on the main thread, and any post still pending at destruction is dropped by
     * removeCallbacksAndMessages.
     */
    private DemoModeManager.Listener demoModeManagerListener = new DemoModeManager.Listener() {
        @Override
        public void onDemoModeChange(final Boolean isDemo) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    tryStartTutorial();
                }
            });
        }
    };

    private EnhancedViewPager viewPager;

    /**
     * Static, so one detector serves every activity instance in the process. Each onCreate adds it
     * to the new instance's lifecycle list and the controller's foreground listeners; teardown
     * removes only the controller registration, since the lifecycle list is cleared as a whole.
     */
    static private OrientationForegroundDetector orientationForegroundDetector;
    /**
     * Static like the orientation detector and created only once per process. Listeners from a
     * destroyed instance (ads updater, page entry metric) are removed in tearDownInternal so the
     * shared detector does not keep reaching old objects.
     */
    static private PageEntryDetector pageEntryDetector;

    private SnapshotGenerator snapshotGenerator;

    /**
     * Registered on the filtering strategy of every channel in onCreate and unregistered in
     * teardown; any filter set change re-applies filters to all pages through
     * refreshAllDataSources.
     */
    private final FilterSetChangeListener filterChangeListener = new FilterSetChangeListener() {
        @Override
        public void onFilterSetChanged() {
            if (cardProviders != null) {
                refreshAllDataSources();
            }
        }
    };

    private final MapCache.ChangeListener registrationChangeListener = new MapCache.ChangeListener() {
        @Override
        public void onChanged(final MapCache cache) {
            // A non-null account id means registered, null means deregistered; this single value
            // drives every branch below.
            final String accountId = cache.getAccountId();

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, accountId != null ? "Account registered" : "Account de-registered");
            }

            // Runs on the thread that delivered the change, before the posted block, so the
            // new-user state is set before the tutorial and data refresh run.
            if (accountId != null) {
                newUserTracker.setNewUser(mapCache);
            }
            // Posted to the main thread because everything inside touches UI controllers and the
            // fragment-backed tutorial.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only replaces a handler that already exists: the old one stops tracking
                    // first, then a new one is built against the updated cache so first-use
                    // metrics follow the current account.
                    if (currentFtueMetricsHandler != null) {
                        currentFtueMetricsHandler.stopTracking();

                        currentFtueMetricsHandler = new FtueMetricsHandler(
                                Launcher.this, cache, minervaMetricReporter, cardProviders);
                    }

                    final LauncherTutorialController tutorialController =
                        getOrCreateTutorialController(magazineController);

                    // A registration while the tutorial cannot start does nothing here; the
                    // tutorial is retried later through tryStartTutorial on window focus or demo
                    // mode changes.
                    if (accountId != null && canStartTutorial()) {
                        tutorialController.startTutorial();
                    } else if (accountId == null) { // device was deregistered
                        tutorialController.resetState();
                        tutorialController.closeTutorial();
                    }

                    // A deregistered device also loses its for-you recency history, then every
                    // page's filters are re-applied by refreshAllDataSources.
                    if (accountId == null) { // device was deregistered
                        getOrCreateRecencyManager().clearRecency();
                    }

                    refreshAllDataSources();
                }
            });
        }
    };

    /**
     * A map of page fragments that have been initialized in this Activity.
     * The key is the target ID of the page.
     */
    private final SimpleArrayMap<String, Fragment> initedPages =
            new SimpleArrayMap<>(ContentChannels.cdaPages().size());

    /**
     * True only between onServiceConnected and onServiceDisconnected.
     */
    private boolean isSearchBound = false;
    /**
     * True once bindService has returned true, even before the connection arrives.
     * unbindFromSearch unbinds when either flag is set, because a successful bindService must be
     * paired with unbindService even if the service never connected.
     */
    private boolean isSearchBindRequested = false;
    private ServiceConnection searchConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Bound to SearchPrewarmer Service");
            }
            isSearchBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Unbound from SearchPrewarmer Service");
            }
            isSearchBound = false;
        }
    };


    /**
     * Posted two seconds after onStart. Binding is skipped when already connected or stopped; a
     * failed bind is only logged, and an unexpected exception goes to warnOrDie.
     */
    private Runnable bindToSearchRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isSearchBound && !isActivityStopped) {
                    final boolean isBound = bindService(SEARCH_PREWARMER_INTENT, searchConnection,
                            Context.BIND_AUTO_CREATE);
                    // ORs in the new result so an earlier successful request is never forgotten
                    // before it is unbound.
                    isSearchBindRequested = isSearchBindRequested || isBound;

                    if (!isBound) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "Failed to prewarm search");
                        }
                    } else if (isActivityStopped) {
                        unbindFromSearch();
                    }
                }
            } catch (Exception e) {
                RuntimeUtils.warnOrDie(TAG, "Exception while prewarming Search", e);
            }
        }
    };

    /**
     * One static serial executor shared by both deferred executors, so creating the image loaders
     * and creating the memory manager run one after another in the order requested, across all
     * activity instances.
     */
    private static final SerialExecutor LAUNCHER_EXECUTOR = BackgroundExecutor.create("LauncherExecutor");
    /**
     * Tasks given to run receive the map of image loaders keyed by page target id, built once by
     * the creator in onCreate; page setup and cleanup look up their loader with map.get(targetId).
     */
    private ReferenceExecutor<Map<String, SicsImageLoader>> imageLoaderExecutor;
    /**
     * Tasks given to run receive the memory manager built by the creator in onCreate; used for the
     * foreground and background notices, fully drawn metric setup, and callback registration and
     * removal.
     */
    private ReferenceExecutor<MagazineImageMemoryManager> immExecutor;

    /**
     * Manages the lifecycle of the tutorial. Behavior of methods and state changes
     * are delegated to the tutorial process.
     */
    LauncherTutorialController tutorialController;

    /**
     * Provides the page to show after the tutorial: the one before the books page on reader
     * tablets, otherwise the one before the deliveries page.
     */
    private Callable<Integer> tutorialEndPageProvider = new Callable<Integer>()
    {
        @Override
        public Integer call()
        {
            // A cache that is not yet initialized is only logged; the lookup below still runs, and
            // a null reader flag then falls to the second branch.
            if ( !mapCache.deviceAttributes().isInitialized() )
            {
                if ( FireLog.isLoggable( TAG, Log.DEBUG ) )
                {
                    FireLog.d( TAG, "MapCache not initialized when tutorial is finished" );
                }
            }

            int index;
            // The result is a boxed Boolean; null counts as not a reader tablet, as does false.
            final Boolean isReaderTablet = mapCache.isReaderTablet();
            if ( isReaderTablet != null && isReaderTablet )
            {
                // findChannelByTarget throws IllegalArgumentException if no channel carries this
                // target id, since it does not start with UP_NEXT.
                index = findChannelByTarget( "BOOKS" ).getPosition();
            }
            else
            {
                index = findChannelByTarget( "DELIVERIES" ).getPosition();
            }
            // Converts the channel position to a pager index with the same minus-one rule onCreate
            // uses for startPage; a channel at position 4 yields index 3.
            return index - 1;
        }
    };

    /**
     * Notified when the user presses back.
     */
    private final Collection<OnKeyPressedListener> backPressedListeners = new ArrayList<>();

    private MetricReporter minervaMetricReporter;

    /**
     * Removes scrims from the pages when the Launcher is resumed.
     */
    private final ScrimRemover scrimRemover = new ScrimRemover();

    /**
     * Built in onCreate from the MagazineController and passed to the snapshot generator, so it
     * must exist before initializeSnapshotGenerator runs.
     */
    private DaliPageMonitor daliPageMonitor;

    public DaliPageMonitor getDaliPageMonitor() {
        return daliPageMonitor;
    }

    /**
     * Returns the static detector shared across activity instances, not one owned by this
     * instance.
     */
    public OrientationForegroundDetector getOrientationForegroundDetector(){
        return orientationForegroundDetector;
    }

    /**
     * Used only to build the two second delay before binding to the search service.
     */
    private static final int ONE_SECOND = 1000;

    /**
     * Sentinel returned from onRetainCustomNonConfigurationInstance. The platform hands the same
     * object back to the recreated activity, and afterConfigurationChange compares it with equals,
     * which for a plain Object is identity.
     */
    private static final Object CONFIGURATION_CHANGED = new Object();
    /**
     * Created lazily inside the first card page image loader task and then shared as the
     * background loader of every card page's SicsImageLoader.
     */
    private ImageLoader channelBackgroundImageLoader;

   /**
     * Pending fully drawn metrics indexed by page target id
     */
    private final Map<String, DelayedMetric>  drawMetrics = new ArrayMap<String, DelayedMetric>();


    /**
     * Guards Activity.reportFullyDrawn so it is called at most once per activity, for the first
     * page whose tracked metric reports.
     */
    private boolean fullyDrawn = false;

    private AppsGridOverlayController appsGridOverlayController;

    // Tab to select on the Dali page once the UI is initialized
    private String startingDaliTabName;

    /**
     * Created only in addUpNextAdPage for the apps target, so it stays null until the post-draw
     * ads task runs; teardown checks for null before tearing it down.
     */
    private AdImpressionHistory adImpressionHistory;
    /**
     * Created in the post-draw ads task and attached to the static page entry detector; removed
     * from that detector in tearDownInternal.
     */
    private AdsRefreshUpdater adsRefreshUpdater;

    private NewUserTracker newUserTracker;

    /**
     * Main thread handler created in onCreate. Listener callbacks post their UI work here, and
     * teardown removes every pending callback and message with removeCallbacksAndMessages(null).
     */
    private Handler mainHandler;

    private MapCache mapCache;

    /**
     * Replaced whenever the account registration changes, so it always tracks first-use metrics
     * for the current cache state.
     */
    private FtueMetricsHandler currentFtueMetricsHandler;

    @SuppressWarnings("FieldCanBeLocal") private AppsGridFolderMonitor folderMonitor;

    private ForegroundMetricsReporter foregroundMetricsReporter;
    private PageEntryMetric pageEntryMetric;
    private PageExitMetric pageExitMetric;
    private PageVisibilityBroadcaster pageVisibilityBroadcaster;
    private VisibleCardUpdatesMetricsReporter visibleCardUpdatesMetricsReporter;

    /**
     * Placeholder used until onCreate replaces it with a PostDrawPoster on the pager; anything
     * posted earlier runs at once, after warnOrDie reports the early use.
     */
    private ForegroundPoster postDrawPoster = new ForegroundPoster() {
        @Override
        public void post(final Runnable runnable) {
            // We don't yet have a valid view to schedule drawing callbacks with, so just run it now
            RuntimeUtils.warnOrDie(TAG, "Using postDrawPoster before views are ready.");
            runnable.run();
        }
    };

    private LauncherUriRouter router = new LauncherUriRouter(this);

    /**
     * Supplies the up next data source used by the apps grid, its impression handlers and the ads
     * integration; fetched from LauncherState in onCreate.
     */
    private UpNextDataSourcesManager upNextDataSourcesManager;


    /**
     * Card data sources keyed by page target id, shared with MagazineController, the metrics
     * reporters and the filter and visibility refresh paths.
     */
    Map<String, DataSource<LauncherCard>> cardProviders;
    MagazineController magazineController;
    /**
     * Assigned inside the apps grid image loader task, so it stays null until that task runs;
     * teardown only unregisters it from the foreground metrics settings when it is set.
     */
    private DeliveriesAppsGrid deliveriesAppsGrid;
    /**
     * Pre-inflaters keyed by page target id; entries are torn down on complete memory trim, on
     * page cleanup and at destruction.
     */
    private SimpleArrayMap<String, TemplatePreInflater> preInflaters;
    private Bundle savedInstanceState;
    private ForYouRecencyManager forYouRecencyManager;
    private UpNextRecencyManager upNextecencyManager;

    /**
     * Finds the channel for a target id. Anything after a '/' is ignored, and unknown
     * Up Next targets resolve to the apps page.
     */
    @Override
    public ContentChannel findChannelByTarget(String targetId) {
        // Anything from the first '/' on is dropped before matching, so "LIBRARY/extra" resolves
        // like "LIBRARY".
        if (targetId.contains("/")) {
            targetId = targetId.substring(0, targetId.indexOf("/"));
        }

        for (final ContentChannel channel : ContentChannels.values()) {
            // Matching ignores case, so "library" finds the same channel as "LIBRARY".
            if (targetId.equalsIgnoreCase(channel.getTargetId())) {
                return channel;
            }
        }

        // Unmatched ids starting with "UP_NEXT" (checked case-sensitively) fall back to the apps
        // channel; any other unknown id throws, so callers must pass real target ids or up next
        // ids. For example "UP_NEXT_EXPLORE" resolves to APPS.
        if (!targetId.startsWith("UP_NEXT")) {
            throw new IllegalArgumentException("Channel " + targetId + " does not exist");
        }
        return ContentChannels.APPS;
    }

    @Override
    public ChannelTabTarget findChannelWithTabByTarget(String targetId, final String tabName) {
        // Wraps the resolved channel with the tab name; the same fallback and exception rules
        // apply to the target id.
        return new ChannelTabTarget(findChannelByTarget(targetId), tabName);
    }

    private void updateLibraryVisibilityIfNecessary() {
        // Remove or add the library card if necessary in case the weblab status has changed.
        int libraryPosition = magazineController.getPageIndex(ContentChannels.LIBRARY.getTargetId());
        // Called from every onResume, so flipping the library flag while the launcher is in the
        // background takes effect the next time it is shown.
        boolean isLibraryWeblabEnabled = ForYouLibraryState.getInstance(getApplicationContext()).isEnabled();

        // The library page index is negative when the page is absent. An enabled flag with the
        // page present removes it, a disabled flag with it absent adds it back, and both other
        // combinations leave the pages alone.
        if (isLibraryWeblabEnabled && libraryPosition >= 0) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "ForYouLibrary Weblab is enabled. Removing library page.");
            }
            magazineController.removePage(libraryPosition, true);
        } else if (!isLibraryWeblabEnabled && libraryPosition == -1) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "ForYouLibrary Weblab is disabled. Adding library page.");
            }
            addCardListPage(ContentChannels.LIBRARY);
        }

    }

    /**
     * Sets or clears the specified flag in the activity window's attributes.
     *
     * @param activity The activity whose window is changed.
     * @param flag     The attribute flag to change.
     * @param on       Turns it on or off.
     */
    private static void setWindowFlag(final Activity activity, final int flag, final boolean on) {
        // Reads the current attributes, edits only the flags field and writes them back;
        // setAttributes is what applies the change. Turning on 0b0001 over flags 0b0100 gives
        // 0b0101, and turning it off again restores 0b0100.
        final Window window = activity.getWindow();

        final WindowManager.LayoutParams winParams = window.getAttributes();
        if (on) {
            winParams.flags |= flag;
        } else {
            winParams.flags &= ~flag;
        }
        window.setAttributes(winParams);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Paired with traceEnd at the end of onCreate so the trace section spans the whole
        // creation.
        Systrace.traceBegin("Launcher::onCreate");
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onCreate");
        }
        // The map cache is fetched before anything else because the listeners, controllers and
        // metrics created below all read it.
        LauncherApp app = (LauncherApp) getApplication();
        mapCache = app.getMapCache();
        app.registerApplicationListeners();

        super.onCreate(savedInstanceState);

        // Kept so the tutorial controller, which may be created later on first use, can restore
        // its own state from the same bundle.
        this.savedInstanceState = savedInstanceState;

        final Intent thisIntent = getIntent();
        // Window flags and bar colors are set before setContentView so the layout is first
        // measured with content extending under the system bars.
        initStatusUnderlay();

        // Must run before any service request, since it pushes stored treatment overrides and the
        // mock content switch into the service client.
        setupServiceOverrides();
        minervaMetricReporter = MetricReporterProvider.getMetricReporter(getApplicationContext());
        upNextDataSourcesManager = LauncherState.getUpNextDataSourcesManager();
        cardProviders = LauncherState.getChannelDataSources();

        // The loaders are built off the main thread on the launcher executor the first time a task
        // needs them; every task then gets the same map.
        imageLoaderExecutor = new DeferredReferenceExecutor<>(
                new ReferenceExecutor.Creator<Map<String, SicsImageLoader>>() {
                    @Override
                    public Map<String, SicsImageLoader> create() {
                        return LauncherState.getTargetImageLoaders();
                    }

                    // Gives the creator a readable name, as the tasks below do, so logged executor
                    // work can be told apart.
                    @Override
                    public String toString() {
                        return "createLoaders";
                    }
                },
                LAUNCHER_EXECUTOR);

        this.immExecutor = new DeferredReferenceExecutor<>(
                new ReferenceExecutor.Creator<MagazineImageMemoryManager>() {
                    @Override
                    public MagazineImageMemoryManager create() {
                        // While the image cache is shut down the creator logs and returns null
                        // instead of setting up a manager.
                        if (((SicsCacheWrapper) LauncherSicsCache.getInstance(Launcher.this)).isShutdown()) {
                            if (FireLog.isLoggable(TAG, Log.WARN)) {
                                FireLog.w(TAG, "DeferredReferenceExecutor create was run after sicscache shutdown.");
                            }
                            return null;
                        } else {
                            // Image metrics are initialized before the manager's setUp, so the
                            // manager is fully prepared by the time any queued task receives it.
                            SicsMetricsReporter.init(Launcher.this, minervaMetricReporter,
                                    cardProviders, app.getDefaultImageLocator());
                            MagazineImageMemoryManager imm = LauncherState.getImageMemoryManager();
                            imm.setUp();
                            return imm;
                        }

                    }

                    @Override
                    public String toString() {
                        return "createIMM";
                    }
                },
                LAUNCHER_EXECUTOR);

        // Runs on the background executor so the file system call does not block creation.
        setupDataDirectory();


        // Initializes the shared apps grid state before MagazineController and the page
        // initializers, which all read it.
        AppsGrid.State.getInstance().init(this);

        mainHandler = new Handler(getMainLooper());

        folderMonitor = LauncherState.getAppsGridFolderMonitor();

        newUserTracker = NewUserTracker.getInstance(getApplicationContext());

        // Registered here and unregistered in tearDownInternal; teardown must keep that pairing
        // because the cache outlives no activity but the listener holds this activity.
        mapCache.registerListener(registrationChangeListener);

        // Covers an account that is already registered at creation, off the main thread; later
        // registrations are handled by the listener.
        if (mapCache.getAccountId() != null) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    newUserTracker.setNewUser(mapCache);
                }
            });
        }

        // A VIEW intent routes its URI to pick the start page and optional tab; any other intent
        // reopens the last visited page. If the router never calls navigateTo, startPage keeps its
        // default.
        if (Intent.ACTION_VIEW.equals(thisIntent.getAction())) {
            router.route(thisIntent.getData(), new LauncherUriRouter.Navigator<ChannelTabTarget>()
            {

                @Override
                public void navigateTo( ChannelTabTarget navigable )
                {
                    // Channel positions are one higher than pager indexes here, so a channel at
                    // position 2 opens on index 1; the tab name is applied later, once the UI
                    // reports it is initialized.
                    startPage = navigable.getContentChannel().getPosition() - 1;
                    // Used for moving directly to a specific tab
                    startingDaliTabName = navigable.getTabName();
                }});
        } else {
            startPage = LauncherState.getLastVisitedPage();
        }

        // Starts loading cards for the start page before any view exists. The static flag inside
        // makes this a no-op for every later activity in the same process until it is cleared.
        performInitialCardLoad(startPage);


        // Every channel's filtering strategy gets the same listener, so a change on any page
        // refreshes all pages.
        for (final ContentChannels page : ContentChannels.values()) {
            page.getFilteringStrategy().registerListener(filterChangeListener);
        }

        DemoModeManager.getInstance().registerListener(demoModeManagerListener);

        final LauncherApp application = (LauncherApp) getApplication();

        launcherLifecycleListeners.add(DownloadDataManager.getInstance(
                getApplicationContext()));

        // The layout must be set before the pager, search bar and magazine container are looked up
        // below.
        setContentView(R.layout.magazine);
        preInflaters = new SimpleArrayMap<>(cardProviders.size());

        viewPager = (EnhancedViewPager) findViewById(R.id.pager);

        // The pager listener raises the offscreen page limit on the first scroll and keeps the
        // accessibility title in step with the selected page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Add this boolean to ensure the handler will be called only once
            boolean isOffscreenPageSetRunnablePosted = false;

            @Override
            public void onPageScrollStateChanged(final int state) {
                // Posts at most once per listener instance, and not at all once the limit has been
                // raised.
                if (!isOffscreenPageSetRunnablePosted && !offScreenPageSet) {
                    mainHandler.post(offscreenPageSetRunnable);
                    isOffscreenPageSetRunnablePosted = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                setAccessibilityTitle(position);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int pixelOffset) {}
        });

        final View content = findViewById(android.R.id.content);

        // Starts with no offscreen pages so only the visible page is built at launch;
        // OffScreenRunnable raises the limit later.
        viewPager.setOffscreenPageLimit(0);

        MonitoringSearchWidgetController searchWidgetController = new MonitoringSearchWidgetController(
                (SearchWidgetHostLayout) content.findViewById(R.id.search_bar_widget),
                application.getSearchAppWidgetManager(), application.getSearchHintCache(), minervaMetricReporter);

        // Needs startPage and saved state now, so the routing above must run first. The controller
        // builds the pages, header and tab bar in content, and many later steps rely on it
        // existing.
        magazineController = new MagazineController(getSupportFragmentManager(), content, savedInstanceState,
                startPage, application.getSearchStringSettingsCache(), cardProviders,
                mapCache, searchWidgetController, LauncherState.getLibraryState(),SectionExpandStates.getInstance(),
                AppsGrid.State.getInstance(), upNextDataSourcesManager.getUpNextDataSource());

        // One-shot listener: selects the tab chosen by a VIEW intent once the UI is ready, then
        // removes itself so later UI re-initialization does not reselect it.
        magazineController.addOnUiInitializedListener(new MagazineController.OnUiInitializedListener() {
            @Override
            public void onUiInitialized(String initialPageName, int initialPageIndex) {
                doSelectTab(startingDaliTabName);
                magazineController.removeOnUiInitializedListener(this);
            }
        });
        launcherLifecycleListeners.add(magazineController);



        // Created before initializeSnapshotGenerator, which passes it to the snapshot generator.
        daliPageMonitor = new DaliPageMonitor(magazineController);
        // Created once per process; later activity instances reuse the same detector.
        if (pageEntryDetector == null) {
            pageEntryDetector = new PageEntryDetector();
        }

        // Must follow MagazineController creation because it registers the detector with the
        // controller.
        setUpOrientationForegroundDetector();
        initializeSnapshotGenerator();

        // Replaces the placeholder poster now that the pager exists. The first post schedules the
        // offscreen limit raise two seconds out and records the first frame time.
        postDrawPoster = new PostDrawPoster(viewPager, 1, true);
        postDrawPoster.post(() -> {
                mainHandler.postDelayed(offscreenPageSetRunnable, OFFSCREEN_PAGE_SET_DELAY);

                LauncherState.getLauncherPerfMetricReporter().markFirstFrameDrawn(System.currentTimeMillis());
        });

        this.appsGridOverlayController = new AppsGridOverlayController((ViewGroup) findViewById(R.id.magazine_container));

        // The first-use metrics handler starts with the current cache; the registration listener
        // replaces it when the account changes.
        currentFtueMetricsHandler = new FtueMetricsHandler(this, mapCache, minervaMetricReporter, cardProviders);

        // Queues controller and callback setup for whenever the memory manager is ready.
        immExecutor.run(setImmTask);

        // Adds the pages inside one controller transaction; it must run after MagazineController
        // exists and before the page metrics below read its pages.
        addContentChannels();

        LauncherPreferenceManager.LauncherSharedPreferences sharedPreferences = LauncherPreferenceManager
                .getRestorableSharedPreferences(this);
        // Entry and exit metrics share the restorable preferences; entry is driven by the page
        // entry detector, exit by the controller's foreground and page change events.
        pageEntryMetric = new PageEntryMetric(magazineController, minervaMetricReporter,
                sharedPreferences, this);
        pageExitMetric = new PageExitMetric(getApplicationContext(), minervaMetricReporter,
                magazineController, sharedPreferences);

        pageEntryDetector.addPageEntryListener(pageEntryMetric);

        magazineController.addForegroundStateChangeListener(pageExitMetric);
        magazineController.addPageChangeListener(pageExitMetric);

        launcherLifecycleListeners.add(pageExitMetric);

        if (demoModeMonitor == null) {
            demoModeMonitor = DemoModeMonitor.create(this);
        }

        // A demo reset closes any tutorial, returns to the home page and tells an already
        // initialized library page to reset. The work is posted to the main thread.
        demoModeMonitorListener = new DemoModeMonitor.Listener() {
            @Override
            public void demoReset() {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG,
                            "Removing tutorial and resetting to Home page as a result of " +
                                    "a demo mode reset.");
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Close tutorial as we are entering demo mode
                        getOrCreateTutorialController(magazineController).closeTutorial();

                        // Ensure we start out at home.
                        magazineController.reset();

                        Fragment fragment = initedPages.get(ContentChannels.LIBRARY.getTargetId());
                        if (fragment != null) {
                            ((LibraryFragment)fragment).demoReset();
                        }
                    }
                });
            }
        };
        demoModeMonitor.addListener(demoModeMonitorListener);

        // Added last, so it gets each lifecycle callback after every other listener registered in
        // onCreate.
        foregroundMetricsReporter = new ForegroundMetricsReporter(getApplicationContext(), startPage, this, magazineController,
                        minervaMetricReporter, sharedPreferences, cardProviders, mapCache,
                        SectionExpandStates.getInstance(), upNextDataSourcesManager.getUpNextDataSource());
        launcherLifecycleListeners.add(foregroundMetricsReporter);


        // Lifecycle methods have already been called before the listeners were added, so
        // send them the creation event to get them up to speed.
        for (final LauncherLifecycleListener listener : launcherLifecycleListeners) {
            // Every listener in the list gets onActivityCreated here, in registration order; a
            // listener added after this loop would miss it.
            listener.onActivityCreated();
        }

        // A validation failure of the metric goes to warnOrDie rather than stopping creation.
        final UserActionMetric launcherMetric = new UserActionMetric(
                MetricsComponent.APPLICATION.toString(), "LAUNCHER_CREATED");
        try {
            minervaMetricReporter.record(launcherMetric);
        } catch (final MetricsValidationException metricsValidationException) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", metricsValidationException);
        }

        // Created before onResume, which reports page visibility through both of these.
        pageVisibilityBroadcaster = new PageVisibilityBroadcaster(getApplicationContext());
        visibleCardUpdatesMetricsReporter = new VisibleCardUpdatesMetricsReporter(minervaMetricReporter,
                cardProviders.values());

        // Scheduling runs on an AsyncTask thread so creation is not delayed.
        scheduleArcusSyncs(getApplication());

        FireCardViewSettingsBridge.connect(this);

        // Rebuilds the pending location response only when both the component and an integer job
        // id were saved, mirroring the check in onSaveInstanceState, so a partly saved bundle
        // leaves nothing pending.
        if (savedInstanceState != null) {
            ComponentName componentName = savedInstanceState.getParcelable(KEY_LOCATION_PERMISSION_COMPONENT);
            Object jobId = savedInstanceState.get("com.amazon.firelauncher.EXTRA_RESPONSE_JOB_ID");
            if (componentName != null && jobId instanceof Integer) {
                pendingLocationResponseIntent = new Intent();
                pendingLocationResponseIntent.setComponent(componentName);
                pendingLocationResponseIntent.putExtra("com.amazon.firelauncher.EXTRA_RESPONSE_JOB_ID", (Integer)jobId);
            }
        }

        // A launch whose action marks the tutorial done closes and records it at once, the same as
        // the equivalent new intent.
        if (SET_TUTORIAL_DONE.equals(thisIntent.getAction())) {
            closeTutorial();
        }

        // Queues deferred setup to run once frames have been drawn.
        handlePostDrawTasks(thisIntent);
        // Closes the trace section opened at the top of onCreate.
        Systrace.traceEnd();
    }

    private void setupServiceOverrides() {
        // Applies only to internal or debuggable builds; other builds leave the service client's
        // overrides untouched.
        if (RuntimeUtils.isInternalApk() || RuntimeUtils.isDebuggable()) {
            ConsumerApiClient cli = ConsumerApiClient.getInstance(getApplicationContext());

            Map<String, String> overrides =  OverrideWeblabSharedPrefs.getInstance(getApplicationContext()).
                    getServiceWeblabOverrides();

            // Copies each stored treatment and value pair into the service client, then applies
            // the static mock content switch.
            for (String treatment : overrides.keySet()) {
                String value = overrides.get(treatment);
                cli.setWeblabOverride(treatment, value);
            }

            cli.setWithMockConent(mockContentEnabled);
        }
    }

    private void doSelectTab(final String targetTab){
        // A null name means no tab was requested and nothing happens.
        if(targetTab != null) {
            int selectTabIndex = DEFAULT_TAB_POSITION;

            // Only acts when the page currently shown by the pager is the for-you fragment; other
            // pages are left alone.
            Fragment topFragment = magazineController.getPageAdapter().getCachedFragment(viewPager.getCurrentItem());

            boolean isForYouPage = topFragment instanceof DaliForYouFragment;

            if (isForYouPage) {
                boolean targetTabFound = false;
                // Matching ignores case and the loop stops at the first match; an unknown name
                // logs a warning and returns without selecting.
                for (TabSpec tab : LauncherState.getTabSpecProvider().getTabSpecs()) {
                    if (tab.getName().equalsIgnoreCase(targetTab)) {
                        targetTabFound = true;
                        if (FireLog.isLoggable(TAG, Log.DEBUG))
                            FireLog.d(TAG, "Got tab to be selected as: " + tab.getName());
                        selectTabIndex = tab.getPosition();
                        break;
                    }
                }
                if(!targetTabFound){
                    if(FireLog.isLoggable(TAG, Log.WARN)){
                        FireLog.w(TAG, "Tab to be navigated: " + targetTab + " not found");
                    }
                    return;
                }

                // A matched tab with a negative position is only logged; otherwise its tab in the
                // tab bar is selected.
                if (selectTabIndex >= 0) {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "Setting dali tab position to " + selectTabIndex);
                    }
                    final TabLayout tabLayout =
                            (TabLayout)((DaliForYouFragment)topFragment).getView()
                                    .findViewById(R.id.for_you_tab_bar);
                    tabLayout.getTabAt(selectTabIndex).select();
                } else {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Selected Dali Tab position should be > 0");
                    }
                }
            }
        }
    }

    private void setUpOrientationForegroundDetector(){
        // Created once per process; each activity instance then registers the same detector.
        if(orientationForegroundDetector == null){
            orientationForegroundDetector = new OrientationForegroundDetector();
        }
        launcherLifecycleListeners.add(orientationForegroundDetector);
        magazineController.addForegroundStateChangeListener(orientationForegroundDetector);
    }
    private void tearDownOrientationForegroundDetector(){
        // Only undoes the controller registration; the lifecycle list entry goes away when
        // tearDownInternal clears the list.
        magazineController.removeForegroundStateChangeListener(orientationForegroundDetector);

    }

    /**
     * Registers an ads refresh page for every channel data source and attaches the
     * refresh updater to page entry events.
     */
    private void createAdsIntegration(final Map<String, DataSource<LauncherCard>> channelDataSources,
                                      final DataSource<LauncherCard> upNextDataSource) {
        // Runs from a post-draw task. The apps target is registered as a non-disruptive up next
        // page; every other target is registered as a disruptive page with a bid based expiry
        // tracker and no refresh delegate.
        AdsRefreshManager adsRefreshManager = LauncherState.getAdsRefreshManager();

        for (Map.Entry<String, DataSource<LauncherCard>> stringDataSourceEntry : channelDataSources.entrySet()) {
            String targetId = stringDataSourceEntry.getKey();
            DataSource<LauncherCard> cardDataSource = stringDataSourceEntry.getValue();
            if (ContentChannels.APPS.getTargetId().equals(targetId)) {
                addUpNextAdPage(adsRefreshManager, targetId, upNextDataSource);
            } else {
                adsRefreshManager.addDisruptivePage(
                        targetId,
                        cardDataSource,
                        new BidBasedExpiryTracker(),
                        null);
            }
        }

        // The updater is attached to the shared page entry detector so page entries can trigger ad
        // refreshes; it is removed again in teardown.
        adsRefreshUpdater = new AdsRefreshUpdater(adsRefreshManager, magazineController);
        pageEntryDetector.addPageEntryListener(adsRefreshUpdater);
    }

    private void initializeSnapshotGenerator(){
        // The detector follows page changes and foreground state from the controller and also
        // receives activity lifecycle callbacks.
        magazineController.addPageChangeListener(pageEntryDetector);
        magazineController.addForegroundStateChangeListener(pageEntryDetector);

        launcherLifecycleListeners.add(pageEntryDetector);
        // The impression tracker is wrapped in LazyLoad so it is fetched from LauncherState only
        // when the generator first calls get.
        snapshotGenerator = SnapshotGenerator.create(
                this,
                new LazyLoad<SnapshotObserver>() {
                    @Override
                    public SnapshotObserver get() {
                        return LauncherState.getImpressionTracker();
                    }
                },
                LauncherState.getAdsContextProviderHolder(),
                daliPageMonitor,
                minervaMetricReporter);

        // Added after the page entry detector, so it receives each lifecycle callback after the
        // detector.
        launcherLifecycleListeners.add(snapshotGenerator);
    }

    /**
     * Add the Up next ads page.
     *
     */
    private void addUpNextAdPage(final AdsRefreshManager adsRefreshManager,
                                 final String targetId,
                                 final DataSource<LauncherCard> upNextDataSource) {
        Context appContext = getApplicationContext();
        // Vetoes a refresh the default rule already rejects; otherwise allows it only when both
        // the deliveries and recommendations user settings are on. Default allowed with deliveries
        // on and recommendations off gives false.
        AdsRefreshManager.RefreshDelegate refreshDelegate = new AdsRefreshManager.RefreshDelegate() {
            @Override
            public boolean shouldRefresh(final AdsRefreshEvent adsRefreshEvent,
                                         final String configuredKey,
                                         final boolean defaultAllowed) {
                if (!defaultAllowed) {
                    return false;
                } else {
                    return LauncherUserSettings.showDeliveries(appContext) && LauncherUserSettings.showRecommendations(appContext);
                }
            }

            @Override
            public String toString() {
                return "Up Next User Settings";
            }
        };
        WeblabController weblabController = ((LauncherApp) getApplication()).getWeblabController();
        // The impression history is kept in a field so teardown can release it.
        adImpressionHistory = new AdImpressionHistory(targetId, this, LauncherState.getImpressionTracker(), upNextDataSource);

        // Uses a bid based expiry tracker by default and an impression based one under treatment
        // T1, both reading the same impression history.
        WeblabbedExpiryTrackerDelegate weblabDelegate = new WeblabbedExpiryTrackerDelegate.Builder(
                weblabController,
                new BidBasedExpiryTracker(adImpressionHistory))
                .withTreatment(Weblab.Treatment.T1, new ImpressionBasedExpiryTracker(adImpressionHistory))
                .build();
        // The explore data source is registered next to the up next source for this page.
        adsRefreshManager.addNonDisruptivePage(targetId, upNextDataSource, LauncherState.getUpNextDataSourcesManager().getExploreDataSource(), weblabDelegate, refreshDelegate);
    }

    /**
     * Lets content draw under the status and navigation bars and sets the bar colors.
     */
    private void initStatusUnderlay() {
        // Only API 19 and 20 get a translucent status bar; newer versions clear the flag below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        // From API 19 on, content is laid out under the status and navigation bars while the bars
        // stay visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Have content extended under the status and navigation bars.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }

        // On API 21 and later the translucent flag is cleared, the status bar is made transparent
        // and the navigation bar color depends on the navigation mode. On API 19 and 20 only the
        // translucent flag and layout flags apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(
                    getWindow().getContext().getResources().getColor(isGestureNavEnabled() ?
                            R.color.gesture_navigation_bar_background : R.color.navigation_bar_background)
            );
        }
    }

    private boolean isGestureNavEnabled() {
        // Returns false when the secure setting is missing; the exception is only logged.
        boolean isGestureNavEnabled = false;

        try {
            // Navigation mode 2 is gestural navigation.
            isGestureNavEnabled = Settings.Secure.getInt(getApplicationContext().getContentResolver(), "navigation_mode")
                    == 2;
        } catch (Settings.SettingNotFoundException e) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                final String errorMessage = String.format("Gesture navigation setting not found in System Settings. " +
                        "SettingNotFoundException: %s", e);
                FireLog.d(TAG, errorMessage);
            }
        }

        return isGestureNavEnabled;
    }

    private void handlePostDrawTasks(final Intent location) {
        // The tasks are queued in the order added on the post-draw poster, so all of them run
        // after frames have been drawn rather than during onCreate.
        QueuedPoster queuedPoster = new QueuedPoster(postDrawPoster);
        queuedPoster.add(new Runnable() {
            @Override
            public void run() {
                // Each task rechecks destruction because the activity can be destroyed between
                // queuing and running.
                if (!isActivityDestroyed) {
                    upNextDataSourcesManager.triggerFirstRefresh();
                }
            }});

        queuedPoster.add(new Runnable() {
            @Override
            public void run() {
                if (!isActivityDestroyed) {
                    createAdsIntegration(cardProviders, upNextDataSourcesManager.getUpNextDataSource());
                }
            }

        });

        queuedPoster.add(new Runnable() {
            @Override
            public void run() {
                if (!isActivityDestroyed) {
                    final LauncherTutorialController tutorialController =
                            getOrCreateTutorialController(magazineController);
                    // Starts a tutorial when the launch intent's action names one of the two
                    // external tutorial types; any other action starts nothing here.
                    if (TutorialType.JIT_TUTORIAL.getIntent().equals(location.getAction())) {
                        tutorialController.startTutorialExternal(TutorialType.JIT_TUTORIAL);
                    } else if (TutorialType.ALEXA_TUTORIAL.getIntent().equals(location.getAction())) {
                        tutorialController.startTutorialExternal(TutorialType.ALEXA_TUTORIAL);
                    }
                }
            }});

        queuedPoster.add(new Runnable() {
            @Override
            public void run() {
                // Registration happens only after drawing, so override changes before then trigger
                // no refresh from this listener.
                if (!isActivityDestroyed) {
                    ((LauncherApp) getApplication()).getTemplateOverrides()
                            .addOnChangedListener(templateOverrideChangeListener);
                }
            }});

        queuedPoster.add(new Runnable() {
            @Override
            public void run() {
                if (!isActivityDestroyed) {
                    // Ensure the recency manager is created
                    getOrCreateRecencyManager();
                }
            }
        });
        queuedPoster.add(new Runnable() {
            @Override
            public void run() {
                if(!isActivityDestroyed) {
                    new DatabaseStatusReportJob(getApplicationContext(), minervaMetricReporter).schedule();
                }
            }
        });
        // This task does not check for destruction and only hands the provider creation to the
        // background executor.
        queuedPoster.add(new Runnable() {
            @Override
            public void run() {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                            //Initializing AdsContextProviderHolder
                            LauncherState.getAdsContextProviderHolder().getAdsContextProvider();
                        }
                });
            }
        });
        queuedPoster.add(new Runnable() {
            @Override
            public void run() {
                if (!isActivityDestroyed) {
                    LauncherState.getEditModeController().initAccessibility(getApplicationContext());
                }
            }
        });
        queuedPoster.run();
    }

    private static void scheduleArcusSyncs(final Application app) {
        // Schedule periodic sync in background.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ArcusSyncUtils.schedulePeriodicSyncs(app);
            }
        });
    }

    private void performInitialCardLoad(final int currentPage) {
        // The static flag makes the first activity in a process do the load; clearLoadState or
        // onResume after a complete trim reset it to allow another.
        if (initialLoadPerformed) {
            // Protect against multiple initial loads in the same process.
            return;
        }

        // Load the current page first.
        final OptimizedChannelLoader loader = new OptimizedChannelLoader(new OptimizedChannelLoader.LoadDelegate() {
            @Override
            public void loadCards(ContentChannel channel, DataSource<LauncherCard> cardProvider) {
                // Every channel load goes through refreshDataSources, so the initial load uses the
                // same filter rules as later refreshes.
                refreshDataSources(channel, cardProvider);
            }
        });

        final LauncherApp application = (LauncherApp) getApplication();
        final List<ContentChannel> pages = new ArrayList<ContentChannel>();
        pages.addAll(application.getPabloChannels());

        // Clamp the currently viewed page to the range of currently active pages, just in case
        // the page count has been reduced since the last launch.
        final int maxPage = pages.size() - 1;
        // Clamps only from above: a saved page 5 with 3 active pages gives maxPage 2 and loads
        // page 2 first.
        final int pageToLoad = Math.min(currentPage, maxPage);

        loader.load(pageToLoad, pages, cardProviders);
        // Set after the load is requested, so a second call in the same process returns early.
        initialLoadPerformed = true;
    }

    /**
     * (Accessibility) Sets the activity title to the app name and the label of the page at index.
     * */
    private void setAccessibilityTitle(final int index)
    {
        // The title always starts with the app label; the page label is appended only for a valid
        // index.
        String appLabel = getApplicationContext().getResources().getString(R.string.app_name);

        // A missing controller, missing page specs or an out-of-range index all fall back to the
        // app label alone.
        if(magazineController == null || magazineController.getPageSpecs() == null ||
                index < 0 || index >= magazineController.getPageSpecs().size())
        {
            setTitle(appLabel);
            return;
        }
        // For a page labelled "Apps" the title becomes the app label followed by ": Apps".
        String mNewTitle = appLabel + ": " + magazineController.getPageSpecs().get(index).getLabel();
        setTitle(mNewTitle);
    }

    /**
     * This gets called if the Activity already exists and receives a new intent, e.g. when HOME is pressed.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Received intent:" + intent.getAction());
        }

        // Checked separately from the chain below, so a corrupted database intent still goes on
        // through the rest of the handling.
        if ("APPS_DB_CORRUPTED_ACTION".equals(intent.getAction())) {
            CorruptedAppsDbDialogController corruptedAppsDbDialogController =
                    new CorruptedAppsDbDialogController((Exception)intent.getSerializableExtra(
                    "EXCEPTION_KEY"), this.getApplicationContext(),
                    LauncherPreferenceManager.getRestorableSharedPreferences(this.getApplicationContext()),
                    this.getSupportFragmentManager());
            corruptedAppsDbDialogController.showIfApplicable(this);
        }

        // Created here if needed because several branches below need the tutorial controller.
        final LauncherTutorialController tutorialController = getOrCreateTutorialController(magazineController);

        if ( Intent.ACTION_MAIN.equals( intent.getAction() ) )
        {
            // A MAIN intent that only brought the existing task to the front does not reset the
            // view.
            boolean isBroughtToFront = ( intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT ) != 0;

            // The home button resets the view only if the tutorial isn't active.
            if ( !isBroughtToFront && !tutorialController.isTutorialActive() )
            {
                // Returns the pager to its default page; the home metric is recorded only when
                // reset returns true.
                boolean wasAtDefaultPosition = magazineController.reset();
                if ( wasAtDefaultPosition )
                {
                    reportHomeHitMetric();
                }

                LauncherState.getEditModeController().endEditMode();
            }
            else if ( intent.hasExtra( TUTORIAL_TYPE_EXTRA )
                            && TutorialType.ALEXA_TUTORIAL.getIntent().equals( intent.getStringExtra( TUTORIAL_TYPE_EXTRA ) ) )
            {
                tutorialController.startTutorialExternal( TutorialType.ALEXA_TUTORIAL );
            } else if ( intent.hasExtra( TUTORIAL_TYPE_EXTRA ) && TutorialType.JIT_TUTORIAL.getIntent().equals( intent.getStringExtra( TUTORIAL_TYPE_EXTRA ) ) )
            {
                tutorialController.startTutorialExternal( TutorialType.JIT_TUTORIAL );
            } else if ( intent.hasExtra( PAGE_URI_EXTRA ) )
            {
                handleChannelURI( Uri.parse( intent.getStringExtra( PAGE_URI_EXTRA ) ) );
            }
            else if ( intent.hasExtra( Launcher.SET_TUTORIAL_DONE ) && Launcher.SET_TUTORIAL_DONE.equals( intent.getStringExtra( Launcher.SET_TUTORIAL_DONE ) ) )
            {
                closeTutorial();
            }
        } else if (TutorialType.JIT_TUTORIAL.getIntent().equals(intent.getAction())) {
            tutorialController.startTutorialExternal(TutorialType.JIT_TUTORIAL);
        } else if (TutorialType.ALEXA_TUTORIAL.getIntent().equals(intent.getAction())) {
            tutorialController.startTutorialExternal(TutorialType.ALEXA_TUTORIAL);
        } else if (intent.hasExtra(GOTO_PAGE_EXTRA)) {
            String pageExtra = intent.getStringExtra(GOTO_PAGE_EXTRA);
            if ( pageExtra != null) {
                handlePageChangeIntent(pageExtra);
            }
        } else if (Launcher.SET_TUTORIAL_DONE.equals(intent.getAction())) {
            closeTutorial();
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            handleChannelURI(intent.getData());
        } //If this is a request permission intent, then cache the incoming intent
        else if ("com.amazon.firelauncher.REQUEST_LOCATION_PERMISSION".equals(intent.getAction())) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Inside LocationPermission New Intent");
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String responseServicePackage = bundle.getString("com.amazon.firelauncher.RESPONSE_SERVICE_PACKAGE");
                String responseServiceClass = bundle.getString("com.amazon.firelauncher.RESPONSE_SERVICE_CLASS");
                Object jobId = bundle.get("com.amazon.firelauncher.EXTRA_RESPONSE_JOB_ID");
                // A pending response is created only when package, class and an integer job id are
                // all present and the package is this app's own; otherwise the request is ignored.
                if (responseServicePackage != null && responseServiceClass != null && jobId instanceof Integer
                        && getPackageName().equals(responseServicePackage)) {
                    ComponentName componentName = new ComponentName(responseServicePackage,
                            responseServiceClass);
                    pendingLocationResponseIntent = new Intent();
                    pendingLocationResponseIntent.setComponent(componentName);
                    pendingLocationResponseIntent.putExtra("com.amazon.firelauncher.EXTRA_RESPONSE_JOB_ID", (Integer)jobId);
                    // The intent is kept so onRequestPermissionsResult can fill in the answer and
                    // queue it to the named service.
                    requestLocationPermission();
                }
            }
        }

        // Every listener is told of every new intent, whichever branch above ran.
        for (final LauncherLifecycleListener listener : launcherLifecycleListeners) {
            listener.onActivityNewIntent();
        }
    }

    @Override
    public void reportMitigationPerformedMetric(boolean isManufacturerPopupShown, int crashFrequency) {
        FireLog.i(TAG, "Reporting mitigation metric. Dialog shown: " + isManufacturerPopupShown);

        // Builds the status name from the crash count and three yes or no flags. Count 3, popup
        // shown, registered and offline gives "MITIGATION_3_ALERT_Y_REG_Y_WIFI_N".
        String stringfiedMetricString = String.format("MITIGATION_%d_ALERT_%s_REG_%s_WIFI_%s",
                crashFrequency,
                isManufacturerPopupShown ? "Y" : "N",
                mapCache.getAccountId() != null ? "Y" : "N",
                !((LauncherApp) getApplicationContext()).getNetworkState().isConnected() ? "N" : "Y");

        try {
            minervaMetricReporter.record(new StatusMetric(MetricsComponent.APPSGRID.toString(),
                    stringfiedMetricString));
        } catch (final MetricsValidationException metricsValidationException) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", metricsValidationException);
        }
    }

    @Override
    public void reportCrashAndMitigationNotPerformedMetric() {
        FireLog.i(TAG, "Reporting that the mitigation was not performed and we are throwing the exception");

        try {
            minervaMetricReporter.record(
                    new StatusMetric(MetricsComponent.APPSGRID.toString(),
                            "MITIGATION_NOT_PERFORMED_MODIFIED_APPS_GRID"));
        } catch (final MetricsValidationException metricsValidationException) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", metricsValidationException);

        }
    }

    private void handleChannelURI(final Uri data) {
        // A routed URI becomes "target#tab" when a tab is named, or the bare target id otherwise,
        // so handlePageChangeIntent handles URIs and the page extra alike.
        router.route(data, new LauncherUriRouter.Navigator<ChannelTabTarget>()
        {

            @Override
            public void navigateTo( ChannelTabTarget navigable )
            {
                if ( navigable.getTabName() != null )
                {
                    handlePageChangeIntent( String.format( "%s#%s", navigable.getContentChannel().getTargetId(), navigable.getTabName() ) );
                }
                else
                {
                    handlePageChangeIntent( navigable.getContentChannel().getTargetId() );
                }
            }});
    }

    private void handlePageChangeIntent(String startPageString) {
        int selectTabIndex = DEFAULT_TAB_POSITION;
        String dataTabName = null;

        // A tab name may follow the page name after '#'.
        if (startPageString != null && startPageString.contains("#")) {
            String[] targetHandleArr = startPageString.split("#");
            dataTabName = targetHandleArr.length > 1 ? targetHandleArr[1] : null;
            startPageString = targetHandleArr[0];

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("goToPage set with " +
                        "page %s and tab %s", startPageString, dataTabName));
            }
        }

        // The page change happens even when the tab lookup below fails.
        magazineController.goToPage(startPageString);

        if (dataTabName != null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("goToPage set with " +
                        "page %s and tab %s", startPageString, dataTabName));
            }
            // At the moment only the page at position 0 handles inner page navigation.
            final PageAdapter pageAdapter = (PageAdapter) viewPager.getAdapter();
            // Tab selection looks only at the fragment cached at pager position 0, whichever page
            // was just selected.
            Fragment topFragment = pageAdapter.getCachedFragment(0);
            boolean isForYouPage;

            isForYouPage = topFragment instanceof DaliForYouFragment;

            if (isForYouPage) {
                List<TabSpec> tabSpecList = LauncherState.getTabSpecProvider().getTabSpecs();

                // The loop has no break, so the last spec whose name matches, ignoring case,
                // decides the index.
                for (TabSpec spec : tabSpecList) {
                    if (spec.getName().equalsIgnoreCase(dataTabName)) {
                        selectTabIndex = spec.getPosition();
                    }
                }

                if (selectTabIndex < 0) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "handlePageChangeIntent error " +
                                "getting tab index for " + dataTabName);
                    }
                } else {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "handlePageChangeIntent setting tab " +
                                "to " + selectTabIndex);
                    }
                    // inflate the fragment and tabbar so they can be selected.
                    final DaliForYouFragment fragment = (DaliForYouFragment) topFragment;
                    // The view is inflated first so the tab bar exists before it is looked up.
                    fragment.inflateDaliFragmentViewIfNeeded(fragment.getView(), null);

                    final TabLayout tabLayout = (TabLayout) fragment.getView()
                            .findViewById(R.id.for_you_tab_bar);
                    tabLayout.getTabAt(selectTabIndex).select();
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Found wrong fragment type at position 0, cannot set tab. Found "
                            + topFragment);
                }
            }
        }
    }

    private void tryStartTutorial() {
        // Runs after drawing, so window focus and the controllers are in place when the check is
        // made.
        postDrawPoster.post(new Runnable() {
            @Override
            public void run() {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Try to start tutorial");
                }

                if (canStartTutorial()) {
                    // A true result means a tutorial was started, so the education dialog is not
                    // shown; an already active tutorial also skips it.
                    if (getOrCreateTutorialController(magazineController).startTutorial()) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Pending tutorial, skipping edit mode education dialog show");
                        }
                        return;
                    } else if (tutorialController.isTutorialActive()) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Active tutorial, skipping edit mode education dialog show");
                        }
                        return;
                    }
                    // Shown only when the tutorial may start but none started and none is active.
                    EditModeEducationController.getInstance().showEducationDialog(Launcher.this);
                }
            }
        });
    }

    /**
     * Marks the tutorials as completed and closes them.
     */
    private void closeTutorial() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Closing tutorial from Launcher intent");
        }

        // Store that the tutorial was completed
        SharedPreferences.Editor editor = LauncherPreferenceManager
                .getRestorableSharedPreferences(this)
                .edit();
        // One tutorial type records completion as a boolean; the other records the completed
        // tutorial version number.
        editor.putBoolean(TutorialType.JIT_TUTORIAL.getCompletedSharedPrefName(), true);
        editor.putInt( TutorialType.ALEXA_TUTORIAL.getCompletedSharedPrefName(),  TutorialConstants.COMPLETED_WW_TUTORIAL_VERSION);
        // The edits are written through the shared helper before the tutorials are closed.
        Utils.commitPreferenceEdit(editor);


        // Also mark edit mode education as shown in case the user was about to see the dialog.
        EditModeEducationController editModeController = EditModeEducationController.getInstance();
        // The education dialog is marked shown for the current account id, so it is not offered
        // after the tutorial is dismissed this way.
        editModeController.saveEducationDisplayed(this,
                editModeController.getCompletionPrefKey(
                        ((LauncherApp)this.getApplication()).getMapCache().getAccountId()));
        getOrCreateTutorialController(magazineController).closeAllTutorials();
    }

    private void reportHomeHitMetric() {
        final UserActionMetric metric = new UserActionMetric(
                MetricsComponent.APPLICATION.toString(), "HOME_PRESSED");
        try {
            minervaMetricReporter.record(metric);
        } catch (final MetricsValidationException metricsValidationException) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", metricsValidationException);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back does not finish the activity; each
        // registered listener is told in the order it was added.
        for (OnKeyPressedListener listener : backPressedListeners) {
            listener.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Controller and tutorial state go into the bundle, and the current page is stored in
        // LauncherState, where the next onCreate reads it for non-VIEW launches.
        super.onSaveInstanceState(outState);
        magazineController.saveState(outState);
        getOrCreateTutorialController(magazineController).saveState(outState);
        // Save last page so we can return to it.
        LauncherState.setLastVisitedPage(magazineController.getCurrentPage());

        // The pending location response is saved only as its component and integer job id, the two
        // values onCreate needs to rebuild it.
        if (pendingLocationResponseIntent != null) {
            ComponentName componentName = pendingLocationResponseIntent.getComponent();
            Bundle bundle = pendingLocationResponseIntent.getExtras();
            Object jobId = bundle == null ? null : bundle.get("com.amazon.firelauncher.EXTRA_RESPONSE_JOB_ID");
            if (componentName != null && jobId instanceof Integer) {
                outState.putParcelable(KEY_LOCATION_PERMISSION_COMPONENT, componentName);
                outState.putInt("com.amazon.firelauncher.EXTRA_RESPONSE_JOB_ID", (Integer) jobId);
            }
        }
    }

    @Override
    protected void onStart() {
        Systrace.traceBegin("Launcher::onStart");

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onStart");
        }

        super.onStart();
        // Both flags are updated before listeners run: canStartTutorial reads the started flag and
        // the search bind reads the stopped flag.
        isActivityStarted = true;
        isActivityStopped = false;
        // Recorded on every start, including starts after a configuration change.
        final UserActionMetric metric = new UserActionMetric(MetricsComponent.APPLICATION.toString(),
                "LAUNCHER_VIEW_COUNT");
        try {
            minervaMetricReporter.record(metric);
        } catch (final MetricsValidationException metricsValidationException) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", metricsValidationException);
        }

        // Skipped after a configuration change so the memory manager sees no foreground notice it
        // has no matching background notice for.
        if (!afterConfigurationChange()) {
            immExecutor.run(onForegroundedTask);
        }

        for (final LauncherLifecycleListener listener : launcherLifecycleListeners) {
            listener.onActivityStarted();
        }

        // Requests a delayed bind on each start; unbindFromSearch in onStop releases it.
        bindToSearch();
        Systrace.traceEnd();
    }

    @Override
    protected void onPause() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onPause");
        }
        super.onPause();
        // Cleared after super.onPause so trim requests from here on are treated as background
        // ones.
        launcherIsInForeground = false;

        // Listeners receive one flag that is true both when finishing and when recreating for a
        // configuration change.
        for (final LauncherLifecycleListener listener : launcherLifecycleListeners) {
            // The flag is true both when finishing and when recreating for a configuration change.
            listener.onActivityPaused(isChangingConfigurations() || isFinishing());
        }

        // Resolves the current page's channel from its name and reports it hidden, which also
        // re-applies its filters.
        final ContentChannel channel = findChannelByTarget(magazineController.getPageName(magazineController
                .getCurrentPage()));
        onPageVisibilityChanged(cardProviders.get(channel.getTargetId()), channel, false);
    }

    @Override
    protected void onResume() {
        Systrace.traceBegin("Launcher::onResume");

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onResume");
        }

        super.onResume();
        // Set before the rest of resume so trim checks from here on treat the launcher as visible.
        launcherIsInForeground = true;
        //evaluate and update library card according to the weblab status
        updateLibraryVisibilityIfNecessary();

        LauncherInstrumentationRegistry.notifyLauncherForegrounded(this);

        // Notify the attached pages that their memory may be restored.
        for (int i = initedPages.size() - 1; i >= 0; i--) {
            // Every page in the map must implement MemoryAware because of the cast below; a page
            // no longer attached is logged with wtf and skipped.
            if (initedPages.valueAt(i).getActivity() == null) {
                Log.wtf(TAG, "Found no activity attached to the fragment");
            } else {
                ((MemoryAware) initedPages.valueAt(i)).onMemoryRestored();
            }
        }

        // After a complete trim the data sources were torn down, so the static load flag is reset
        // to force a fresh load from the current page, and pages removed from the snapshot
        // generator are registered again.
        if (memoryTrimmed) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Memory previously trimmed. Restoring state.");
            }

            final int currentPage = magazineController.getCurrentPage();
            initialLoadPerformed = false;
            performInitialCardLoad(currentPage);
            memoryTrimmed = false;

            // Register the pages with the snapshot generator again, they were removed when memory was trimmed.
            for (int i = initedPages.size() - 1; i >= 0; i--) {
                final String targetId = initedPages.keyAt(i);
                final Fragment page = initedPages.valueAt(i);
                if (page instanceof CardListFragment) {
                    snapshotGenerator.registerPage(targetId, ((CardListFragment) page).getRecyclerView()
                            , ((CardListFragment) page).getThumbnailImageLoader() );
                } else if (page instanceof DeliveriesAppsGrid) {
                    snapshotGenerator.registerPage(targetId, ((DeliveriesAppsGrid) page).getRecyclerView(),
                            ((DeliveriesAppsGrid) page).getPrimaryImageLoader() );
                }
            }
        }

        //(Accessibility) When the app returns from a paused state, then reset the Title to its current state
        setAccessibilityTitle(magazineController.getCurrentPage());

        // Checks the preference debug setting and updates the metric reporter accordingly
        final BuildTypeBasedDebugSettings debugSettings = BuildTypeBasedDebugSettings.getInstance();

        // The debug setting is re-read on every resume, so a change takes effect the next time the
        // launcher is shown.
        minervaMetricReporter.setShouldLogMetrics(debugSettings.shouldLogMetrics());

        // Clear all scrims
        scrimRemover.removeScrims();



        for (final LauncherLifecycleListener listener : launcherLifecycleListeners) {
            listener.onActivityResumed();
        }

        // Replaces the launch intent with an empty one so later getIntent calls do not see the
        // launching action again.
        setIntent(new Intent());

        // The current page is reported visible again, which re-applies its filters and refreshes
        // its data if they changed.
        final ContentChannel channel = findChannelByTarget(magazineController.getPageName(magazineController
                .getCurrentPage()));
        onPageVisibilityChanged(cardProviders.get(channel.getTargetId()), channel, true);

        // Read only for the log line below; nothing else here depends on it.
        final boolean isUpNextEnabled = LauncherPreferenceManager.getRestorableSharedPreferences(
                getApplicationContext()).getBoolean("pref_show_deliveries", true);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Up Next/New Items has been enabled at App settings? - %b", isUpNextEnabled));
        }

        ((LauncherApp) getApplicationContext()).getNetworkState().onResume();
        Systrace.traceEnd();
    }

    /**
     * Try to show tutorial when the window focus changes
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Stored for canStartTutorial; the tutorial is retried on both gaining and losing focus,
        // and the focus check rejects the latter.
        isWindowFocused = hasFocus;

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onWindowFocusChanged: " + hasFocus);
        }

        tryStartTutorial();
    }

    @Override
    protected void onStop() {
        // Set before super.onStop so a bind runnable that fires during stop sees the stopped
        // state.
        isActivityStopped = true;
        isActivityStarted = false;
        Systrace.traceBegin("Launcher::onStop");

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onStop");
        }

        super.onStop();

        // Removes any pending bind and releases an existing or requested binding.
        unbindFromSearch();

        // Skipped during a configuration change, matching the skip in onStart.
        if (!isChangingConfigurations()) {
            immExecutor.run(onBackgroundedTask);
        }

        for (final LauncherLifecycleListener listener : launcherLifecycleListeners) {
            listener.onActivityStopped();
        }

        // Counts an orientation change when the stop is part of one.
        if ( ActivityUtils.isOrientationChanging( this ) )
        {
            final UserActionMetric metric = new UserActionMetric( MetricsComponent.APPLICATION.toString(),
                    "ORIENTATION_CHANGED" );
            try
            {
                minervaMetricReporter.record( metric );
            }
            catch ( final MetricsValidationException e )
            {
                RuntimeUtils.warnOrDie( TAG, "Exception when reporting metric", e );
            }
        }

        // Pause any active tutorial when stopped.
        getOrCreateTutorialController(magazineController).pauseTutorial();
        // Also tear down the edit mode education dialog.
        EditModeEducationController.getInstance().tearDownDialog();

        Systrace.traceEnd();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Sets a flag to denote that the configuration is changing.
        return CONFIGURATION_CHANGED;
    }

    @Override
    protected void onDestroy() {
        // All release work sits in tearDownInternal, which runs once, before the framework's own
        // destroy handling.
        tearDownInternal();
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(final int level) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onTrimMemory(level=" + level + ")");
        }

        super.onTrimMemory(level);

        // In the foreground, any level above TRIM_MEMORY_RUNNING_CRITICAL is reported through
        // warnOrDie and nothing is trimmed. For example TRIM_MEMORY_UI_HIDDEN while in the
        // foreground returns here.
        if (launcherIsInForeground && level > TRIM_MEMORY_RUNNING_CRITICAL) {
            RuntimeUtils.warnOrDie(TAG, "Received a trim level while in the foreground above the " +
                    "expected foreground levels:" + level);
            return;
        }

        // At running critical only the shared view pool is emptied.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            viewPool.clear();
        }

        // Complete trim runs once until onResume clears memoryTrimmed: data sources and
        // pre-inflaters are torn down and pages removed from the snapshot generator, so onResume
        // must reload and re-register.
        if (level >= TRIM_MEMORY_COMPLETE && !memoryTrimmed) {
            // tear down trim eligible data sources.
            for (DataSource<LauncherCard> dataSource : cardProviders.values()) {
                dataSource.tearDown();
            }

            for (int i = preInflaters.size() - 1; i >= 0; i--) {
                preInflaters.removeAt(i).tearDown();
            }

            for (int i = initedPages.size() - 1; i >= 0; i--) {
                final String targetId = initedPages.keyAt(i);
                final Fragment page = initedPages.valueAt(i);
                if (page instanceof CardListFragment) {
                    snapshotGenerator.removePage(targetId, ((CardListFragment) page).getThumbnailImageLoader());
                } else if (page instanceof DeliveriesAppsGrid) {
                    snapshotGenerator.removePage(targetId, ((DeliveriesAppsGrid) page).getPrimaryImageLoader());
                }
            }

            //recycle the views so they stop holding on to onscreen data
            viewPool.clear();

            memoryTrimmed = true;
        }
        // forward trim notices

        for (int i = initedPages.size() - 1; i >= 0; i--) {
            ((MemoryAware) initedPages.valueAt(i)).onTrimMemory(level);
        }

        // Let Glide trim its memory as well
        Glide.get(this).trimMemory(level);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Event times use the uptime clock, so this value is comparable with
        // SystemClock.uptimeMillis, not with wall clock time.
        lastInteractTime = ev.getEventTime();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        lastInteractTime = event.getEventTime();
        return super.dispatchKeyEvent(event);
    }

    /**
     * @return most recent interaction time, in milliseconds, or -1 if no interaction has occurred
     */
    public static long getLastInteractTime() {
        // Static, so the value reflects the last touch or key event in the process, or -1 before
        // any.
        return lastInteractTime;
    }

    /**
     * Releases the resources and listeners held by this activity. Runs only once.
     */
    private void tearDownInternal() {
        // The flag makes teardown idempotent and also stops every queued post-draw task that
        // checks it.
        if (!isActivityDestroyed) {
            isActivityDestroyed = true;

            // Passing null drops every pending post, including the offscreen runnable and listener
            // work posted from other threads.
            mainHandler.removeCallbacksAndMessages(null);

            for (int i = preInflaters.size() - 1; i >= 0; i--) {
                preInflaters.removeAt(i).tearDown();
            }

            // The demo monitor and manager listener are released before the shared controllers, so
            // no demo callback reaches a half torn down activity.
            demoModeMonitor.tearDown();
            DemoModeManager.getInstance().unregisterListener(demoModeManagerListener);

            // Pending fully drawn metrics are cancelled so none reports for a destroyed activity.
            for (DelayedMetric metric : drawMetrics.values()) {
                metric.cancel();
            }

            for (final ContentChannels channel : ContentChannels.values()) {
                channel.getFilteringStrategy().unregisterListener(filterChangeListener);
            }

            // The page map is emptied before listeners are told of destruction.
            initedPages.clear();
            mapCache.unregisterListener(registrationChangeListener);

            // The apps grid may never have been initialized, so only unregister it if it was.
            if (deliveriesAppsGrid != null && foregroundMetricsReporter!=null && foregroundMetricsReporter.getForegroundMetricsSettings() != null) {
                foregroundMetricsReporter.getForegroundMetricsSettings().
                removeListener(deliveriesAppsGrid);
            }



            // Ensure mapCache gets destroyed
            final LauncherApp launcherApp = (LauncherApp) getApplication();
            // The application destroys its map cache here, after this activity's listener was
            // removed.
            launcherApp.destroyMapCache();

            // Tear down tutorial resources if they exist
            getOrCreateTutorialController(magazineController).tearDown();

            // Listeners are told of destruction in registration order, then the list is cleared so
            // no further callback reaches them.
            for (final LauncherLifecycleListener listener : launcherLifecycleListeners) {
                listener.onActivityDestroyed();
            }

            launcherLifecycleListeners.clear();

            // Ensure that the shared TemplateOverrides doesn't hold a reference to the Activity
            launcherApp.getTemplateOverrides().removeOnChangedListener(templateOverrideChangeListener);

            // Queues removal of the memory manager's callbacks from this activity.
            immExecutor.run(tearDownImmTask);

            // Removes this instance's listeners from the static detector, which outlives the
            // activity.
            if (pageEntryDetector != null) {
                pageEntryDetector.removePageEntryListener(adsRefreshUpdater);
                pageEntryDetector.removePageEntryListener(pageEntryMetric);
            }

            magazineController.removeForegroundStateChangeListener(pageExitMetric);
            magazineController.removePageChangeListener(pageExitMetric);

            // The page entry metric is torn down after leaving the detector.
            pageEntryMetric.tearDown();

            if (adImpressionHistory != null) {
                adImpressionHistory.tearDown();
            }
            tearDownOrientationForegroundDetector();
        }
    }


    @Override
    public boolean onSearchRequested() {

        // Search requests go to the controller's search; its result is returned unchanged to the
        // framework.
        return magazineController.openSearch();
    }

    private void bindToSearch() {
        // Posts on the decor view with a two second delay; nothing is posted while already
        // connected.
        if (!isSearchBound) {
            getWindow().getDecorView().postDelayed(bindToSearchRunnable, 2 * ONE_SECOND);
        }
    }

    private void unbindFromSearch() {
        // A bind still waiting to run is cancelled before anything is released.
        getWindow().getDecorView().removeCallbacks(bindToSearchRunnable);

        // Unbinds when connected or when a bind request succeeded but has not connected yet, then
        // clears both flags.
        if (isSearchBound || isSearchBindRequested) {
            unbindService(searchConnection);
            isSearchBound = false;
            isSearchBindRequested = false;
        }
    }

    /**
     * Resets the initialLoadPerformed flag.
     */
    static void clearLoadState() {
        // Lets the next performInitialCardLoad in this process run again.
        initialLoadPerformed = false;
    }

    /**
     * Enables or disables mock content from the service layer.
     */
    static void setServiceMockContent(final boolean enabled) {
        mockContentEnabled = enabled;
    }



    /**
     * Adds the content channels (pages) to the MagazineController.
     */
    private void addContentChannels() {
        // Pages are added in one transaction: the for-you page, the apps page, then the library
        // page only while its flag is off.
        startChannelTransaction();

        ForYouManager.getInstance().addForYouPage(this.getApplicationContext(), magazineController);

        addAppsPage();

        if (!((LauncherApp) getApplicationContext()).getForYouLibraryState().isEnabled()) {
            addCardListPage(ContentChannels.LIBRARY);
        }

        endChannelTransaction();
    }

    private void startChannelTransaction() {
        magazineController.startTransaction();
    }

    private void endChannelTransaction() {
        magazineController.endTransaction();
    }

    private void addAppsPage() {

        // Builds the apps page spec from the APPS channel with an apps grid fragment factory; add
        // registers the spec with the controller.
        MagazineController.MagazinePageSpec.Builder builder = magazineController.preparePage();
        builder.withName(ContentChannels.APPS.getTargetId())
            .withPagePosition(ContentChannels.APPS.getPosition())
                .withLabel(ContentChannels.APPS.getTitle(this))
                .withSearchString(ContentChannels.APPS.getSearchString(this),
                        ContentChannels.APPS.getRestrictedSearchString(this))
                .withMenuItemId(ContentChannels.APPS.getMenuItemId())
                .withSearchTarget(ContentChannels.APPS.getSearchTarget())
                .withForegroundColor(ContentChannels.APPS.getTextColor(this))
                .withBackgroundColor(ContentChannels.APPS.getBackgroundColor(this))
                .withPageFragmentFactory(new AppsGridPageFragmentFactory(ContentChannels.APPS.getBackgroundColor(this),
                        ContentChannels.APPS.getThemeOverride(this)))
                .withMetricsComponent(ContentChannels.APPS.getMetricsComponent())
                .withMetricPage(ContentChannels.APPS.getMetricsConfig())
                .withBackgroundType(ContentChannels.APPS.getBackgroundType(this));
                builder.add();
    }

    @Override
    public OverlayController getOverlayController() {
        return appsGridOverlayController;
    }

    public MagazineController getMagazineController() {
        return magazineController;
    }

    public SnapshotGenerator getSnapshotGenerator() {
        return snapshotGenerator;
    }

    public ReferenceExecutor<Map<String, SicsImageLoader>> getImageLoaderExecutor() {
        return imageLoaderExecutor;
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Returns a new wrapper around the real manager on every call, so two calls never return
        // the same object.
        return new FragmentManagerWrapper(super.getSupportFragmentManager());
    }

    /**
     * Creates the fragment for a card list page, chosen by the channel's target id.
     */
    public static class CardListFragmentFactory implements PagedHomeController.PageFragmentFactory {
        /**
         * The channel decides which fragment type newInstance builds.
         */
        private final ContentChannel channel;

        public CardListFragmentFactory(ContentChannel channel, Context context) {
            this.channel = channel;
        }

        @Override
        public Fragment newInstance() {
            // The dedicated for-you target and the library target get their own fragment types;
            // every other target gets a content page fragment bound to its target id.
            switch (channel.getTargetId()) {
                case "FOR_YOU_DALI":
                    return DaliForYouFragment.newInstance();
                case "LIBRARY":
                    return LibraryFragment.newInstance(1);
                default:
                    return ContentPageFragment.newInstance(1, channel.getTargetId());
            }
        }
    }


    /**
     * Adds a standard list card page.
     */
    private void addCardListPage(final ContentChannel contentChannel) {

        // Uses the card list factory, so the channel's target id picks the fragment type.
        addContentPage(contentChannel, new CardListFragmentFactory(contentChannel, this.getApplicationContext()));
    }

    private void addContentPage(final ContentChannel contentChannel,
                                final PagedHomeController.PageFragmentFactory pageFragmentFactory) {
        // Same spec fields as the apps page, but with the fragment factory supplied by the caller.
        magazineController.preparePage()
                .withName(contentChannel.getTargetId())
                .withPagePosition(contentChannel.getPosition())
                .withLabel(contentChannel.getTitle(this))
                .withSearchString(contentChannel.getSearchString(this),
                        contentChannel.getRestrictedSearchString(this))
                .withMenuItemId(contentChannel.getMenuItemId())
                .withSearchTarget(contentChannel.getSearchTarget())
                .withForegroundColor(contentChannel.getTextColor(this))
                .withBackgroundColor(contentChannel.getBackgroundColor(this))
                .withPageFragmentFactory(pageFragmentFactory)
                .withMetricsComponent(contentChannel.getMetricsComponent())
                .withMetricPage(contentChannel.getMetricsConfig())
                .withBackgroundType(contentChannel.getBackgroundType(this))
                .add();
    }

    @Override
    public void initializePage(final ContentPageFragment page, final boolean firstTime ) {
        Systrace.traceBegin("CardListFragment::initialize");
        // The page is recorded in the inited map before the data source check, so it stays
        // recorded even when setup stops early.
        final String targetId = page.getTargetId();
        final ContentChannel contentChannel = findChannelByTarget(targetId);
        addInitedPage(contentChannel, page);

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Initializing page: " + targetId);
        }

        final DataSource<LauncherCard> dataSource = cardProviders.get(targetId);
        // A page without a data source stops here after warnOrDie, with no scroll managers, image
        // loaders or metrics attached.
        if (dataSource == null) {
            RuntimeUtils.warnOrDie(TAG, "No data source available for attached fragment: " + targetId);
            return;
        }

        // Three managers carry the header transition, the page scroll ticker and the settle
        // position; the controller drives them and the page consumes them.
        ScrollAnimationManager hostToHeader = new ScrollAnimationManager();
        ScrollAnimationManager hostTicker = new ScrollAnimationManager();
        ScrollAnimationManager settlePos = new ScrollAnimationManager();

        ScrollObservable bgScroller =
                magazineController.registerTransitionScrollListener(contentChannel, page, hostToHeader);
        magazineController.registerPageScrollListener(page, hostTicker);
        magazineController.registerSettleListener(page, settlePos);
        page.setScrollManagers(bgScroller, hostToHeader, hostTicker, settlePos);

        // With the header treatment enabled the controller's header view is used; otherwise the
        // tab bar view, under treatment T2.
        if ( LauncherState.getHeaderHideRevealState().isTreatmentEnabled() )
        {

            page.setHeaderHideRevealController(
                    Weblab.Treatment.T1,
                    contentChannel.getPosition(),
                    new ColorHeaderBackgroundLoader(contentChannel.getHeaderBackgroundColor(this)),
                    magazineController.getHeaderView(),
                    viewPager);
        } else {
            page.setHeaderHideRevealController(
                    Weblab.Treatment.T2,
                    contentChannel.getPosition(),
                    new ColorHeaderBackgroundLoader(contentChannel.getHeaderBackgroundColor(this)),
                    magazineController.getTabBarView(),
                    viewPager);

        }

        page.setMapCache(mapCache);
        page.setScrimRemover(scrimRemover);

        // The data source and apps grid state are set before the image loaders, which arrive later
        // from the executor task.
        page.setCardProvider(dataSource, AppsGrid.State.getInstance());

        imageLoaderExecutor.run( new ReferenceExecutor.Task<Map<String, SicsImageLoader>>() {
            @Override
            public String toString() {
                return "initializePage-" + targetId;
            }

            @Override
            public void run(final Map<String, SicsImageLoader> map) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "imageLoaderExecutor.run() in initializePage(CardListFragment) started");
                }

                // The task may run after the page was removed or the activity destroyed; in both
                // cases it returns without attaching loaders.
                if (!page.isAdded()) {
                    if (FireLog.isLoggable(TAG, Log.WARN)) {
                        FireLog.w(TAG, "trying to set the imageLoader when page is not added.");
                    }
                    return;
                }

                if (isDestroyed()) {
                    if (FireLog.isLoggable(TAG, Log.WARN)) {
                        FireLog.w(TAG, "trying to set the imageLoader when Launcher activity is destroyed");
                    }
                    return;
                }

                if (channelBackgroundImageLoader == null) {
                    channelBackgroundImageLoader = LauncherImageLoader.with(Launcher.this);
                }

                // Looks up the loader by the same target id that keys the data sources; the shared
                // background loader is set on it before the page receives it.
                final SicsImageLoader imageLoader = map.get(targetId);
                imageLoader.setBackgroundImageLoader(channelBackgroundImageLoader);
                page.setImageLoaders(imageLoader);
                // Registration with the snapshot generator waits for the loader, since
                // registerPage needs it.
                snapshotGenerator.registerPage(page.getTargetId(), page.getRecyclerView(), imageLoader);

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "imageLoaderExecutor.run() in initializePage(CardListFragment) finished");
                }
            }


        });

        // One handler per target id, reused when the page is initialized again; the library and
        // for-you targets get their own handler types.
        ImpressionMetricsHandler handler = impressionMetricsHandlers.get(targetId);
        if (handler == null) {
            switch(contentChannel.getTargetId()) {
                case "LIBRARY":
                    handler = new LibraryImpressionMetricsHandler(
                            this, contentChannel, dataSource,
                            magazineController.getPageSpecs(), minervaMetricReporter, new LinearCardFinder());
                    break;
                case "FOR_YOU":
                    handler = new ForYouImpressionMetricsHandler(
                            this, contentChannel, dataSource,
                            magazineController.getPageSpecs(), minervaMetricReporter, new LinearCardFinder());
                    break;
                default:
                    handler = new ImpressionMetricsHandler(
                            this, contentChannel, dataSource,
                            magazineController.getPageSpecs(), minervaMetricReporter, new LinearCardFinder());
            }
            impressionMetricsHandlers.put(targetId, handler);
        }

        // The page's recycler view is added to the handler, and the handler follows page changes
        // and foreground state from the controller.
        handler.addRecyclerView(page.getRecyclerView());
        magazineController.addPageChangeListener(handler);
        magazineController.addForegroundStateChangeListener(handler);
        page.setLaunchAnimationDelegate(magazineController);
        page.setUpFtueViewState(mapCache, START_TIME);
        // The fully drawn callback is queued before the metric is created so it is in place when
        // the metric reports.
        final DelayedMetricCallbackQueue callbackQueue = enqueueFullyDrawnCallback(this, targetId);

        immExecutor.run(new ReferenceExecutor.Task<MagazineImageMemoryManager>() {
            @Override
            public String toString() {
                return "fullyDrawnSetup-" + targetId;
            }

            @Override
            public void run(MagazineImageMemoryManager imm) {
                // A metric is created only for a page still added. The new metric replaces the
                // tracked one before it starts waiting, then the old one is cancelled, so only the
                // latest metric for a page can count as fully drawn.
                if (page.isAdded()) {
                    final ContentChannel channel = contentChannel;
                    final DelayedMetric metric = new CardListFullyDrawnMetric(channel,
                            Launcher.this, magazineController, page.getRecyclerView(),
                            imm.getPrimaryImageSource(targetId), LauncherSicsCache.getInstance(Launcher.this), dataSource, callbackQueue);

                    final DelayedMetric old = drawMetrics.put(targetId, metric);

                    // Verify page is ready
                    metric.reportWhenReady();
                    if (old != null) {
                        old.cancel();
                    }
                }
            }
        });
        Systrace.traceEnd();
    }

    private static DelayedMetricCallbackQueue enqueueFullyDrawnCallback(final Launcher activity, final String targetId) {
        // Held weakly so a callback queued in the application-wide queue does not keep a destroyed
        // activity alive.
        final Reference<Launcher> activityRef = new WeakReference<Launcher>(activity);

        final DelayedMetricCallbackQueue callbackQueue = ((LauncherApp) activity.getApplication())
                .getFullyDrawnCallbackQueue(targetId);
        callbackQueue.offer(new DelayedMetric.Callback() {
            @Override
            public void onReported(final DelayedMetric metric) {
                final Launcher activity = activityRef.get();
                if (activity != null) {
                    // Forwards the report; reportFullyDrawn decides whether it is the one that
                    // counts.
                    activity.reportFullyDrawn(metric, targetId);

                    // The first report raises the offscreen limit now: the delayed copy is removed
                    // and the runnable posted to run next.
                    if(!activity.offScreenPageSet) {
                        activity.mainHandler.removeCallbacks(activity.offscreenPageSetRunnable);

                        activity.mainHandler.post(activity.offscreenPageSetRunnable);
                    }

                    // Cold start is reported on each callback from a live activity, not only the
                    // first.
                    LauncherState.getLauncherPerfMetricReporter().reportColdStart(System.currentTimeMillis());
                }
            }

            @Override
            public void onCancel() { /* No-op. */ }

            @Override
            public void onTimeout() { /* No-op. */ }
        });
        return callbackQueue;
    }

    private void removePreInflaterIfNeeded(final CardListFragment page) {
        // Removes and tears down the page's pre-inflater, if any; a page without one is left as
        // is.
        final TemplatePreInflater preInflater = preInflaters.remove(page.getTargetId());
        if (preInflater != null) {
            preInflater.tearDown();
        }
    }

    @Override
    public void initializePage(final DeliveriesAppsGrid appsGrid, final boolean firstTime) {
        Systrace.traceBegin( "DeliveriesAppsGrid::Initialize" );
        // The apps grid always maps to the APPS channel, whatever the fragment reports.
        final ContentChannel contentChannel = ContentChannels.APPS;
        addInitedPage(contentChannel, appsGrid);
        final String targetId = contentChannel.getTargetId();

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Initializing page: " + targetId);
        }

        // No settle manager here; the apps grid gets only header transition and page scroll
        // managers.
        ScrollAnimationManager hostToHeader = new ScrollAnimationManager();
        ScrollAnimationManager hostTicker = new ScrollAnimationManager();

        magazineController.registerTransitionScrollListener(contentChannel, appsGrid, hostToHeader);
        magazineController.registerPageScrollListener(appsGrid, hostTicker);

        imageLoaderExecutor.run(new ReferenceExecutor.Task<Map<String, SicsImageLoader>>() {
            @Override
            public void run(Map<String, SicsImageLoader> map) {
            final boolean appsGridIsAdded = appsGrid.isAdded();
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i( TAG,
                            "imageLoaderExecutor.run() in initializePage(DeliveriesAppsGrid) started. appsGridIsAdded: " +
                                    appsGridIsAdded );
                }

                // A grid that is no longer added is skipped, so nothing below runs for it.
                if (!appsGridIsAdded) {
                    return;
                }


                final SicsImageLoader imageLoader = map.get(targetId);
                appsGrid.init(upNextDataSourcesManager, imageLoader, mapCache,
                        LauncherSicsCache.getInstance(Launcher.this), scrimRemover );

                // Three up next handlers are created, each stored under its own id and already
                // told the current page.
                appsGrid.setImpressionHandlerForUpNext(createUpnextImpressionMetricsHandler(UNSUP_UPNEXT_NOT_VIEWED_ID),
                        createUpnextImpressionMetricsHandler(UNSUP_UPNEXT_EXPLORE_ID), createUpnextImpressionMetricsHandler(UNSUP_UPNEXT_TRENDING_ID));

                // Recorded so teardown can unregister the grid from the foreground metrics
                // settings.
                deliveriesAppsGrid = appsGrid;
                if (foregroundMetricsReporter!=null && foregroundMetricsReporter.getForegroundMetricsSettings() != null) {
                    foregroundMetricsReporter.getForegroundMetricsSettings().
                            registerListener(deliveriesAppsGrid);
                }

                // The grid joins the snapshot generator with the same loader it was initialized
                // with.
                snapshotGenerator.registerPage(targetId, appsGrid.getRecyclerView(), imageLoader);

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "imageLoaderExecutor.run() in initializePage(DeliveriesAppsGrid) finished");
                }
                Systrace.tracePoint("appsGridImageLoaderExecutorRun");
            }

            @Override
            public String toString() {
                return "initializePage-DeliveriesAppsGrid";
            }
        });
        // Scroll managers are set right away; loaders and handlers arrive later from the task
        // above.
        appsGrid.setScrollManagers(hostToHeader, hostTicker);

        if ( LauncherState.getHeaderHideRevealState().isTreatmentEnabled() )
        {
            appsGrid.setHeaderHideRevealController(Weblab.Treatment.T1,
                    contentChannel.getPosition(),
                    new ColorHeaderBackgroundLoader(getResources().getColor(R.color.header_background_appsgrid)),
                    magazineController.getHeaderView(),
                    viewPager);
        } else {
            appsGrid.setHeaderHideRevealController(Weblab.Treatment.T2,
                    contentChannel.getPosition(),
                    new ColorHeaderBackgroundLoader(getResources().getColor(R.color.header_background_appsgrid)),
                    magazineController.getTabBarView(),
                    viewPager);

        }
        appsGrid.setLaunchAnimationDelegate(magazineController);
        // The folder monitor learns of the attached grid on each initialization.
        folderMonitor.onFragmentAttached(appsGrid);

        final DelayedMetricCallbackQueue callbackQueue = enqueueFullyDrawnCallback(this, targetId);
        immExecutor.run(new ReferenceExecutor.Task<MagazineImageMemoryManager>() {
            @Override
            public void run(MagazineImageMemoryManager imm) {
                if (appsGrid.isAdded()) {

                    final ContentChannel channel = contentChannel;
                    final DelayedMetric newMetric = new AppsGridFullyDrawnMetric(channel,
                            Launcher.this, magazineController, appsGrid, imm.getPrimaryImageSource(targetId),
                            LauncherSicsCache.getInstance(Launcher.this), AppsGrid.State.getInstance(),
                            callbackQueue, LauncherState.getUpNextDataSourcesManager().getUpNextDataSource());
                    // Replaces the tracked apps metric, starts the new one, then cancels the old,
                    // as for card pages.
                    final DelayedMetric oldMetric = drawMetrics.put(targetId, newMetric);
                    newMetric.reportWhenReady();
                    if (oldMetric != null) {
                        oldMetric.cancel();
                    }
                }

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "immExecutor.run() in initializePage(DeliveriesAppsGrid) finished");
                }
                Systrace.tracePoint("appsGridIMMExecutorRun");
            }

            @Override
            public String toString() {
                return "fullyDrawnSetup-DeliveriesAppsGrid";
            }
        });


        // The apps handler reads the up next data source and is reused while it stays in the map.
        ImpressionMetricsHandler handler = impressionMetricsHandlers.get(targetId);
        if (handler == null) {
            handler = new ImpressionMetricsHandler(
                    this, contentChannel, getDataSourceForApps(),
                    magazineController.getPageSpecs(), minervaMetricReporter, new LinearCardFinder());
            impressionMetricsHandlers.put(targetId, handler);
        }

        appsGrid.setImpressionHandler(handler);
        magazineController.addPageChangeListener(handler);
        magazineController.addForegroundStateChangeListener(handler);
        // Told the current page at once so it knows whether the apps page is already showing.
        handler.onPageSelected(magazineController.getCurrentPage());

        Systrace.traceEnd();
    }

    private ImpressionMetricsHandler createUpnextImpressionMetricsHandler(final String upNextId) {
        // Built over the up next data source with its own card finder and stored under upNextId,
        // overwriting any handler stored under that id.
        ImpressionMetricsHandler upnextHandler = new UpNextImpressionMetricsHandler(
                this, ContentChannels.APPS, this.upNextDataSourcesManager.getUpNextDataSource(),
                magazineController.getPageSpecs(), minervaMetricReporter, new UpNextCardFinder(), upNextId);
        impressionMetricsHandlers.put(upNextId,upnextHandler);
        magazineController.addPageChangeListener(upnextHandler);
        magazineController.addForegroundStateChangeListener(upnextHandler);
        // Told the current page immediately, like the main apps handler.
        upnextHandler.onPageSelected(magazineController.getCurrentPage());
        return upnextHandler;
    }

    private DataSource<LauncherCard> getDataSourceForApps() {
        // The apps page's impression data comes from the up next data source, not from the card
        // providers map.
        return upNextDataSourcesManager.getUpNextDataSource();
    }

    private void reportFullyDrawn(final DelayedMetric fullyDrawnMetric, final String id) {
        if (fullyDrawnMetric != null) {
            // Report fully drawn only once, and only for the metric still tracked for this page.
            DelayedMetric trackedMetric = drawMetrics.remove(id);
            // Counts only when the reporting metric is still the tracked one and nothing has been
            // reported yet. If metric A reports after the page was re-initialized with B, tracked
            // B differs and nothing is reported.
            if (fullyDrawnMetric.equals(trackedMetric) && !fullyDrawn) {
                fullyDrawn = true;
                Systrace.tracePoint("fullyDrawn");
                reportFullyDrawn();
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Reporting fully drawn");
                }
            }

            // The removed tracked metric is always cancelled, including the one just reported.
            if (trackedMetric != null) {
                trackedMetric.cancel();
            }
        }
    }

    @Override
    public void pageVisibilityChanged(final ContentPageFragment page, final boolean visible) {
        final String targetId = page.getTargetId();
        final ContentChannel channel = findChannelByTarget(targetId);
        // The page's own target id picks both the data source and the channel.
        onPageVisibilityChanged(cardProviders.get(targetId), channel, visible);
    }

    @Override
    public void pageVisibilityChanged(DeliveriesAppsGrid deliveriesAppsGrid, boolean visible) {
        onPageVisibilityChanged(cardProviders.get(ContentChannels.APPS.getTargetId()),
                ContentChannels.APPS, visible);

        // Showing or hiding the apps grid also lets the up next manager refresh if it decides it
        // needs to.
        upNextDataSourcesManager.refreshIfNeeded(this);
    }

    @Override
    public void pageVisibilityChanged(final DaliForYouFragment dalifragment, final boolean visible) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Attempts to refresh ForYou and Library datasources for Dali");
        }
        // Both the for-you and library data sources are reported under the dedicated for-you
        // channel, so that channel's filters are applied to both.
        onPageVisibilityChanged(cardProviders.get(ContentChannels.FOR_YOU.getTargetId()),
                ContentChannels.FOR_YOU_DALI, visible);
        onPageVisibilityChanged(cardProviders.get(ContentChannels.LIBRARY.getTargetId()),
                ContentChannels.FOR_YOU_DALI, visible);
    }

    private void onPageVisibilityChanged(final DataSource<LauncherCard> dataSource,
                                         final ContentChannel contentChannel, final boolean visible) {
        // Metrics and the broadcast happen even when no data source exists; only the refresh needs
        // one.
        visibleCardUpdatesMetricsReporter.setVisibleChannelAndReportMetrics(contentChannel, visible);
        pageVisibilityBroadcaster.broadcastVisibilityChanged(contentChannel, visible);
        if (dataSource == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No data source available for attached fragment: " +
                        contentChannel.getTargetId());
            }

            return;
        }

        refreshDataSources(contentChannel, dataSource);
    }

    /**
     * Refreshes all data sources/channels.
     */
    private void refreshAllDataSources() {
        final LauncherApp app = (LauncherApp) getApplication();

        // Refreshes every page in the cda page set, each through refreshDataSources with its own
        // channel's filters.
        final Set<ContentChannel> pages = new HashSet<ContentChannel>(ContentChannels.cdaPages());

        for (ContentChannel stringContentChannel : pages) {

            final String targetId = stringContentChannel.getTargetId();

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Refreshing " + targetId);
            }

            refreshDataSources(stringContentChannel, cardProviders.get(targetId));
        }
    }

    /**
     * Sets the channel's card filters on the given data source and refreshes it if they changed.
     *
     * @param channel    The channel that the datasource resides in
     */
    void refreshDataSources(final ContentChannel channel, final DataSource<LauncherCard> dataSource) {
        Systrace.traceBegin("refreshDataSources for channel: " +channel.getTargetId());
        // Starts from the channel strategy's filter set; a restricted channel replaces it with the
        // single NONE filter.
        Set filters = channel.getFilteringStrategy().getCardFilters(this);

        if (channel.getRestrictionProvider().isRestricted()) {
            filters = Collections.singleton(BasicCardFilters.NONE);
        }

        // Items are refreshed only when setFilters reports a change, so showing a page again with
        // the same filters loads nothing new.
        if (dataSource.setFilters(filters)) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("DataSource %s filters changed to %s. Refreshing.", channel.getTargetId(),
                        filters));
            }

            dataSource.refreshItems();
        }
        Systrace.traceEnd();
    }

    @Override
    public void cleanUpPage(DaliForYouFragment forYouFragment) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Cleaning up Dali ForYou page");
        }

        // The dedicated for-you page only drops its scroll listeners; it owns no impression
        // handler or fully drawn metric here.
        magazineController.unregisterTransitionScrollListeners(forYouFragment);
        magazineController.unregisterPageScrollListener(forYouFragment);
        magazineController.unregisterSettleListener(forYouFragment);
    }

    @Override
    public void cleanUpPage(final ContentPageFragment page) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Cleaning up page: " + page.getTargetId());
        }

        magazineController.unregisterTransitionScrollListeners(page);
        magazineController.unregisterPageScrollListener(page);
        magazineController.unregisterSettleListener(page);

        // The handler stops following page changes and is torn down, but stays in the handler map.
        final ImpressionMetricsHandler handler = impressionMetricsHandlers.get(page.getTargetId());
        if (handler != null) {
            magazineController.removePageChangeListener(handler);
            handler.tearDown();
        }

        // Removal from the snapshot generator waits for the loader map, like registration.
        imageLoaderExecutor.run(new ReferenceExecutor.Task<Map<String, SicsImageLoader>>() {
            @Override
            public String toString() {
                return "cleanUpPage-" + page.getTargetId();
            }

            @Override
            public void run(Map<String, SicsImageLoader> map) {
                snapshotGenerator.removePage(page.getTargetId(), map.get(page.getTargetId()));

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "imageLoaderExecutor.run() in cleanUpPage(CardListFragment) finished");
                }
            }
        });

        // A pending fully drawn metric for the page is cancelled so it cannot report after
        // cleanup.
        final DelayedMetric oldMetric = drawMetrics.remove(page.getTargetId());

        if (oldMetric != null) {

            oldMetric.cancel();
        }

        removePreInflaterIfNeeded(page);
    }

    /**
     * These ids key the up next handlers in the same map as page target ids.
     */
    private static final String UNSUP_UPNEXT_NOT_VIEWED_ID = "UP_NEXT_CONTINUE";
    private static final String UNSUP_UPNEXT_EXPLORE_ID = "UP_NEXT_EXPLORE";
    private static final String UNSUP_UPNEXT_TRENDING_ID = "UP_NEXT_TRENDING";

    @Override
    public void cleanUpPage(DeliveriesAppsGrid appsGrid) {
        final String targetId = ContentChannels.APPS.getTargetId();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Cleaning up page: " + targetId);
        }

        // Unlike card pages, the apps grid has no settle listener to remove.
        magazineController.unregisterPageScrollListener(appsGrid);
        magazineController.unregisterTransitionScrollListeners(appsGrid);

        ImpressionMetricsHandler handler = impressionMetricsHandlers.get(targetId);
        if (handler != null) {
            magazineController.removePageChangeListener(handler);
            // The grid drops its handler before the handler is torn down.
            appsGrid.setImpressionHandler(null);
            handler.tearDown();
        }

        // Each up next handler that exists is detached from page changes and torn down.
        for (String subId :
                Arrays.asList(UNSUP_UPNEXT_NOT_VIEWED_ID, UNSUP_UPNEXT_TRENDING_ID, UNSUP_UPNEXT_EXPLORE_ID)) {
            handler = impressionMetricsHandlers.get(subId);
            if (handler != null) {
                magazineController.removePageChangeListener(handler);
                handler.tearDown();
            }
        }

        imageLoaderExecutor.run( new ReferenceExecutor.Task<Map<String, SicsImageLoader>>() {
            @Override
            public String toString() {
                return "cleanUpPage-DeliveriesAppsGrid";
            }

            @Override
            public void run(Map<String, SicsImageLoader> map) {
                // The loader is looked up only to remove the page from the snapshot generator.
                snapshotGenerator.removePage(targetId, map.get(targetId));

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "imageLoaderExecutor.run() in cleanUpPage(DeliveriesAppsGrid) finished");
                }
            }
        });

        final DelayedMetric oldMetric = drawMetrics.remove(targetId);
        if (oldMetric != null) {
            oldMetric.cancel();
        }
    }

    @Override
    public void notifyDeliveriesSourceChange(DeliveriesAppsGrid deliveriesAppsGrid) {
        // The apps handler is replaced only if one exists: the old one is terminated and a new one
        // over the current up next data source is attached, told the current page and stored.
        ImpressionMetricsHandler handler = impressionMetricsHandlers.get(ContentChannels.APPS.getTargetId());
        if (handler != null) {
            terminateOldImpressionMetricHandler(handler);
            ImpressionMetricsHandler newHandler = new ImpressionMetricsHandler(
                    this, ContentChannels.APPS, getDataSourceForApps(),
                    magazineController.getPageSpecs(), minervaMetricReporter, new LinearCardFinder());
            deliveriesAppsGrid.setImpressionHandler(newHandler);
            magazineController.addPageChangeListener(newHandler);
            magazineController.addForegroundStateChangeListener(newHandler);
            newHandler.onPageSelected(magazineController.getCurrentPage());
            impressionMetricsHandlers.put(ContentChannels.APPS.getTargetId(), newHandler);
        }

        // All three up next handlers are terminated before new ones are created below, since
        // creation overwrites their map entries.
        handler = impressionMetricsHandlers.get(UNSUP_UPNEXT_NOT_VIEWED_ID);
        if (handler != null) {
            terminateOldImpressionMetricHandler(handler);
        }

        handler = impressionMetricsHandlers.get(UNSUP_UPNEXT_EXPLORE_ID);
        if (handler != null) {
            terminateOldImpressionMetricHandler(handler);
        }

        handler = impressionMetricsHandlers.get(UNSUP_UPNEXT_TRENDING_ID);
        if (handler != null) {
            terminateOldImpressionMetricHandler(handler);
        }

        deliveriesAppsGrid.setImpressionHandlerForUpNext(createUpnextImpressionMetricsHandler(UNSUP_UPNEXT_NOT_VIEWED_ID),
                createUpnextImpressionMetricsHandler(UNSUP_UPNEXT_EXPLORE_ID),
                createUpnextImpressionMetricsHandler(UNSUP_UPNEXT_TRENDING_ID));
    }

    private void terminateOldImpressionMetricHandler(ImpressionMetricsHandler handler) {
        // Detached from both controller listener lists, told it is backgrounded, then torn down.
        magazineController.removePageChangeListener(handler);
        magazineController.removeForegroundStateChangeListener(handler);
        handler.onBackgrounded();
        handler.tearDown();
    }

    public boolean isLauncherForeground() {
        return launcherIsInForeground;
    }

    /**
     * Check if tutorial can be started. The following conditions are checked
     * 1. Activity is started and window is in focus.
     * 2. DeviceAlexaState has been initialized.
     */
    private boolean canStartTutorial() {
        // All three must hold: activity started, window focused and the device state singleton
        // initialized.
        boolean isAlexaStateInitialized = DeviceAlexaState.getInstance().isInitialized();

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("isActivityStarted: %s, isWindowFocused: %s, " +
                            "isDeviceAlexaStateInitialized: %s",
                    isActivityStarted, isWindowFocused, isAlexaStateInitialized));
        }

        return isActivityStarted && isWindowFocused && isAlexaStateInitialized;
    }

    /*
     * Returns the tutorial controller, creating it on first use.
     */
    public LauncherTutorialController getOrCreateTutorialController(final MagazineController magazineController) {
        // The argument is used only on the first call; later calls return the existing controller
        // built with the startPage and saved state current at that time.
        if (tutorialController == null) {
            tutorialController = LauncherTutorialController.create(this, mapCache, DemoModeManager.getInstance(),
                    magazineController,
                    startPage,
                    tutorialEndPageProvider,
                    savedInstanceState);
        }

        return tutorialController;
    }

    /**
     * Get or create the recency manager
     */
    public ForYouRecencyManager getOrCreateRecencyManager() {
        // Fetched once from LauncherState and cached for this activity.
        if (forYouRecencyManager == null) {
            forYouRecencyManager = LauncherState.getForYouRecencyManager();
        }

        return forYouRecencyManager;
    }

    public UpNextRecencyManager getOrCreateUpNextRecencyManager() {
        // Cached the same way as the for-you recency manager.
        if (upNextecencyManager == null) {
            upNextecencyManager = LauncherState.getUpNextRecencyManager();
        }

        return upNextecencyManager;
    }


    @Override
    public void initializePage(final DaliForYouFragment dalifragment) {
        final ScrollAnimationManager hostToHeader = new ScrollAnimationManager();
        final ScrollAnimationManager hostTicker = new ScrollAnimationManager();
        final ScrollAnimationManager settlePos = new ScrollAnimationManager();

        // Recorded under the dedicated for-you channel, while its header transition listener is
        // registered under the FOR_YOU channel.
        addInitedPage(ContentChannels.FOR_YOU_DALI, dalifragment);
        magazineController.registerTransitionScrollListener(
                ContentChannels.FOR_YOU, dalifragment, hostToHeader);
        magazineController.registerPageScrollListener(dalifragment, hostTicker);
        magazineController.registerSettleListener(dalifragment, settlePos);

        dalifragment.setScrollManagers(hostToHeader, hostTicker, settlePos);

            // Always uses treatment T2 with the tab bar view, whatever the header treatment state.
            dalifragment.prepareHeaderHideRevealController(
                    Weblab.Treatment.T2,
                    ContentChannels.FOR_YOU.getPosition(),
                    new ColorHeaderBackgroundLoader(ContentChannels.FOR_YOU.getHeaderBackgroundColor(this)),
                    magazineController.getTabBarView(),
                    viewPager);

    }

    /**
     * Adds a listener notified when back is pressed.
     */
    public boolean addBackPressedListener(final OnKeyPressedListener listener) {
        // Duplicates are allowed; each added copy is notified on back.
        return this.backPressedListeners.add(listener);
    }

    public boolean removeBackPressedListener(final OnKeyPressedListener listener) {
        // Removes only the first matching entry.
        return this.backPressedListeners.remove(listener);
    }

    private void addInitedPage(final ContentChannel contentChannel, final Fragment fragment) {
        final String targetId = contentChannel.getTargetId();

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Adding page: " + targetId);
        }

        // A newer fragment for the same target id replaces the previous one.
        initedPages.put(targetId, fragment);
    }

    private void removeInitedPage(final ContentChannel contentChannel) {
        final String targetId = contentChannel.getTargetId();

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Removing page: " + targetId);
        }

        initedPages.remove(targetId);
    }


    /**
     * Whether this activity was recreated after a configuration change.
     */
    private boolean afterConfigurationChange() {
        // True only when the recreated activity received the sentinel returned before the
        // configuration change.
        return CONFIGURATION_CHANGED.equals(getLastCustomNonConfigurationInstance());
    }


    private void setupDataDirectory() {
        final Runnable changeFilesDirPermissionTask = new Runnable() {
          @Override
          public void run() {
              // Grants execute permission to all users, not only the owner, on the parent of the
              // files directory, in the background.
              Launcher.this.getApplicationContext().getFilesDir().getParentFile().setExecutable(true, false);
          }
        };

        BackgroundExecutor.getInstance().execute(changeFilesDirPermissionTask);
    }

    private void requestLocationPermission() {
        String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // With a rationale due, an explanation dialog is shown; otherwise the system permission
        // request starts directly.
        boolean shouldShowRequestPermissionRationale = ActivityCompat.
                shouldShowRequestPermissionRationale(this, locationPermissions[0]);
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "shouldShowRationale : " + shouldShowRequestPermissionRationale);
        }
        if (shouldShowRequestPermissionRationale) {
            DialogFragment permissionDialogFragment = PermissionDialogFragment.newInstance(LOCATION_PERMISSION_REQUEST_CODE,
                    R.string.permission_explanation_title,
                    R.string.permission_explanation_message,
                    locationPermissions);
            // The dialog is shown only when the factory returned one.
            if (permissionDialogFragment != null) {
                permissionDialogFragment.show(getSupportFragmentManager(), LOCATION_PERMISSION_DIALOG_TAG);
            }
        } else {
            ActivityCompat.requestPermissions(this, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Inside onRequestPermissionsResult requestCode : " + requestCode);
        }
        // Read before the request code check; a result for another request code leaves the pending
        // intent in place.
        Intent responseIntent = pendingLocationResponseIntent;
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        // An empty permissions array means the request was interrupted; the pending response is
        // dropped without an answer being sent.
        if (permissions.length <= 0) {
            pendingLocationResponseIntent = null;
            return;
        }

        if (responseIntent != null) {
            responseIntent.setAction("com.amazon.firelauncher.HANDLE_LOCATION_PERMISSION_RESPONSE");
            // Granted gives "allowed". Denied while a rationale is still due gives "denied";
            // denied with no rationale due gives "never_show_again".
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Location permission granted");
                }
                responseIntent.putExtra("com.amazon.firelauncehr.RESPONSE_STATUS", "allowed");
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "User denies location permission.");
                    }
                    responseIntent.putExtra("com.amazon.firelauncehr.RESPONSE_STATUS", "denied");
                } else {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "User denies location permission with never ask again checked.");
                    }
                    responseIntent.putExtra("com.amazon.firelauncehr.RESPONSE_STATUS", "never_show_again");
                }
            }

            ComponentName componentName = responseIntent.getComponent();
            Bundle bundle = responseIntent.getExtras();
            Object jobId = bundle == null ? null : bundle.get("com.amazon.firelauncher.EXTRA_RESPONSE_JOB_ID");
            // The answer is queued to the service only when the component and an integer job id
            // are present; the pending intent is cleared either way.
            if (componentName != null && jobId instanceof Integer) {
                JobIntentService.enqueueWork(getApplicationContext(), responseIntent.getComponent(), (Integer)jobId, responseIntent);
            }

            pendingLocationResponseIntent = null;
        }
    }

    /**
     * Holds the activity weakly so a task waiting for the manager does not keep a destroyed
     * activity alive; a collected activity is skipped.
     */
    private static class SetImmTask implements ReferenceExecutor.Task<MagazineImageMemoryManager> {
        final WeakReference<Launcher> activityReference;
        private SetImmTask(final WeakReference<Launcher> reference) {
            this.activityReference = reference;
        }

        @Override
        public void run(MagazineImageMemoryManager imm) {
            final Launcher activity = activityReference.get();

            if (activity != null) {
                activity.magazineController.setImageMemoryManager(imm);
                imm.addImmCallbacksToContext(activity);
            }
        }

        @Override
        public String toString() {
            return "setImmTask";
        }

    }

    /**
     * Removes the callbacks setImmTask added; skipped if the activity was already collected.
     */
    private static class TearDownImmTask implements ReferenceExecutor.Task<MagazineImageMemoryManager> {
        final WeakReference<Launcher> activityReference;
        private TearDownImmTask(final WeakReference<Launcher> reference) {
            this.activityReference = reference;
        }

        @Override
        public void run(MagazineImageMemoryManager imm) {
            final Launcher activity = activityReference.get();
            if (activity != null) {
                imm.removeImmCallbacksFromContext(activity);
            }
        }

        @Override
        public String toString() {
            return "tearDownImmTask";
        }

    }

    /**
     * Holds no activity reference and only forwards the foreground notice to the manager.
     */
    private static class onForegroundTask implements ReferenceExecutor.Task<MagazineImageMemoryManager> {
        @Override
        public void run(MagazineImageMemoryManager imm) {
            imm.onForegrounded();
        }

        @Override
        public String toString() {
            return "onForegroundedTask";
        }
    }

    /**
     * Counterpart of the foreground task, run from onStop.
     */
    private static class onBackgroundedTask implements ReferenceExecutor.Task<MagazineImageMemoryManager> {
        @Override
        public void run(MagazineImageMemoryManager imm) {
            imm.onBackgrounded();
        }

        @Override
        public String toString() {
            return "onBackgroundedTask";
        }
    }

    /**
     * Launcher calls these in the order onActivityCreated, onActivityStarted, onActivityResumed,
     * onActivityPaused, onActivityStopped, onActivityDestroyed, with onActivityNewIntent after
     * each new intent.
     */
    public interface LauncherLifecycleListener {
        void onActivityStarted();
        void onActivityResumed();
        void onActivityNewIntent();
        /**
         * True when the pause is part of finishing or of a configuration change.
         */
        void onActivityPaused(boolean isChangingConfigurationsOrFinishing);
        void onActivityStopped();
        void onActivityCreated();
        void onActivityDestroyed();
    }


    /**
     * Holds the activity weakly so pending posts of it do not keep a destroyed launcher alive.
     */
    private static class OffScreenRunnable implements Runnable {
        private final WeakReference<Launcher> activity;

        private OffScreenRunnable(WeakReference<Launcher> activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Launcher launcher = activity.get();
            // Only the first run with a live activity raises the limit; later runs see the flag
            // and do nothing.
            if (launcher != null && !launcher.offScreenPageSet) {
                launcher.offScreenPageSet = true;
                launcher.magazineController.setOffscreenPageLimit(OFFSCREEN_PAGE_NUMBER);
            }
        }
    }
}
