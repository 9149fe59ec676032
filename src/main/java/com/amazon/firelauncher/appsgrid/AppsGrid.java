package com.amazon.firelauncher.appsgrid;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import amazon.fluid.widget.SmallCoverStateContainer;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.MemoryAware;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.animation.ScrollAnimationManager;
import com.amazon.firelauncher.appsgrid.actions.AppInfoActionExecutor;
import com.amazon.firelauncher.appsgrid.actions.DefaultGridPopupActionExecutor;
import com.amazon.firelauncher.appsgrid.actions.EditHomeActionExecutor;
import com.amazon.firelauncher.appsgrid.actions.GridPopupAction;
import com.amazon.firelauncher.appsgrid.actions.GridPopupActionExecutor;
import com.amazon.firelauncher.appsgrid.actions.RemoveActionExecutor;
import com.amazon.firelauncher.appsgrid.actions.UninstallActionExecutor;
import com.amazon.firelauncher.appsgrid.db.AppDao;
import com.amazon.firelauncher.appsgrid.db.AppDbOpenHelper;
import com.amazon.firelauncher.appsgrid.deliveries.DummyHeaderBinder;
import com.amazon.firelauncher.appsgrid.manager.ActivityNameReplacer;
import com.amazon.firelauncher.appsgrid.manager.AllDbAppProvider;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.manager.CorPfmSupprProvider;
import com.amazon.firelauncher.appsgrid.manager.ForwardingPmFacade;
import com.amazon.firelauncher.appsgrid.manager.LauncherShortcutManager;
import com.amazon.firelauncher.appsgrid.manager.PackageManagerHelper;
import com.amazon.firelauncher.appsgrid.manager.PcSupprProvider;
import com.amazon.firelauncher.appsgrid.metrics.AppsGridMetricsManager;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo;
import com.amazon.firelauncher.appsgrid.ui.GridView;
import com.amazon.firelauncher.appsgrid.ui.HeaderBinder;
import com.amazon.firelauncher.appsgrid.ui.ShortcutImageGenerator;
import com.amazon.firelauncher.appsgrid.ui.ThumbnailGenerator;
import com.amazon.firelauncher.appsgrid.ui.drag.DragController;
import com.amazon.firelauncher.appsgrid.ui.drag.DragLayer;
import com.amazon.firelauncher.appsgrid.ui.drag.SimpleDragDelegate;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.headerhidereveal.AppsGridHeaderHideRevealController;
import com.amazon.firelauncher.headerhidereveal.HeaderHideRevealStates;
import com.amazon.firelauncher.magazine.HeaderBackground.HeaderBackgroundLoader;
import com.amazon.firelauncher.magazine.LaunchAnimation.LaunchAnimationDelegator;
import com.amazon.firelauncher.magazine.LaunchAnimation.NullLaunchAnimationDelegate;
import com.amazon.firelauncher.view.EnhancedViewPager;
import com.amazon.firemetrics.MetricReporterProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The Apps page: a grid of the launchable apps, pinned shortcuts and folders served by the
 * {@link AppManager}, with a header row on top, folders, the long-press popup and edit mode.
 */
public class AppsGrid extends Fragment implements LaunchAnimationDelegator, MemoryAware {
    private static final String TAG = FireLog.getTag(AppsGrid.class);
    private static final String ARG_BACKGROUND_COLOR = "BACKGROUND_COLOR";
    private static final String ARG_THEME = "THEME";
    /** Folder drag: scroll zone at the top and bottom, push threshold and push delay. */
    private static final int FOLDER_DRAG_SCROLL_ZONE_PX = 50;
    private static final int FOLDER_DRAG_PUSH_THICKNESS_PX = 40;
    private static final long FOLDER_DRAG_PUSH_DELAY_MS = 150L;

    /** Serial worker for the grid's disk work (icon reloads, above-the-fold icon loading). */
    private static final ExecutorService IO_WORKER = Executors.newSingleThreadExecutor();
    /** Collects queued pinned shortcuts for the process; its collector can't be stopped. */
    private static ShortcutsUpdater shortcutsUpdater;

