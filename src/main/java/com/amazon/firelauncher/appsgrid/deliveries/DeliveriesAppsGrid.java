/*
 * Hosts an apps grid fragment whose first row is a swappable header (a registration message or an
 * up-next row), plus the image plumbing for its icons. makeHeaderBinder creates the binders, and
 * init then wires them to the up-next data source, the MapCache and the image loaders. Each
 * listener that init registers queues its own unregister step in cleanupTasks, which runs again at
 * the next init and in onDestroyView. Icon loaders and the drawable cache are static, built once
 * when an AppManager is ready, and shared by all instances. HeaderSpacingDelegate reshapes the
 * first page around the header, and ConglomeratedDrawableCache resolves icons from three sources
 * in turn.
 */
package com.amazon.firelauncher.appsgrid.deliveries;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.OnVisibilityChangedListener;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.actions.CardActionExecutorFactory;
import com.amazon.firelauncher.ads.NonDisruptiveAdIdentifier;
import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.appsgrid.ImageLoaderIconBinder;
import com.amazon.firelauncher.appsgrid.imagecache.AppsGridAtfImageLoader;
import com.amazon.firelauncher.appsgrid.imagecache.ConglomeratingImageLoader;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.ui.GridViewLayoutManager;
import com.amazon.firelauncher.appsgrid.ui.GridViewLayoutManager.SpacingDelegate;
import com.amazon.firelauncher.appsgrid.ui.HeaderBinder;
import com.amazon.firelauncher.cardlist.LauncherCardActionExecutor;
import com.amazon.firelauncher.channels.ChannelHost;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.images.DefaultPlaceholderDelegate;
import com.amazon.firelauncher.images.ImageMemoryManagedIndexMapper;
import com.amazon.firelauncher.images.ImageMemoryManagedRecyclerViewHost;
import com.amazon.firelauncher.images.SicsImageLoader;
import com.amazon.firelauncher.images.VersionedImageLoader;
import com.amazon.firelauncher.metrics.ForegroundMetricsSettings;
import com.amazon.firelauncher.metrics.ImpressionMetricsHandler;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.DefaultDataSourceListener;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.UpNextDataSourcesManager;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.utils.TaskQueue;
import com.amazon.firelauncher.utils.Utils.WeakReferencePool;
import com.amazon.firelauncher.view.ScrimRemover;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsNotReadyException;
import com.amazon.sics.SicsOperationProgress;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DeliveriesAppsGrid extends AppsGrid implements OnVisibilityChangedListener, ImageMemoryManagedRecyclerViewHost, ForegroundMetricsSettings.Listener {
    private static final String TAG = FireLog.getTag(DeliveriesAppsGrid.class);
    /**
     * Keys of contentLoadedState; both are preset in the constructor so unboxing their lookups
     * cannot hit a missing entry.
     */
    private static final String IS_DELIVERIES_CONTENT_LOADED = "IS_DELIVERIES_CONTENT_LOADED";
    private static final String IS_UPNEXT_CONTENT_LOADED = "IS_UPNEXT_CONTENT_LOADED";
    /**
     * Chain id handed to CardActionExecutorFactory for every action executor this grid builds.
     */
    private static final String CHAIN_ID = "UP_NEXT";
    /**
     * Trace point emitted once, on the first reload of the up-next data source.
     */
    private static final String UP_NEXT_LOADED = "DeliveriesAppsGrid::upNextLoaded";
    /**
     * Static, so the first init that finds an AppManager builds it and every later instance reuses
     * it while the class stays loaded.
     */
    private static ConglomeratingImageLoader conglomeratingImageLoader;
    private static ConglomeratedDrawableCache appManagerDrawableCache;
    private static AppsGridAtfImageLoader atfImageLoader;
    /**
     * Static flag: only the first page to reach onActivityCreated in this process reports
     * firstInitialization as true to the Parent activity.
     */
    private static boolean initialized = false;
    /**
     * Unregister actions queued by the register* helpers; runAll at the start of init keeps a
     * repeated init from stacking listeners, and onDestroyView runs it again.
     */
    private TaskQueue cleanupTasks = new TaskQueue();
    /**
     * Held weakly and starting as the pool's null reference, not null, so makeHeaderBinder can
     * call get() with no null check.
     */
    private Reference<ImpressionMetricsHandler> impressionHandler = WeakReferencePool.nullReference();
    private VersionedImageLoader primaryImageLoader;
    /**
     * Text color follows the APPS content channel's color for whatever context asks.
     */
    protected final TextColorProvider textColorProvider = new TextColorProvider() {
        public int getTextColor(Context context) {
            return ContentChannels.APPS.getTextColor(context);
        }
    };
    /**
     * Rebuilt on every init callback, unlike the static loaders it wraps.
     */
    private ImageLoaderIconBinder iconBinder;
    /**
     * The three binders below are created in makeHeaderBinder and set to null in onDestroyView.
     */
    private HeaderBinderWrapper headerBinderWrapper;
    private UpNextBinderManager upNextBinderManager;
    private RegistrationMessageBinder registrationMessageBinder;
    /**
     * Tracks whether {@link DeliveriesAppsGrid} was visible.
     */
    private boolean wasVisible;
    /**
     * True between onResume and onPause; gates the up-next visibility update in
     * onVisibilityChanged.
     */
    private boolean activityResumed;
    /**
     * Main-thread handler that map-change callbacks post to; its queue is cleared in
     * onDestroyView.
     */
    private final Handler uiHandler;
    /**
     * Each flag goes from false to true at most once, set by DataSourceListener and read by
     * reportContentDeliveryMetrics.
     */
    private Map<String, Boolean> contentLoadedState;

    public DeliveriesAppsGrid() {
        this.contentLoadedState = new HashMap<String, Boolean>() {
            {
                put(IS_DELIVERIES_CONTENT_LOADED, false);
                put(IS_UPNEXT_CONTENT_LOADED, false);
            }
        };
        this.wasVisible = false;
        this.uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Passes the theme boxed to the superclass's default argument setup.
     */
    public static DeliveriesAppsGrid newInstance(int requestedBackgroundColor, int requestedTheme) {
        final DeliveriesAppsGrid appsGrid = new DeliveriesAppsGrid();
        appsGrid.setDefaultInstanceArgs(requestedBackgroundColor, Integer.valueOf(requestedTheme));
        return appsGrid;
    }

    @Override
    public void onSettingChanged(final ForegroundMetricsSettings.Setting setting) {
        // Only the notification_badging setting matters here; any other setting is ignored.
        if (setting.getEnabledKey().equals("notification_badging")) {
            // Before the grid has an adapter there is nothing to refresh, so the change is
            // dropped.
            if (null != grid.getAdapter()) {
                if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                    FireLog.d(TAG, "NotifyDataSetChanged on apps grid to reflect updated badge settings");
                }
                // A full rebind, because a badge setting can change the look of any icon in the
                // grid.
                grid.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Created lazily into a static field, so the first caller's context and AppManager win and
     * later arguments are ignored.
     */
    public AppsGridAtfImageLoader getAtfImageLoader(Context context, AppManager appManager) {
        if (atfImageLoader == null) {
            atfImageLoader = AppsGridAtfImageLoader.create(context, appManager, ioWorker);
        }
        return atfImageLoader;
    }

    /**
     * Builds a fresh factory on each call; needs an attached activity because it casts
     * getActivity().getApplication().
     */
    private ActionExecutor getActionExecutor(final DataSource<LauncherCard> dataSource, final ScrimRemover scrimRemover,
                                             final LauncherCardActionExecutor.OnItemRemovedCallback onItemRemovedCallback) {
        final LauncherApp launcherApp = (LauncherApp) this.getActivity().getApplication();
        final CardActionExecutorFactory factory = new CardActionExecutorFactory(launcherApp, CHAIN_ID,
                ContentChannels.APPS, dataSource, scrimRemover, this);
        return factory.createActionExecutor(onItemRemovedCallback);
    }

    public ImageLoader getPrimaryImageLoader() {
        return primaryImageLoader;
    }

    /**
     * Needs makeHeaderBinder to have run, since it dereferences upNextBinderManager,
     * registrationMessageBinder and headerBinderWrapper, and needs the fragment attached for
     * getActivity and getContext. Listeners from any earlier call are removed first, then
     * re-registered for the new arguments. Icon setup finishes inside the AppManager callback,
     * which may come after init returns.
     */
    public void init(UpNextDataSourcesManager upNextDataSourcesManager,
                     VersionedImageLoader primaryImageLoader,
                     MapCache mapCache,
                     ISicsCache sicsCache,
                     ScrimRemover scrimRemover) {
        Systrace.traceBegin("DeliveriesAppsGird::init");
        try {
            if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                FireLog.d(TAG, "init");
            }
            cleanupTasks.runAll();
            this.primaryImageLoader = primaryImageLoader;

            // When the map data changes, re-evaluate the header binders and rebind the header
            registerMapChangeListener(this, grid.getAdapter(), mapCache, uiHandler, headerBinderWrapper);

            // The executor and the binder share the same up-next data source, so removals through
            // actions reach the data the binder shows.
            upNextBinderManager.init(grid, primaryImageLoader, textColorProvider,
                    getActionExecutor(upNextDataSourcesManager.getUpNextDataSource(),
                            scrimRemover, upNextDataSourcesManager.getItemRemovedCallback()),
                    mapCache, upNextDataSourcesManager.getUpNextDataSource());

            registrationMessageBinder.init(mapCache);
            headerBinderWrapper.init();
            // Marks up-next content as loaded on its first reload; the matching unregister goes
            // into cleanupTasks.
            registerDataSourceListener(this,
                    upNextDataSourcesManager.getUpNextDataSource(),
                    IS_UPNEXT_CONTENT_LOADED, UP_NEXT_LOADED);
            // Only a SicsImageLoader reports load failures; the listener reloads the failed icon
            // in this grid.
            if (primaryImageLoader instanceof SicsImageLoader) {
                registerSicsErrorListener(this, ((SicsImageLoader) primaryImageLoader));
            }

            // Icon size and the application context are taken now, while the fragment is attached,
            // for use in the deferred callback.
            final int iconSize = getActivity().getResources().getDimensionPixelSize(R.dimen.appsgrid_icon_size);
            final Context context = getContext().getApplicationContext();
            State.getInstance().runWithAppManager(new AppManager.AppManagerProvider.ProviderCallback() {
                @Override
                public void onReady(AppManager appManager) {
                    // Both static objects are rebuilt together if either is missing; the drawable
                    // cache is installed on the AppManager only in that case.
                    if (appManagerDrawableCache == null || conglomeratingImageLoader == null) {
                        atfImageLoader = getAtfImageLoader(context, appManager);
                        // The drawable cache keeps the application context, so it can outlive the
                        // activity that created it.
                        appManagerDrawableCache =
                                new ConglomeratedDrawableCache(context, sicsCache, atfImageLoader);
                        appManager.setDrawableCache(appManagerDrawableCache);
                        // Combines the primary loader, the ATF loader and the folder slot loader
                        // of the drawable cache that was just installed.
                        conglomeratingImageLoader =
                                new ConglomeratingImageLoader(primaryImageLoader, atfImageLoader,
                                        appManagerDrawableCache.getFolderImageLoader());
                    }
                    // Each init gets its own icon binder over the shared loader and the current
                    // icon size.
                    iconBinder = new ImageLoaderIconBinder(context, appManager,
                            conglomeratingImageLoader, iconSize);
                    if (FireLog.isLoggable(TAG, FireLog.INFO)) {
                        FireLog.i(TAG, "Setting iconBinder");
                    }
                    setIconBinder(iconBinder);
                }

                @Override
                public void onError(Exception error) {
                    // An AppManager failure is not recovered from; it is rethrown unchecked.
                    throw new RuntimeException(error);
                }
            });
        } finally {
            Systrace.traceEnd();
        }

    }

    /**
     * The handler is stored weakly, so the caller must keep it alive. It is forwarded now if the
     * registration binder exists; otherwise makeHeaderBinder picks it up when it builds that
     * binder.
     */
    public void setImpressionHandler(ImpressionMetricsHandler impressionHandler) {
        this.impressionHandler = new WeakReference<>(impressionHandler);
        if (FireLog.isLoggable(TAG, FireLog.INFO)) {
            FireLog.i(TAG, "Setting impression handler: " + impressionHandler);
        }
        if (null != registrationMessageBinder) {
            registrationMessageBinder.setImpressionHandler(impressionHandler);
        }
    }

    /**
     * Dropped if called before makeHeaderBinder, because nothing is stored for later; each handler
     * is held weakly and must be kept alive by the caller.
     */
    public void setImpressionHandlerForUpNext(ImpressionMetricsHandler continueImpressionHandler,
                                              ImpressionMetricsHandler exploreLiveImpressionHandler,
                                              ImpressionMetricsHandler trendingImpressionHandler) {
        if (null != upNextBinderManager) {
            // Keyed by card content type: continue, explore live, trending
            Map<Integer, Reference<ImpressionMetricsHandler>> handlerMap = new HashMap<>();
            handlerMap.put(127, new WeakReference<>(continueImpressionHandler));
            handlerMap.put(128, new WeakReference<>(exploreLiveImpressionHandler));
            handlerMap.put(129, new WeakReference<>(trendingImpressionHandler));
            upNextBinderManager.setImpressionHandlers(handlerMap);
        }
    }

    /**
     * The listener holds the grid weakly and the cleanup task holds the data source weakly, so
     * neither the queue nor the source keeps the other alive. If the source is already collected,
     * cleanup has nothing to unregister. The listener is registered only after its removal step is
     * queued.
     */
    private static void registerDataSourceListener(final DeliveriesAppsGrid appsGrid,
                                                   final DataSource<LauncherCard> dataSource,
                                                   final String sourceLoaded,
                                                   final String traceTag) {
        final Reference<DataSource<LauncherCard>> dataSourceReference = new WeakReference<>(dataSource);
        final DataSource.DataSourceListener dataSourceListener =
                new DataSourceListener(sourceLoaded, traceTag, appsGrid);

        appsGrid.cleanupTasks.add(new Runnable() {
            public void run() {
                DataSource<LauncherCard> dataSource = dataSourceReference.get();
                if (dataSource != null) {
                    dataSource.unregisterListener(dataSourceListener);
                }

            }
        });
        dataSource.registerListener(dataSourceListener);
    }

    /**
     * Optional callbacks to the host activity; each call is made only when the activity implements
     * this interface.
     */
    public static interface Parent extends ChannelHost {
        void initializePage(DeliveriesAppsGrid page, boolean firstInitialization);

        void pageVisibilityChanged(DeliveriesAppsGrid page, boolean isVisible);

        void cleanUpPage(DeliveriesAppsGrid page);

        void notifyDeliveriesSourceChange(DeliveriesAppsGrid page);
    }

    /**
     * The callback may arrive on any thread, so work is posted to uiHandler. evaluate() returning
     * true means the header choice changed, and only position 0 is rebound. The adapter is
     * captured at registration time, so it stays null for this listener if the grid had no adapter
     * then.
     */
    private static void registerMapChangeListener(final DeliveriesAppsGrid appsGrid,
                                                  final RecyclerView.Adapter adapter,
                                                  final MapCache mapCache,
                                                  final Handler uiHandler,
                                                  final SwappableHeaderBinder headerBinderWrapper) {
        final Reference<SwappableHeaderBinder> headerBinderWrapperReference =
                new WeakReference<>(headerBinderWrapper);
        final MapCache.ChangeListener mapChangeListener = new MapCache.ChangeListener() {
            @Override
            public void onChanged(MapCache source) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SwappableHeaderBinder headerBinderWrapper = headerBinderWrapperReference.get();
                        if (headerBinderWrapper != null && headerBinderWrapper.evaluate()) {
                            // Rebind the header at position 0
                            if (adapter != null) {
                                adapter.notifyItemChanged(0);
                            }
                        }
                    }
                });
            }
        };
        // Queued so the next init or onDestroyView removes this listener from the MapCache.
        appsGrid.cleanupTasks.add(new Runnable() {
            @Override
            public void run() {
                mapCache.unregisterListener(mapChangeListener);
            }
        });
        mapCache.registerListener(mapChangeListener);
    }

    private static void registerSicsErrorListener(final DeliveriesAppsGrid appsGrid,
                                                  SicsImageLoader primaryImageLoader) {
        // Weak reference so the loader's listener does not keep a destroyed grid alive; errors
        // after collection are ignored.
        final Reference<DeliveriesAppsGrid> appsGridReference = new WeakReference<>(appsGrid);
        primaryImageLoader.setImageLoadErrorListener(new SicsImageLoader.ImageLoadErrorListener() {
            @Override
            public void onError(String identifier) {
                DeliveriesAppsGrid appsGrid = appsGridReference.get();
                if (appsGrid != null) {
                    appsGrid.reloadIcon(identifier);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
            FireLog.d(TAG, "onActivityCreated");
        }
        Systrace.traceBegin("DeliveriesAppsGrid::OnActivityCreated");
        try {
            // Super runs first so grid and its layout manager exist before the spacing delegate is
            // swapped below.
            super.onActivityCreated(savedInstanceState);

            FragmentActivity activity = getActivity();
            if (activity instanceof DeliveriesAppsGrid.Parent) {
                // A page recreated later in the same process, for example after a configuration
                // change, sees false here.
                boolean isFirstPageInitialization = !initialized;
                if (isFirstPageInitialization) {
                    initialized = true;
                }
                ((DeliveriesAppsGrid.Parent) getActivity())
                        .initializePage(DeliveriesAppsGrid.this, isFirstPageInitialization);
            }

            GridViewLayoutManager layoutManager = grid.getLayoutManager();

            // The existing delegate is wrapped, not replaced, so every case the header logic does
            // not handle still uses the old spacing.
            SpacingDelegate oldDelegate = layoutManager.getSpacingDelegate();
            SpacingDelegate newDelegate = new HeaderSpacingDelegate(oldDelegate, headerBinderWrapper,
                    activity, layoutManager.getSpanCount());
            grid.setSpacingDelegate(newDelegate);

            // Restores header state written by onSaveInstanceState.
            headerBinderWrapper.onCreate(savedInstanceState);
        } finally {
            Systrace.traceEnd();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Recorded before reporting, since reportMetricsForAppsGrid checks this flag.
        wasVisible = visible;
        FragmentActivity activity = getActivity();
        if (activity instanceof DeliveriesAppsGrid.Parent) {
            ((DeliveriesAppsGrid.Parent) activity).pageVisibilityChanged(this, visible);
        }
        if (visible) {
            reportMetricsForAppsGrid();
        }

        // Visibility reaches up-next here only while resumed; onResume and onPause handle it
        // otherwise, passing false as the second argument where this path passes visible.
        if (activityResumed && upNextBinderManager != null) {
            upNextBinderManager.setVisible(visible, visible);
        }
    }

    public void onResume() {
        super.onResume();
        activityResumed = true;
        // Reports again on resume, but only if the grid was last seen visible.
        reportMetricsForAppsGrid();
        headerBinderWrapper.onResume();
        // Up-next is shown on resume only if the grid was visible when last reported.
        if (upNextBinderManager != null && wasVisible) {
            upNextBinderManager.setVisible(true, false);
        }
    }

    public void onPause() {
        super.onPause();
        // Cleared first so that visibility changes during the pause are not sent to up-next.
        activityResumed = false;
        headerBinderWrapper.onPause();
        if (upNextBinderManager != null && wasVisible) {
            upNextBinderManager.setVisible(false, false);
        }
    }

    public void onStop() {
        super.onStop();
        headerBinderWrapper.onStop();
    }

    public void onDestroyView() {
        // Runs while the binders still exist, so listeners are removed before their targets are
        // dropped.
        cleanupTasks.runAll();

        headerBinderWrapper.onDestroy();
        // With these null, the impression setters skip their forwarding until makeHeaderBinder
        // runs again.
        headerBinderWrapper = null;
        upNextBinderManager = null;
        registrationMessageBinder = null;

        if (getActivity() instanceof DeliveriesAppsGrid.Parent) {
            ((DeliveriesAppsGrid.Parent) getActivity()).cleanUpPage(this);
        }
        super.onDestroyView();
        // Drops header rebinds still queued by the map listener after the view is gone.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved state is read back by headerBinderWrapper.onCreate in onActivityCreated.
        headerBinderWrapper.onSaveInstanceState(outState);
    }

    @Override
    protected HeaderBinder makeHeaderBinder() {
        Context context = getContext();
        ImpressionMetricsHandler impressionHandlerStrongReference = impressionHandler.get();

        NonDisruptiveAdIdentifier adIdentifier = new NonDisruptiveAdIdentifier(
                ContentChannels.APPS.getTargetId(), LauncherState.getAdsRefreshManager());
        upNextBinderManager = new UpNextBinderManager((LauncherApp) context.getApplicationContext(),
                adIdentifier);

        registrationMessageBinder = new RegistrationMessageBinder(getActivity());
        registrationMessageBinder.setImpressionHandler(impressionHandlerStrongReference);

        headerBinderWrapper =
                new HeaderBinderWrapper(Arrays.<SwappableHeaderBinder>asList(registrationMessageBinder, upNextBinderManager),
                                        upNextBinderManager);

        return headerBinderWrapper;
    }

    @Override
    public RecyclerView getImageMemoryManagedRecyclerView(String target) {
        // Only the APPS channel target maps to this grid's RecyclerView; any other target returns
        // null.
        return target.equals(ContentChannels.APPS.getTargetId()) ? getRecyclerView() : null;
    }

    @Override
    public ImageMemoryManagedIndexMapper getIndexMapper() {
        // Delegates to the interface's default implementation.
        return ImageMemoryManagedRecyclerViewHost.DefaultImpls.getIndexMapper(this);
    }

    /**
     * Reports the apps grid metrics if the DeliveriesAppsGrid is visible.
     */
    private void reportMetricsForAppsGrid() {
        if (wasVisible) {
            super.reportMetrics();
            // Needs a created view, because getView() is cast and searched.
            reportContentDeliveryMetrics((ViewGroup) getView());
        }
    }

    /**
     * Reports at most one count. The deliveries list wins when it is visible and flagged loaded;
     * otherwise the up-next list is tried under the same two tests. The count is the number of
     * child views attached now, not the size of the data; for example, a visible, loaded
     * deliveries list with 4 children reports 4 even if up-next is also visible.
     */
    private void reportContentDeliveryMetrics(ViewGroup rootView) {
        ViewGroup deliveriesCardView = (ViewGroup) rootView.findViewById(R.id.deliveries_card_list);
        ViewGroup upNextItemView = (ViewGroup) rootView.findViewById(R.id.item_list);

        if (deliveriesCardView != null && deliveriesCardView.getVisibility() == View.VISIBLE &&
                contentLoadedState.get(IS_DELIVERIES_CONTENT_LOADED)) {
            int deliveriesCount = deliveriesCardView.getChildCount();
            getAppsGridMetricsManager(rootView.getContext()).reportContentDeliveriesCount(deliveriesCount);
        } else if (upNextItemView != null && upNextItemView.getVisibility() == View.VISIBLE &&
                contentLoadedState.get(IS_UPNEXT_CONTENT_LOADED)) {
            int upNextCount = upNextItemView.getChildCount();
            getAppsGridMetricsManager(rootView.getContext()).reportContentDeliveriesCount(upNextCount);
        }

    }

    /**
     * Forwards every call unchanged to base, so subclasses override only the cases they alter.
     */
    private static class SpacingDelegateWrapper implements SpacingDelegate {
        private final SpacingDelegate base;

        private SpacingDelegateWrapper(SpacingDelegate base) {
            this.base = base;
        }

        @Override
        public int getSpanSize(int itemPosition) {
            return base.getSpanSize(itemPosition);
        }

        @Override
        public int getHeaderHeight(int pageIndex) {
            return base.getHeaderHeight(pageIndex);
        }

        @Override
        public int getPageTop(int pageIndex) {
            return base.getPageTop(pageIndex);
        }

        @Override
        public int getScrollingAreaTop() {
            return base.getScrollingAreaTop();
        }

        public int getRowPaddingTop(int pageIndex, int relativeRowIndex) {
            return base.getRowPaddingTop(pageIndex, relativeRowIndex);
        }

        @Override
        public int getRowPaddingBottom(int pageIndex) {
            return base.getRowPaddingBottom(pageIndex);
        }

        @Override
        public int getColumnPadding(int pageIndex) {
            return base.getColumnPadding(pageIndex);
        }

        @Override
        public int getRowHeight(int pageIndex) {
            return base.getRowHeight(pageIndex);
        }

        @Override
        public int getMarginLeft(int spanIndex, int spanSize) {
            return base.getMarginLeft(spanIndex, spanSize);
        }

        @Override
        public int getMarginRight(int spanIndex, int spanSize) {
            return base.getMarginRight(spanIndex, spanSize);
        }
    }

    /**
     * Adjusts page 0 around the header: item 0 spans the row, the page height comes from the
     * header binder, and the page top and first-row padding depend on whether the header is GONE.
     * Dimensions and the column count are read once at construction.
     */
    private static class HeaderSpacingDelegate extends SpacingDelegateWrapper {

        private final int columns;
        private final SwappableHeaderBinder headerBinder;

        private final int firstRowWithDeliveriesPaddingTop;
        private final int firstRowNoDeliveriesPaddingTop;
        private final int firstPageWithHeaderTop;
        private final int firstPageNoHeaderTop;

        private HeaderSpacingDelegate(SpacingDelegate base, SwappableHeaderBinder headerBinder,
                                      Context context, int columns) {
            super(base);
            this.columns = columns;
            this.headerBinder = headerBinder;
            Resources resources = context.getResources();
            firstPageWithHeaderTop = resources.getDimensionPixelSize(R.dimen.appsgrid_first_page_with_header_top);
            firstPageNoHeaderTop = resources.getDimensionPixelSize(R.dimen.appsgrid_first_page_no_header_top);
            firstRowWithDeliveriesPaddingTop = resources.getDimensionPixelSize(R.dimen.appsgrid_with_deliveries_first_row_extra_padding);
            firstRowNoDeliveriesPaddingTop = resources.getDimensionPixelSize(R.dimen.appsgrid_no_deliveries_first_row_extra_padding);
        }

        @Override
        public int getSpanSize(int itemPosition) {
            if (itemPosition == 0) {
                // Header is spread out to the whole line
                return columns;
            }
            return super.getSpanSize(itemPosition);
        }

        @Override
        public int getHeaderHeight(int pageIndex) {
            if (pageIndex == 0) {
                // Page 0's header height follows the header binder's current height, so header
                // swaps change the layout.
                return headerBinder.getHeight();
            } else {
                return super.getHeaderHeight(pageIndex);
            }
        }

        @Override
        public int getPageTop(int pageIndex) {
            if (pageIndex == 0) {
                // A GONE header gets the no-header top; any other visibility, including INVISIBLE,
                // gets the with-header top.
                return headerBinder.getHeaderVisibility() == View.GONE ?
                        firstPageNoHeaderTop : firstPageWithHeaderTop;
            } else {
                return super.getPageTop(pageIndex);
            }
        }

        @Override
        public int getRowPaddingTop(int pageIndex, int relativeRowIndex) {
            // Row 0 of page 0 holds the header, so row 1 is the first row of app icons; its extra
            // padding also switches on the header being GONE.
            if (pageIndex == 0 && relativeRowIndex == 1) {
                return headerBinder.getHeaderVisibility() == View.GONE ?
                        firstRowNoDeliveriesPaddingTop : firstRowWithDeliveriesPaddingTop;
            } else {
                return super.getRowPaddingTop(pageIndex, relativeRowIndex);
            }
        }

        @Override
        public int getMarginLeft(int spanIndex, int spanSize) {
            // A slot at span index 0 with span size 0 gets no margin on either side.
            if (spanIndex == 0 && spanSize == 0) {
                return 0;
            }
            return super.getMarginLeft(spanIndex, spanSize);
        }

        @Override
        public int getMarginRight(int spanIndex, int spanSize) {
            if (spanIndex == 0 && spanSize == 0) {
                return 0;
            }
            return super.getMarginRight(spanIndex, spanSize);
        }
    }

    /**
     * Static nested class, so it has no implicit outer reference; the grid is reached through a
     * weak reference and ignored once collected.
     */
    private static class DataSourceListener extends DefaultDataSourceListener {
        final String traceTag;
        final String contentLoadedKey;
        final Reference<? extends DeliveriesAppsGrid> appsGridRef;

        public DataSourceListener(String contentLoadedKey, String traceTag, DeliveriesAppsGrid appsGrid) {
            this.traceTag = traceTag;
            this.contentLoadedKey = contentLoadedKey;
            this.appsGridRef = new WeakReference<>(appsGrid);
        }

        @Override
        public void onReloaded(DataSource<LauncherCard> source,
                               List<LauncherCard> oldDeliveries,
                               List<LauncherCard> newDeliveries) {
            DeliveriesAppsGrid appsGrid = appsGridRef.get();
            if (appsGrid == null) {
                return;
            }
            // Only the first reload per key emits the trace point and sets the flag; later reloads
            // change nothing.
            if (!appsGrid.contentLoadedState.get(contentLoadedKey)) {
                Systrace.tracePoint(traceTag);
                appsGrid.contentLoadedState.put(contentLoadedKey, true);
            }
        }
    }

    /**
     * Resolves icons for the AppManager in order: the ATF loader's cache, the single folder slot,
     * then the SICS cache. put writes only to the folder slot, so it holds one icon at a time.
     */
    private static class ConglomeratedDrawableCache implements AppManager.DrawableCache {

        /**
         * Serves just the one icon stored by put; any request whose path or version differs gets
         * the error placeholder.
         */
        private static class FolderImageLoader implements VersionedImageLoader {

            private Drawable cachedIcon;
            private String cachedIconPath;
            private long cachedIconVersion;
            private ImageLoader.PlaceholderDelegate placeholderDelegate;

            @Override
            public void loadThumbnail(String thumbnailLocation, long targetVersion,
                    ImageLoader.DrawableAcceptor acceptor, int targetWidth, int targetHeight, int maxWidth,
                    int maxHeight, String placeholderId) {
                // An exact version match is needed: a slot holding version 3 answers a request for
                // 3 but not 2 or 4.
                if (!Objects.equals(thumbnailLocation, cachedIconPath)
                        || cachedIconVersion != targetVersion || cachedIcon == null) {
                    // Requires a placeholder delegate; the enclosing cache sets one in its
                    // constructor.
                    placeholderDelegate.setErrorPlaceholder(acceptor, targetWidth, targetHeight,
                            placeholderId);
                    return;
                }
                acceptor.setDrawable(cachedIcon);
            }

            @Override
            public void loadThumbnail(String thumbnailLocation, ImageLoader.DrawableAcceptor acceptor,
                    int targetWidth, int targetHeight, int maxWidth, int maxHeight,
                    String placeholderId) {
                // Unversioned request: only matches a cached icon stored with version 0.
                loadThumbnail(thumbnailLocation, 0, acceptor, targetWidth, targetHeight, maxWidth,
                        maxHeight, placeholderId);
            }

            @Override
            public void loadBackground(String backgroundLocation, String placeholderId,
                    ImageLoader.DrawableAcceptor acceptor) {
                // Only thumbnails are served; background requests always throw.
                throw new UnsupportedOperationException("Folders don't load channel backgrounds");
            }

            @Override
            public void setPlaceholderDelegate(ImageLoader.PlaceholderDelegate placeholderDelegate) {
                this.placeholderDelegate = placeholderDelegate;
            }

            @Override
            public ImageLoader.PlaceholderDelegate getPlaceholderDelegate() {
                return this.placeholderDelegate;
            }

        }

        private final ISicsCache sicsCache;
        private final AppsGridAtfImageLoader appsGridAtfImageLoader;

        private final FolderImageLoader folderImageLoader;

        ConglomeratedDrawableCache(Context context, ISicsCache sicsCache,
                AppsGridAtfImageLoader appsGridAtfImageLoader) {
            this.sicsCache = sicsCache;
            this.appsGridAtfImageLoader = appsGridAtfImageLoader;
            this.folderImageLoader = new FolderImageLoader();
            folderImageLoader.setPlaceholderDelegate(new DefaultPlaceholderDelegate(0, context));
        }

        @Override
        public Drawable get(String path) {
            Drawable atfIcon = appsGridAtfImageLoader.getCachedIcon(path);
            if (atfIcon != null) {
                return atfIcon;
            }

            // A folder icon counts for any version here, unlike loadThumbnail, which also checks
            // the version.
            if (Objects.equals(folderImageLoader.cachedIconPath, path)
                    && folderImageLoader.cachedIcon != null) {
                return folderImageLoader.cachedIcon;
            }

            // A path that does not parse as a file identifier cannot be in the SICS cache, so it
            // misses.
            IFileIdentifier fileIdentifier = FileIdentifiers.valueOf(path);
            if (fileIdentifier == null) {
                return null;
            }

            if (sicsCache == null) {
                return null;
            }

            try {
                ISicsImage sicsImage = sicsCache.get(fileIdentifier);
                // Takes only images already available now; anything still loading or failed
                // returns null instead of waiting.
                if (sicsImage.getImageState(SicsOperationProgress.Current) != SicsImageState.Available) {
                    return null;
                }

                Drawable drawable = sicsImage.getDrawable();
                if (drawable == null) {
                    return null;
                }

                // Draws the SICS drawable into a new ARGB_8888 bitmap at its intrinsic size, so
                // the result is a separate copy.
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

                return new BitmapDrawable(Resources.getSystem(), bitmap);
            } catch (SicsNotReadyException e) {
                return null;
            }
        }

        @Override
        public void put(String path, long version, Drawable drawable) {
            // A different path always replaces the slot; the same path replaces it only with a
            // strictly newer version. With ("a", 3) stored, put("a", 2) and put("a", 3) are
            // ignored, put("a", 5) replaces it, and put("b", 1) replaces it.
            if (!Objects.equals(path, folderImageLoader.cachedIconPath) ||
                    version > folderImageLoader.cachedIconVersion) {
                folderImageLoader.cachedIconPath = path;
                folderImageLoader.cachedIconVersion = version;
                folderImageLoader.cachedIcon = drawable;
            }
        }

        /**
         * Returns the same instance that put updates, so the ConglomeratingImageLoader sees each
         * new folder icon.
         */
        public VersionedImageLoader getFolderImageLoader() {
            return folderImageLoader;
        }
    }
}