    protected GridView grid;
    protected final Executor ioWorker = IO_WORKER;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Set<FolderListener> folderListeners = new CopyOnWriteArraySet<>();
    private final DeferredIconBinder iconBinder = new DeferredIconBinder();
    private final String appManagerListenerName = "AppsGrid@" + System.identityHashCode(this);

    private LaunchAnimationDelegate launchAnimationDelegate = NullLaunchAnimationDelegate.INSTANCE;
    private ScrollAnimationManager transitionManager;
    private ScrollAnimationManager scrollManager;
    private AppsGridHeaderHideRevealController headerHideRevealController;
    private ImageView headerBackgroundView;
    private ImageView headerShadowView;

    private AppsGridMetricsManager metricsManager;
    private EditModeController editModeController;
    private FragmentState fragmentState;
    private OverlayController overlayController;
    private AppsGridAdapter adapter;
    private HeaderAdapterWrapper headerAdapter;
    private HeaderBinder headerBinder;
    private DragController dragController;
    private ItemClickOperation.LaunchHandler launchHandler;
    private GridPopupController gridPopupController;
    private SDCardDialogController sdCardDialogController;
    private FolderController folderController;
    private GridAnnouncer gridAnnouncer;
    private AppsGridScrim scrim;
    private IconReloader iconReloader;
    private AppsUpdater appsUpdater;
    private PackageMonitor packageMonitor;
    private SyncAppsGridReceiver syncReceiver;
    private AppManager appManager;
    private boolean refreshPending;
    private boolean iconBinderNullReported;

    /** Follows edit mode: scrim behind the items and the grid as the focused adapter. */
    private final EditModeController.EditModeListener editModeListener = new EditModeController.EditModeListener() {
        @Override
        public void onEditModeStart() {
            if (scrim != null) {
                scrim.displayScrim();
            }
            if (folderController == null || !folderController.isVisible()) {
                editModeController.updateAndNotifyFocusedAdapter(adapter);
            }
            metricsManager.reportEditModeStarted();
        }

        @Override
        public void onEditModeEnd() {
            if (scrim != null) {
                scrim.hideScrim();
            }
        }
    };

    /** Hands folder events on to the registered {@link FolderListener}s. */
    private final FolderController.Listener folderControllerListener = new FolderController.Listener() {
        @Override
        public void onDisplayFolder(final Folder folder, final View view) {
            for (FolderListener listener : folderListeners) {
                listener.onDisplayFolder(folder, view);
            }
        }

        @Override
        public void onHideFolder(final Folder folder, final View view) {
            // The main grid takes back the edit-mode focus from the folder grid.
            if (editModeController != null && adapter != null) {
                editModeController.updateAndNotifyFocusedAdapter(adapter);
            }
            for (FolderListener listener : folderListeners) {
                listener.onHideFolder(folder, view);
            }
        }
    };

    private final AppManager.Listener appManagerListener = new AppManager.Listener() {
        @Override
        public void onCacheUpdated() {
            refreshItems();
        }
    };

    /**
     * Notified when a folder of this grid is shown or hidden.
     */
    public interface FolderListener {
        void onDisplayFolder(Folder folder, View folderView);

        void onHideFolder(Folder folder, View folderView);
    }

    /**
     * Stores the background color and optional theme the page is created with.
     */
    public void setDefaultInstanceArgs(final int requestedBackgroundColor, final Integer requestedTheme) {
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putInt(ARG_BACKGROUND_COLOR, requestedBackgroundColor);
        if (requestedTheme != null) {
            args.putInt(ARG_THEME, requestedTheme);
        }
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        LayoutInflater themedInflater = inflater;
        if (args != null && args.getInt(ARG_THEME, 0) != 0) {
            themedInflater = inflater.cloneInContext(
                    new ContextThemeWrapper(inflater.getContext(), args.getInt(ARG_THEME)));
        }
        final View root = themedInflater.inflate(R.layout.appsgrid_page, container, false);
        if (args != null && args.containsKey(ARG_BACKGROUND_COLOR)) {
            root.setBackgroundColor(args.getInt(ARG_BACKGROUND_COLOR));
        }
        grid = (GridView) root.findViewById(R.id.favorites_page);
        headerBackgroundView = (ImageView) root.findViewById(R.id.header_background);
        headerShadowView = (ImageView) root.findViewById(R.id.header_shadow);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = getActivity();
        final LayoutInflater inflater = LayoutInflater.from(grid.getContext());
        final State state = State.getInstance();
        state.init(activity);

        metricsManager = getAppsGridMetricsManager(activity);
        editModeController = LauncherState.getEditModeController();
        editModeController.initAccessibility(activity);
        fragmentState = new FragmentState(activity.getSupportFragmentManager());

        // The folder view lives in the activity's overlay so it can cover the whole page.
        addFolderView(activity, inflater);

        sdCardDialogController = new SDCardDialogController(RemovableStorageState.getInstance(activity),
                getParentFragmentManager(), MetricReporterProvider.getMetricReporter(activity));

        // Popup actions pass down the chain; each executor handles its own action, the last one
        // reports the metric.
        final GridPopupActionExecutor popupActionExecutor =
                new RemoveActionExecutor(
                        new UninstallActionExecutor(
                                new EditHomeActionExecutor(
                                        new AppInfoActionExecutor(
                                                new DefaultGridPopupActionExecutor(metricsManager), activity),
                                        editModeController),
                                metricsManager),
                        activity);
        gridPopupController = new GridPopupController(new GridPopupClickListener() {
            @Override
            public void onClick(final GridPopupAction action) {
                gridPopupController.dismiss();
                popupActionExecutor.execute(action);
            }
        });

        final AppsGridAdapter.OnUninstallClickOperation uninstallClickOperation =
                new AppsGridAdapter.OnUninstallClickOperation() {
                    @Override
                    public void onUninstallClick(final View view, final GridItem item) {
                        if (!(item instanceof App) || ((App) item).isSystemApp()) {
                            return;
                        }
                        final App app = (App) item;
                        State.getInstance().runWithAppManager(new AppManager.AppManagerProvider.ProviderCallback() {
                            @Override
                            public void onReady(final AppManager appManager) {
                                appManager.uninstallApps(Collections.singletonList(app));
                            }

                            @Override
                            public void onError(final Exception e) {
                                FireLog.e(TAG, "Unable to uninstall app", e);
                            }
                        });
                        metricsManager.reportUninstallClicked();
                    }
                };

        final LauncherAppsHelper launcherAppsHelper = LauncherAppsHelper.getInstance(activity);
        dragController = new DragController(grid);
        dragController.setDragAnimator(new FolderIconAnimator(DragLayer.findDragLayer(grid),
                new ThumbnailGenerator(activity)));
        launchHandler = new ItemClickOperation.LaunchHandler(grid);

        folderController = new FolderController(activity, savedInstanceState, state, metricsManager,
                FOLDER_DRAG_SCROLL_ZONE_PX, FOLDER_DRAG_PUSH_THICKNESS_PX, FOLDER_DRAG_PUSH_DELAY_MS,
                iconBinder, inflater, false, this, sdCardDialogController, gridPopupController,
                metricsManager, uninstallClickOperation, launcherAppsHelper);
        folderController.registerListener(folderControllerListener);

        final ItemClickOperation itemClickOperation = new ItemClickOperation(dragController, metricsManager,
                launchHandler, this, new ItemClickOperation.DefaultOnAppLaunchedListener(),
                sdCardDialogController, gridPopupController, editModeController, uninstallClickOperation,
                launcherAppsHelper) {
            @Override
            protected void displayFolder(final Folder folder) {
                folderController.displayFolder(folder);
            }
        };

        adapter = new AppsGridAdapter(new ArrayList<GridItem>(), itemClickOperation, itemClickOperation,
                itemClickOperation, launchHandler, activity.getString(R.string.appsgrid_unnamed_folder),
                activity.getString(R.string.badge_new_for_accessibility), iconBinder, inflater, false);
        headerBinder = makeHeaderBinder();
        headerAdapter = new HeaderAdapterWrapper(adapter, headerBinder);
        grid.setAdapter(headerAdapter);
        grid.init()
                .dragController(dragController)
                .paged(false)
                .commit();
        grid.addOnChildAttachStateChangeListener(new TracingChildAttachStateListener(grid));

        gridAnnouncer = new GridAnnouncer(grid, grid.getLayoutManager(), new GridAnnouncer.GridItemDelegate() {
            @Override
            public boolean isApp(final int adapterPos) {
                return adapter.getItem(headerAdapter.getAdapterIndex(adapterPos)) instanceof App;
            }

            @Override
            public String getLabelForAdapterPosition(final int adapterPos) {
                final GridItem item = adapter.getItem(headerAdapter.getAdapterIndex(adapterPos));
                return item != null ? item.label : null;
            }
        });
        dragController.addEventListener(gridAnnouncer);

        final ValueAnimator scrimFadeIn = EditModeAnimationFactory.createScrimFadeInAnimation();
        final ValueAnimator scrimFadeOut = EditModeAnimationFactory.createScrimFadeOutAnimation();
        final ValueAnimator.AnimatorUpdateListener redraw = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                if (grid != null) {
                    grid.invalidate();
                }
            }
        };
        scrimFadeIn.addUpdateListener(redraw);
        scrimFadeOut.addUpdateListener(redraw);
        scrim = new AppsGridScrim(activity, scrimFadeIn, scrimFadeOut);
        grid.addItemDecoration(scrim);

        editModeController.addEditModeListener(grid);
        editModeController.addEditModeListener(headerBinder);
        editModeController.addEditModeListener(editModeListener);
        if (editModeController.isEditMode()) {
            scrim.displayScrim();
        } else {
            editModeController.updateAndNotifyFocusedAdapter(adapter);
        }

        state.runWithAppManager(new AppManager.AppManagerProvider.ProviderCallback() {
            @Override
            public void onReady(final AppManager appManager) {
                if (grid == null || !isAdded()) {
                    return;
                }
                onAppManagerReady(appManager);
            }

            @Override
            public void onError(final Exception exception) {
                FireLog.e(TAG, "Could not create the AppManager", exception);
            }
        });
    }

    private void addFolderView(final FragmentActivity activity, final LayoutInflater inflater) {
        if (activity instanceof OverlayController.Provider) {
            overlayController = ((OverlayController.Provider) activity).getOverlayController();
        }
        if (overlayController != null) {
            if (overlayController.getView(R.id.folder_view) == null) {
                overlayController.addView(inflater.inflate(R.layout.appsgrid_folder, null, false));
            }
        } else if (activity.findViewById(R.id.folder_view) == null) {
            final ViewGroup root = (ViewGroup) getView();
            root.addView(inflater.inflate(R.layout.appsgrid_folder, root, false));
        }
    }

    /**
     * Wires up everything that needs the AppManager: the grid content, drag and drop, icon reloads
     * and the app and shortcut updates.
     */
    private void onAppManagerReady(final AppManager appManager) {
        this.appManager = appManager;
        final Context context = getContext().getApplicationContext();
        dragController.setDragDelegate(new MainGridDragDelegate(appManager));

        iconReloader = new IconReloader(appManager.getFolderManager(), appManager.getAppIconUtils(),
                appManager.getIconCache(), appManager.getPmFacade(), appManager.getFolderIconUpdater(),
                new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (headerAdapter != null) {
                                    headerAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });

        appsUpdater = new AppsUpdater(appManager);
        packageMonitor = new PackageMonitor();
        packageMonitor.init(context);
        packageMonitor.addListener(appsUpdater);
        syncReceiver = new SyncAppsGridReceiver(appsUpdater);
        context.registerReceiver(syncReceiver, new IntentFilter(SyncAppsGridReceiver.INTENT_SYNC_APPS_GRID));

        synchronized (AppsGrid.class) {
            if (shortcutsUpdater == null) {
                shortcutsUpdater = new ShortcutsUpdater(ShortcutQueue.getInstance(), appManager);
                final LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                if (launcherApps != null) {
                    launcherApps.registerCallback(shortcutsUpdater, uiHandler);
                }
            }
        }

        appManager.addListener(appManagerListenerName, appManagerListener);
        refreshItems();
    }

    /**
     * Shows the AppManager's main folder in the grid. Waits while an item is dragged, so the
     * dragged item keeps its place.
     */
    private void refreshItems() {
        if (appManager == null || adapter == null || appManager.getMainFolder() == null) {
            return;
        }
        if (dragController.isDragging()) {
            refreshPending = true;
            return;
        }
        refreshPending = false;
        final List<GridItem> items = appManager.itemsInMainFolder();
        if (!iconBinder.hasDelegate() && !items.isEmpty() && !iconBinderNullReported) {
            iconBinderNullReported = true;
            metricsManager.reportAppsGridStartIconBinderNull();
        }
        adapter.setItems(items);
        headerAdapter.notifyDataSetChanged();
        folderController.refreshFolder();
    }

    private void refreshIfPending() {
        if (refreshPending) {
            refreshItems();
        }
    }

    /**
     * Sets the binder that loads the item icons and rebinds the grid and folder with it.
     */
    public void setIconBinder(final AppsGridAdapter.IconBinder binder) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                iconBinder.setDelegate(binder);
                if (iconBinderNullReported) {
                    iconBinderNullReported = false;
                    metricsManager.reportAppsGridStopIconBinderNull();
                }
                if (headerAdapter != null) {
                    headerAdapter.notifyDataSetChanged();
                }
                if (folderController != null) {
                    folderController.refreshFolder();
                }
            }
        });
    }

    /**
     * Reloads the icon stored in the given file (a path, or a name in the icon directory), on the
     * grid's worker.
     */
    public void reloadIcon(final String filename) {
        final IconReloader reloader = iconReloader;
        final AppManager manager = appManager;
        if (reloader == null || manager == null || filename == null) {
            return;
        }
        ioWorker.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(filename);
                if (!file.isAbsolute()) {
                    file = manager.getAppIconUtils().getIconFile(filename);
                }
                reloader.reloadIcon(file);
            }
        });
    }

    /**
     * Builds the header shown above the apps; subclasses supply their own.
     */
    protected HeaderBinder makeHeaderBinder() {
        return new DummyHeaderBinder();
    }

    public RecyclerView getRecyclerView() {
        return grid;
    }

    public AppsGridMetricsManager getAppsGridMetricsManager(final Context context) {
        return State.getInstance().getMetricsManager(context);
    }

    /**
     * Reports the grid's item counts.
     */
    public void reportMetrics() {
        final AppManager manager = State.getInstance().getAppManagerIfReady();
        if (manager != null && manager.getMainFolder() != null && metricsManager != null) {
            metricsManager.reportAppsGridCountMetrics(manager.itemsInMainFolder());
        }
    }

    /**
     * Called when the page is shown or hidden. A hidden page drops its popup and open folder.
     */
    public void onVisibilityChanged(final boolean visible) {
        if (!visible) {
            if (gridPopupController != null) {
                gridPopupController.dismiss();
            }
            if (folderController != null) {
                folderController.hide();
            }
        }
    }

    /** The Launcher hands every page its memory trims; the grid keeps its items through them. */
    @Override
    public void onTrimMemory(final int level) {
    }

    @Override
    public void onMemoryRestored() {
    }

    public void registerFolderListener(final FolderListener listener) {
        folderListeners.add(listener);
    }

    public void unregisterFolderListener(final FolderListener listener) {
        folderListeners.remove(listener);
    }

    public void setScrollManagers(final ScrollAnimationManager transitionManager,
                                  final ScrollAnimationManager scrollManager) {
        this.transitionManager = transitionManager;
        this.scrollManager = scrollManager;
    }

    /**
     * Builds the controller that hides the header as the grid scrolls. Needs the scroll managers.
     */
    public void setHeaderHideRevealController(final Weblab.Treatment headerTreatment, final int pageId,
                                              final HeaderBackgroundLoader headerBackgroundLoader,
                                              final View homeDetails, final EnhancedViewPager contentPager) {
        if (headerHideRevealController != null) {
            headerHideRevealController.onDestroy();
            headerHideRevealController = null;
        }
        if (transitionManager != null && scrollManager != null && grid != null) {
            headerHideRevealController = new AppsGridHeaderHideRevealController(headerTreatment, pageId,
                    headerBackgroundLoader, headerBackgroundView, headerShadowView, transitionManager,
                    homeDetails, contentPager, grid, HeaderHideRevealStates.getInstance(contentPager));
        }
    }

    @Override
    public void setLaunchAnimationDelegate(final LaunchAnimationDelegate launchAnimationDelegate) {
        this.launchAnimationDelegate = launchAnimationDelegate != null
                ? launchAnimationDelegate : NullLaunchAnimationDelegate.INSTANCE;
    }

    @Override
    public LaunchAnimationDelegate getLaunchAnimationDelegate() {
        return launchAnimationDelegate;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (folderController != null) {
            folderController.onResume(fragmentState.getOrientationChanged());
            fragmentState.setOrientationChanged(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        final boolean isConfigChange = getActivity() != null && getActivity().isChangingConfigurations();
        if (fragmentState != null) {
            fragmentState.setOrientationChanged(isConfigChange);
        }
        if (gridPopupController != null) {
            gridPopupController.dismiss();
        }
        if (folderController != null) {
            folderController.onPause(isConfigChange);
        }
        if (grid != null && grid.getDragController() != null) {
            grid.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (folderController != null) {
            folderController.onSaveInstanceState(outState);
        }
        if (sdCardDialogController != null) {
            sdCardDialogController.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        if (headerHideRevealController != null) {
            headerHideRevealController.onDestroy();
            headerHideRevealController = null;
        }
        if (editModeController != null) {
            editModeController.removeEditModeListener(editModeListener);
            editModeController.removeEditModeListener(headerBinder);
            editModeController.removeEditModeListener(grid);
        }
        if (appManager != null) {
            appManager.removeListener(appManagerListenerName);
        }
        if (packageMonitor != null) {
            packageMonitor.removeListener(appsUpdater);
            packageMonitor = null;
        }
        if (syncReceiver != null) {
            getContext().getApplicationContext().unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        if (iconReloader != null) {
            iconReloader.tearDown();
            iconReloader = null;
        }
        if (gridPopupController != null) {
            gridPopupController.dismiss();
        }
        if (folderController != null) {
            folderController.unregisterListener(folderControllerListener);
            folderController.hide();
        }
        if (overlayController != null) {
            overlayController.removeView(R.id.folder_view);
        }
        uiHandler.removeCallbacksAndMessages(null);
        appManager = null;
        super.onDestroyView();
        grid = null;
    }

    /**
     * Drag and drop on the main grid: reorder, drop onto an app to make a folder, drop onto a
     * folder to move into it, and take items dragged out of an open folder.
     */
    private final class MainGridDragDelegate extends SimpleDragDelegate {
        private final AppManager appManager;
        /** The folder an item was dragged out of, or null for an item of the main grid. */
        private Folder.FolderId sourceFolderId;

        MainGridDragDelegate(final AppManager appManager) {
            this.appManager = appManager;
        }

        @Override
        public void onEnter(final Object data) {
            final Folder folder = folderController.getFolder();
            sourceFolderId = folder != null ? folder.uniqueId : null;
        }

        @Override
        public boolean canMerge(final Object source, final Object target) {
            // Folders don't nest, so a folder can't be dropped onto anything.
            return source instanceof GridItem && !(source instanceof Folder)
                    && target instanceof GridItem && source != target;
        }

        @Override
        public void onMerge(final Object source, final Object target) {
            final Folder.FolderId mainId = appManager.getMainFolder().uniqueId;
            final Folder.FolderId fromId = sourceFolderId != null ? sourceFolderId : mainId;
            sourceFolderId = null;
            if (target instanceof Folder) {
                appManager.moveToFolder((GridItem) source, fromId, ((Folder) target).uniqueId);
                metricsManager.reportItemMovedToDifferentFolder();
            } else {
                if (!fromId.equals(mainId)) {
                    appManager.moveToFolder((GridItem) source, fromId, mainId);
                }
                appManager.makeFolder(mainId, (GridItem) source, (GridItem) target,
                        folderController.nextFolderName());
            }
            refreshIfPending();
        }

        @Override
        public void onItemMoved(final Object data, final int finalPosition) {
            if (!(data instanceof GridItem)) {
                return;
            }
            final GridItem item = (GridItem) data;
            final Folder mainFolder = appManager.getMainFolder();
            final int toIndex = headerAdapter.getAdapterIndex(finalPosition);
            if (sourceFolderId != null && !sourceFolderId.equals(mainFolder.uniqueId)) {
                appManager.moveToFolder(item, sourceFolderId, mainFolder.uniqueId, toIndex);
                metricsManager.reportItemMovedToDifferentFolder();
            } else {
                final int fromIndex = mainFolder.items.indexOf(item);
                if (fromIndex >= 0 && toIndex >= 0 && fromIndex != toIndex) {
                    appManager.moveItem(mainFolder.uniqueId, fromIndex, toIndex);
                }
                metricsManager.reportAppsGridRearranged();
            }
            sourceFolderId = null;
            refreshIfPending();
        }

        @Override
        public void onItemSettled(final Object data) {
            if (gridPopupController.isPopupShowing()) {
                metricsManager.reportAppsGridPopupDisplayed();
            } else {
                metricsManager.reportAppsGridRearrangedSamePlacement();
            }
            sourceFolderId = null;
            refreshIfPending();
        }

        @Override
        public void onCancelled() {
            sourceFolderId = null;
            refreshItems();
        }

        @Override
        public void onLeavingPressBoundary() {
            gridPopupController.dismiss();
            editModeController.startEditMode();
        }
    }

    /**
     * The icon binder handed to the adapters before the real one is ready; until then icons are
     * left empty.
     */
    private static final class DeferredIconBinder implements AppsGridAdapter.IconBinder {
        private AppsGridAdapter.IconBinder delegate;

        void setDelegate(final AppsGridAdapter.IconBinder delegate) {
            this.delegate = delegate;
        }

        boolean hasDelegate() {
            return delegate != null;
        }

        @Override
        public void bind(final GridItem gridItem, final SmallCoverStateContainer icon) {
            if (delegate != null) {
                delegate.bind(gridItem, icon);
            }
        }

        @Override
        public void bindBadge(final LauncherShortcutInfo gridItem, final SmallCoverStateContainer icon) {
            if (delegate != null) {
                delegate.bindBadge(gridItem, icon);
            }
        }
    }

    /**
     * The process-wide holder of the {@link AppManager}. {@link #init} creates it once, on the
     * apps update thread, and starts loading the grid; callbacks get it on the main thread.
     */
    public static class State implements AppManager.AppManagerProvider {
        private static final State INSTANCE = new State();

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final AppManagerFuture appManagerFuture = new AppManagerFuture();
        private final List<ProviderCallback> pendingCallbacks = new ArrayList<>();
        private boolean initStarted;
        private volatile boolean isRestoring;
        private AppsGridMetricsManager metricsManager;

        State() {
        }

        public static State getInstance() {
            return INSTANCE;
        }

        /**
         * Creates the AppManager on first call; later calls do nothing.
         */
        public synchronized void init(final Context context) {
            if (initStarted) {
                return;
            }
            initStarted = true;
            final Context appContext = context.getApplicationContext();
            com.amazon.firelauncher.utils.ThreadManager.getInstance().executeAppsUpdateTask(new Runnable() {
                @Override
                public void run() {
                    final AppManager appManager;
                    try {
                        appManager = createAppManager(appContext);
                        synchronized (State.this) {
                            if (isRestoring) {
                                appManager.setIsRestoring();
                            }
                            appManagerFuture.set(appManager);
                        }
                    } catch (RuntimeException e) {
                        FireLog.e(TAG, "Failed to create the AppManager", e);
                        appManagerFuture.setException(e);
                        dispatchPending();
                        return;
                    }
                    dispatchPending();
                    appManager.initAppData();
                }
            });
        }

        private AppManager createAppManager(final Context context) {
            final AppDbOpenHelper dbOpenHelper = AppDbOpenHelper.getInstance(context);
            final AppIconUtils appIconUtils = AppIconUtils.create(context);
            final AppDao appDao = new AppDao(dbOpenHelper);
            final com.amazon.firelauncher.services.AppSuppressionSettingsCache suppressionSettingsCache =
                    ((LauncherApp) context).getAppSuppressionSettingsCache();
            return new AppManager(context, context.getPackageManager(), dbOpenHelper,
                    new ThumbnailGenerator(context), getMetricsManager(context),
                    new ForwardingPmFacade(new PackageManagerHelper(context), new AllDbAppProvider(appDao)),
                    Executors.newSingleThreadExecutor(), new UninstallHelper(), appIconUtils,
                    new CorPfmSupprProvider(suppressionSettingsCache), new PcSupprProvider(),
                    suppressionSettingsCache, new ActivityNameReplacer(context, appDao, appIconUtils),
                    LauncherShortcutManager.getInstance(context), new ShortcutImageGenerator(context));
        }

        @Override
        public Future<AppManager> getAppManager() {
            return appManagerFuture;
        }

        @Override
        public void runWithAppManager(final ProviderCallback providerCallback) {
            synchronized (this) {
                if (!appManagerFuture.isDone()) {
                    pendingCallbacks.add(providerCallback);
                    return;
                }
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                deliver(providerCallback);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(providerCallback);
                    }
                });
            }
        }

        private void dispatchPending() {
            final List<ProviderCallback> callbacks;
            synchronized (this) {
                callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
            }
            for (final ProviderCallback callback : callbacks) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(callback);
                    }
                });
            }
        }

        private void deliver(final ProviderCallback callback) {
            if (appManagerFuture.error != null) {
                callback.onError(appManagerFuture.error);
            } else {
                callback.onReady(appManagerFuture.value);
            }
        }

        @Override
        public AppManager getAppManagerIfReady() {
            return appManagerFuture.value;
        }

        public synchronized AppsGridMetricsManager getMetricsManager(final Context context) {
            if (metricsManager == null) {
                metricsManager = new AppsGridMetricsManager(context.getApplicationContext());
            }
            return metricsManager;
        }

        /**
         * Marks a restore in progress, now or as soon as the AppManager exists.
         */
        public synchronized void setIsRestoring() {
            isRestoring = true;
            final AppManager appManager = appManagerFuture.value;
            if (appManager != null) {
                appManager.setIsRestoring();
            }
        }
    }

    /**
     * A future completed once, by the thread that creates the AppManager.
     */
    private static final class AppManagerFuture implements Future<AppManager> {
        private final CountDownLatch done = new CountDownLatch(1);
        volatile AppManager value;
        volatile Exception error;

        void set(final AppManager appManager) {
            value = appManager;
            done.countDown();
        }

        void setException(final Exception exception) {
            error = exception;
            done.countDown();
        }

        @Override
        public boolean cancel(final boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done.getCount() == 0;
        }

        @Override
        public AppManager get() throws InterruptedException, ExecutionException {
            done.await();
            return result();
        }

        @Override
        public AppManager get(final long timeout, @NonNull final TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            if (!done.await(timeout, unit)) {
                throw new TimeoutException("AppManager not ready");
            }
            return result();
        }

        private AppManager result() throws ExecutionException {
            if (error != null) {
                throw new ExecutionException(error);
            }
            return value;
        }
    }
}
