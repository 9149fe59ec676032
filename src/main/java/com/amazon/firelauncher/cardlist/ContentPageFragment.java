/*
 * Builds and runs one channel's card-list page: it wires a card data source, download progress,
 * app badge counts and a map cache into a RecyclerView adapter, and keeps the list, its background
 * and its header in step with them. setCardProvider registers every listener through
 * deregisterInternal, which stores a removal Runnable keyed by provider and listener class names,
 * so registering the same pair again first removes the old listener and onDestroyView removes them
 * all. The adapter is only built once the AppManager reports ready or fails. Data and mapper
 * changes reach the adapter through CardUpdateListener, which queues each notification for the
 * main thread and holds the fragment weakly. Colors, metrics and display settings come from the
 * ContentChannel looked up through the hosting activity, which must implement Parent.
 */
package com.amazon.firelauncher.cardlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.view.ActivityBadgeCountProvider;
import com.amazon.firecard.view.ScreenOffReceiver;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.images.extractor.CarouselStates;
import com.amazon.firecard.view.utils.ViewUtils;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.ScrollObservable;
import com.amazon.firelauncher.actions.CardActionExecutorFactory;
import com.amazon.firelauncher.animation.ScrollAnimationManager;
import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.badge.CardActivityCountBadgeMapper;
import com.amazon.firelauncher.channels.ChannelHost;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.channels.FtueStateFragment;
import com.amazon.firelauncher.download.CardDownloadMapper;
import com.amazon.firelauncher.download.DownloadDataManager;
import com.amazon.firelauncher.headerhidereveal.CardListHeaderHideRevealController;
import com.amazon.firelauncher.headerhidereveal.HeaderHideRevealStates;
import com.amazon.firelauncher.magazine.HeaderBackground.HeaderBackgroundController;
import com.amazon.firelauncher.magazine.HeaderBackground.HeaderBackgroundLoader;
import com.amazon.firelauncher.metrics.MetricsProvider;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.ReadableDataset;
import com.amazon.firelauncher.ui.ContentDisplayProperties;
import com.amazon.firelauncher.utils.RecyclerViewUtils;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firelauncher.view.ChannelBackgroundView;
import com.amazon.firelauncher.view.EnhancedViewPager;
import com.amazon.firelauncher.view.ScrimRemover;
import com.amazon.firelauncher.view.ScrollingLinearRecyclerView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Implements FtueStateFragment so the host can drive the first-run view state through
 * setUpFtueViewState once this page's view exists.
 */
public class ContentPageFragment extends CardListFragment implements FtueStateFragment {

    private static final String TAG = FireLog.getTag(ContentPageFragment.class);
    /**
     * Static, so it is shared by every instance in the process and outlives recreated fragments;
     * it holds the target ids already passed to initializePage. Nothing in this class removes
     * entries.
     */
    private static final Set<String> INITIALIZED_PAGES = new HashSet<>();

    /**
     * Null until setMapCache runs; passed to each adapter this fragment builds.
     */
    private MapCache mapCache;
    /**
     * Filled lazily by getChannel from the hosting activity and reused after that.
     */
    private com.amazon.firelauncher.channels.ChannelHost channelHost;

    /**
     * One instance per fragment, registered on the card provider and on each card mapper;
     * registerCardMapperListener's cleanup unregisters this same instance.
     */
    private CardUpdateListener cardUpdateListener = new CardUpdateListener(this);

    private HeaderBackgroundController headerBackgroundController;
    private HeaderBackgroundLoader headerBackgroundLoader;
    private ChannelBackgroundView backgroundView;

    /**
     * Null until setCardProvider runs; it is also what getCardDataset returns.
     */
    private DataSource<LauncherCard> cardProvider;
    /**
     * Set only in the AppManager onReady callback; it stays null when the AppManager fails, and
     * adapters are then built without badges.
     */
    private ActivityBadgeCountProvider badgeCountProvider;
    private DownloadDataManager downloadDataManager;
    private CardListHeaderHideRevealController headerHideRevealController;
    private ImageView headerBackgroundView;
    private ImageView headerShadow;
    /**
     * Created by setLoadingView only when a view exists; every use is guarded by a null check, so
     * calls made before onViewCreated do nothing.
     */
    private FtueViewStateHelper ftueViewStateHelper;

    /**
     * Set when an item was removed from a card that still has items, so the next update keeps its carousel state.
     */
    private boolean skipNextCarouselStateReset = false;

    @Override
    public void setUpFtueViewState(MapCache mapCache, long startTime) {
        // The helper is created in onViewCreated, so a call that arrives before the view exists is
        // dropped rather than queued.
        if (this.ftueViewStateHelper != null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "setUpFtueViewState");
            }

            this.ftueViewStateHelper.initialize(mapCache, startTime);
        }
    }

    public interface Parent extends ChannelHost {
        /**
         * Lets the parent know that the {@link ContentPageFragment} is about to appear or disappear
         *
         * @param frag The fragment which is changing visibility state.
         * @param isVisible Whether the {@link ContentPageFragment} is visible {@code true} or not
         */
        void pageVisibilityChanged(ContentPageFragment frag, boolean isVisible);

        /**
         * Called when the {@link ContentPageFragment} should finish its initial setup.
         *
         * @param contentPageFragment The {@link ContentPageFragment} that needs the missing setup completed
         * @param isFirstVisit Whether this is the first time this {@link ContentPageFragment} has been shown
         */
        void initializePage(ContentPageFragment contentPageFragment, boolean isFirstVisit);

        /**
         * Gives the parent activity a chance to clean up page related workers when the page view is destroyed.
         */
        void cleanUpPage(ContentPageFragment fragment);

    }

    /**
     * The target id stored here later selects the channel in getChannel and is the key in
     * INITIALIZED_PAGES.
     */
    public static ContentPageFragment newInstance(int orientation, String targetId) {
        ContentPageFragment contentPage = new ContentPageFragment();
        contentPage.setArguments(orientation, -1, targetId);
        return contentPage;
    }

    /**
     * Needs an attached activity, because getActivity() is dereferenced straight away. Order
     * matters: the download mapper is hooked to the download manager and the provider first, then
     * the CardUpdateListener, then the adapter is built asynchronously once the AppManager is
     * available, and the download mapper's own change listener is hooked last.
     */
    public void setCardProvider(
            DataSource<LauncherCard> cardProvider,
            final AppsGrid.State appsState) {
        this.cardProvider = cardProvider;
        // Chained assignment: the singleton is stored in the field and in a local that the mapper
        // below uses.
        final DownloadDataManager downloadDataManager =
                this.downloadDataManager =
                        DownloadDataManager.getInstance(this.getActivity().getApplicationContext());

        final CardDownloadMapper downloadMapper = new CardDownloadMapper(downloadDataManager);
        registerDownloadManagerListener(
                this,
                this.getActivity().getApplicationContext(),
                downloadMapper);
        // Both listeners go on the same provider but have different classes, so their cleanup keys
        // differ and neither registration removes the other.
        registerCardProviderListener(this, this.cardProvider, downloadMapper);
        registerCardProviderListener(this, this.cardProvider, cardUpdateListener);

        // Seeds the mapper with the current items as a reload from nothing (old list null), so
        // downloads map to cards before any change event arrives.
        downloadMapper.onReloaded(this.cardProvider, null, this.cardProvider.getItems());

        //
        // Setup fragment once we have an ActivityBadgeCountProvider
        //
        final Reference<ContentPageFragment> pageRef = new WeakReference<>(this);
        // The callback holds the page only weakly; a page that was collected or detached while
        // waiting skips setup instead of being kept alive.
        appsState.runWithAppManager(new AppManager.AppManagerProvider.ProviderCallback() {
            @Override
            public void onReady(final AppManager badgeCountProvider) {
                final ContentPageFragment fragment = pageRef.get();
                // When this returns early, no adapter is created and the badge mapper is never
                // registered.
                if (fragment == null || !fragment.isAdded()) {
                    if (FireLog.isLoggable(TAG, Log.WARN)) {
                        FireLog.w(TAG, "Fragment is null or not added. Skipping setup " + fragment);
                    }
                    return;
                }

                // The badge mapper listens to the AppManager for badge changes and to the provider
                // for card changes, and is then seeded with the current items like the download
                // mapper.
                fragment.badgeCountProvider = badgeCountProvider;
                CardActivityCountBadgeMapper cardBadgeMapper = new CardActivityCountBadgeMapper();
                ContentPageFragment.this.registerBadgeCountProviderListener(
                        fragment,
                        badgeCountProvider,
                        cardBadgeMapper);
                registerCardProviderListener(fragment, cardProvider, cardBadgeMapper);

                cardBadgeMapper.onReloaded(cardProvider, null, cardProvider.getItems());

                // Finish setting up
                fragment.setCardAdapter(
                        fragment.createCardListAdapter(
                                cardProvider,
                                fragment.transitionManager,
                                fragment.scrollManager,
                                fragment.settleManager,
                                fragment.thumbnailImageLoader,
                                fragment.textColorProvider,
                                fragment.subTextColorProvider,
                                fragment.gSeriesTextColorProvider,
                                fragment.createActionExecutor(
                                        cardProvider,
                                        fragment.getScrimRemover()),
                                fragment.mapCache,
                                ContentPageFragment.this.downloadDataManager,
                                fragment.badgeCountProvider),
                        cardProvider);
                // Registered after the adapter is set, so badge changes reach CardUpdateListener
                // and rebind single cards once an adapter is there to notify.
                registerCardMapperListener(fragment, cardBadgeMapper);
            }

            @Override
            public void onError(final Exception tr) {
                // On failure the page still gets an adapter, with a null badge provider and no
                // badge mapper; the action executor comes from the no-argument overload, which
                // reads the fragment's own provider and scrim remover.
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG,
                        "Could not get badgeCountProvider: Error waiting for AppManager. Setting up with null "
                            + "badgeCountProvider", tr);
                }

                CardListFragment fragment = pageRef.get();
                if (fragment == null || !fragment.isAdded()) {
                    return;
                }

                // Set up the adapter without a badge count provider if AppManager fails to load.
                fragment.setCardAdapter(
                        fragment.createCardListAdapter(
                                cardProvider,
                                fragment.transitionManager,
                                fragment.scrollManager,
                                fragment.settleManager,
                                fragment.thumbnailImageLoader,
                                fragment.textColorProvider,
                                fragment.subTextColorProvider,
                                fragment.gSeriesTextColorProvider,
                                fragment.createActionExecutor(),
                                ContentPageFragment.this.mapCache,
                                ContentPageFragment.this.downloadDataManager,
                                null),
                        cardProvider);
            }
        });

        // Subclass hook; the default implementation does nothing.
        onCardProviderAcquired(this.cardProvider);

        // Keyed by CardDownloadMapper plus CardUpdateListener, which differs from the badge
        // mapper's key, so both mappers stay registered.
        registerCardMapperListener(this, downloadMapper);
    }

    /**
     * Sets the map cache and listens for its changes.
     *
     * @param mapCache The map cache.
     */
    public void setMapCache(final MapCache mapCache) {
        // Calling this again with a cache of the same class unregisters the earlier cache's
        // listener first, because the key is built from the cache class and the listener's
        // anonymous class, which are the same on each call.
        this.mapCache = mapCache;
        registerMapCacheListener(this, mapCache);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // The parent is told only when the activity implements Parent; otherwise only the base
        // class reacts.
        super.onVisibilityChanged(visible);
        if (getActivity() instanceof ContentPageFragment.Parent) {
            ((ContentPageFragment.Parent) getActivity()).pageVisibilityChanged(this, visible);
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown order: the parent cleans up its workers, every stored listener-removal task
        // runs, the header controllers are destroyed, the adapter is detached, and the FTUE helper
        // and screen-off listener are released.
        super.onDestroyView();

        if (getActivity() instanceof ContentPageFragment.Parent) {
            ((ContentPageFragment.Parent) getActivity()).cleanUpPage(this);
        }

        // Runs each removal Runnable recorded by deregisterInternal, so providers, mappers, the
        // AppManager and the map cache stop calling this page.
        cleanupTasks.runAll();

        if (this.headerBackgroundController != null) {
            this.headerBackgroundController.onDestroy();
        }

        if (this.headerHideRevealController != null) {
            this.headerHideRevealController.onDestroy();
        }

        // Detach the card adapter so the card provider can't call back into a destroyed view.
        onCardProviderReleased(this.cardProvider);

        if (this.ftueViewStateHelper != null) {
            this.ftueViewStateHelper.onDestroyView();
        }

        if (this.screenOffListener != null) {
            // Balances the addListener call in configureRecyclerView.
            ScreenOffReceiver.getInstance(getContext()).removeListener(this.screenOffListener);
        }
    }

    /**
     * Falls back to Color.TRANSPARENT when detached, because getChannel needs the activity.
     */
    int getStatusBarColor() {
        if (isAdded()) {
            return getChannel().getStatusBarUnderlayColor();
        }

        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Tried to get the status bar underlay color when the activity is detached");
        }

        return Color.TRANSPARENT;
    }

    /**
     * The underlay counts as visible only when the channel's color differs from Color.TRANSPARENT
     * (0); a detached fragment reports false.
     */
    boolean statusUnderlayVisible() {
        if (isAdded()) {
            return getChannel().getStatusBarUnderlayColor() != Color.TRANSPARENT;
        }

        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Tried to get the status bar underlay visibility when the activity is detached");
        }


        return false;
    }

    @Override
    protected String getDefaultContentType() {
        // Throws IllegalStateException through getChannel if the activity does not implement
        // Parent.
        return this.getChannel().getDefaultContentType();
    }

    @Override
    protected ReadableDataset<LauncherCard> getCardDataset() {
        // Null before setCardProvider has run.
        return this.cardProvider;
    }

    @Override
    protected CardListAdapter createCardListAdapter() {
        // Builds from the current fields, so the badge provider is null unless the AppManager
        // onReady callback has already run.
        return createCardListAdapter(
                this.cardProvider,
                this.transitionManager,
                this.scrollManager,
                this.settleManager,
                this.thumbnailImageLoader,
                this.textColorProvider,
                this.subTextColorProvider,
                this.gSeriesTextColorProvider,
                this.createActionExecutor(this.cardProvider, this.getScrimRemover()),
                this.mapCache,
                this.downloadDataManager,
                this.badgeCountProvider);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_card_list;
    }

    /**
     * Show or hide the loading view.
     *
     * @param visible Display the loading view if {@code true}.
     */
    protected void setLoadingView(boolean visible) {
        // Each call with a view replaces the FTUE helper with a new one bound to this view; with
        // no view nothing changes, including the helper.
        View view = getView();
        if (getView() != null) {
            ViewUtils.setViewVisibility(visible, view.findViewById(R.id.loading_view_magazine));
            // Because the helper is made here, setUpFtueViewState and setAdapter only reach it
            // after onViewCreated has called this method.
            this.ftueViewStateHelper = new FtueViewStateHelper(
                    getActivity(),
                    view,
                    this.textColorProvider,
                    this.textColorProvider,
                    this.gSeriesTextColorProvider);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Forwards the adapter to the FTUE helper too, so it sees the same adapter as the list.
        super.setAdapter(adapter);

        if (this.ftueViewStateHelper != null) {
            this.ftueViewStateHelper.setAdapter(adapter);
        }
    }

    /**
     * Allow subclasses to respond to the acquisition of their card providers
     *
     * @param cardProvider The card provider instance.
     */
    protected void onCardProviderAcquired(DataSource<LauncherCard> cardProvider) {
    }

    /**
     * Called when the view is destroyed; removes the card adapter.
     *
     * @param cardProvider The card provider instance that needs to be released.
     */
    protected void onCardProviderReleased(DataSource<LauncherCard> cardProvider) {
        // Passing null for both adapter and dataset detaches the list, so later provider events
        // find no adapter and are dropped in unsafeUpdateAdapter.
        this.setCardAdapter(null, null);
    }

    /**
     * Registers a listener on the card download manager.
     */
    private static void registerDownloadManagerListener(
            final ContentPageFragment fragment,
            final Context appContext,
            final CardDownloadMapper cardMapper) {
        // Weak, so the stored cleanup task does not keep the mapper alive; once the mapper is
        // collected, the removal is skipped.
        final Reference<CardDownloadMapper> cardMapRef = new WeakReference<>(cardMapper);

        Runnable removeListener =
                new Runnable() {
                    public void run() {
                        final CardDownloadMapper cardMap = cardMapRef.get();
                        if (cardMap != null) {
                            // The singleton is fetched again from the application context when
                            // cleanup runs instead of being captured.
                            DownloadDataManager.getInstance(appContext)
                                    .unregisterDownloadProgressListener(cardMap);
                        }
                    }
                };
        // Any earlier download listener of the same mapper class is unregistered before the new
        // one is added.
        deregisterInternal(
                fragment,
                DownloadDataManager.class,
                cardMapper.getClass(),
                removeListener);
        DownloadDataManager.getInstance(appContext).registerDownloadProgressListener(cardMapper);
    }

    /**
     * Returns the status bar height. If this value is not available, the method returns zero.
     *
     * @return The status bar height or zero.
     */
    private int getStatusBarHeight() {
        // Zero is the fallback: getIdentifier returns 0 when the system has no such dimen, and the
        // underlay then gets zero height.
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    /**
     * Registers a listener on the card provider and queues its removal for when the view is destroyed.
     *
     * @param fragment The fragment that owns the cleanup tasks.
     * @param cardProvider The card provider to listen to.
     * @param listener The listener to register.
     */
    private static void registerCardProviderListener(
            final ContentPageFragment fragment,
            DataSource<LauncherCard> cardProvider,
            DataSource.DataSourceListener listener) {
        final Reference<DataSource.DataSourceListener> listenerRef = new WeakReference<>(listener);
        Reference<DataSource<LauncherCard>> providerRef = new WeakReference<>(cardProvider);

        Runnable removeListenerRunnable = new Runnable() {
            // Weak references, so the cleanup task keeps neither the provider nor the listener alive
            Reference<DataSource<LauncherCard>> provRef = providerRef;
            Reference<DataSource.DataSourceListener> listRef = listenerRef;

            @Override
            public void run() {
                final DataSource<LauncherCard> provider = provRef.get();
                final DataSource.DataSourceListener listener = listRef.get();
                // Unregisters only when both objects are still alive; a collected provider has
                // nothing left to remove from.
                if (provider != null && listener != null) {
                    provider.unregisterListener(listener);
                }
            }
        };

        // Keyed by the provider class plus the listener class; for example, the download mapper
        // and CardUpdateListener on the same provider give two different keys.
        deregisterInternal(
                fragment,
                cardProvider.getClass(),
                listener.getClass(),
                removeListenerRunnable);
        cardProvider.registerListener(listener);
    }

    private static void registerCardMapperListener(
            final ContentPageFragment fragment,
            final CardMapper cardMapper) {
        // The listener to remove is read from the fragment when the cleanup runs, which is the
        // same CardUpdateListener that was registered below, since that field is only assigned at
        // construction.
        final Reference<ContentPageFragment> fragmentRef = new WeakReference<>(fragment);
        final Reference<CardMapper> cardMapperRef = new WeakReference<>(cardMapper);

        Runnable removeListenerRunnable = new Runnable() {
            @Override
            public void run() {
                final ContentPageFragment contentPageFragment = fragmentRef.get();
                final CardMapper cardMap = cardMapperRef.get();
                if (cardMap != null && contentPageFragment != null) {
                    cardMap.unregisterListener(contentPageFragment.cardUpdateListener);
                }
            }
        };

        // The key uses the mapper's class, so a download mapper and a badge mapper each keep their
        // own entry, while a second mapper of the same class replaces and unregisters the first.
        deregisterInternal(
                fragment,
                cardMapper.getClass(),
                fragment.cardUpdateListener.getClass(),
                removeListenerRunnable);
        cardMapper.registerListener(fragment.cardUpdateListener);
    }

    private static void registerMapCacheListener(
            final ContentPageFragment fragment,
            final MapCache mapCache) {
        final Reference<ContentPageFragment> fragRef = new WeakReference<>(fragment);
        final Reference<MapCache> cacheRef = new WeakReference<>(mapCache);

        // Change events can arrive off the UI thread, so the refresh is posted to the view's
        // queue; when the fragment has been collected or has no view, the change is ignored.
        final MapCache.ChangeListener mapCacheListener = new MapCache.ChangeListener() {
            @Override
            public void onChanged(final MapCache updatedMapCache) {
                final CardListFragment frag = fragRef.get();
                if (frag != null) {
                    final View fragView = frag.getView();
                    if (fragView != null) {
                        fragView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter is checked when the posted task runs, because it may
                                // have been detached by onCardProviderReleased in between.
                                if (frag != null && frag.cardAdapter != null) {
                                    frag.cardAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }
        };

        // The listener is held strongly here so that this exact instance can be unregistered; only
        // the cache is held weakly.
        Runnable removeListenerRunnable = new Runnable() {
            @Override
            public void run() {
                final MapCache cache = cacheRef.get();
                if (cache != null) {
                    cache.unregisterListener(mapCacheListener);
                }
            }
        };

        // The same key is used on every call, so a new registration removes the previous cache's
        // listener first.
        deregisterInternal(fragment, mapCache.getClass(),
                mapCacheListener.getClass(),
                removeListenerRunnable);
        mapCache.registerListener(mapCacheListener);
    }

    /**
     * Runs any cleanup task stored under the same provider and listener classes, then stores the new one
     * to run when the view is destroyed.
     */
    private static void deregisterInternal(
            final ContentPageFragment fragment,
            final Class<?> providerClass,
            final Class<?> listenerClass,
            final Runnable removeListenerRunnable) {
        // The key is the two class names joined with no separator, for example "a.B" and "c.D"
        // give "a.Bc.D".
        String key = providerClass.getName() + listenerClass.getName();
        // The previous removal task for this key runs before the new one is stored, so
        // re-registering never leaves two live listeners for one provider and listener class pair.
        fragment.cleanupTasks.run(key);
        fragment.cleanupTasks.put(key, removeListenerRunnable);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the loading view and creates the FTUE helper for the new view.
        setLoadingView(false);

        backgroundView = (ChannelBackgroundView) view.findViewById(R.id.background_view);
        // getChannel throws unless the activity implements Parent, so the page cannot lay out its
        // background without a Parent host.
        int maxBackgroundHeight = getChannel().getBackgroundMaxHeight(getActivity().getApplicationContext());
        backgroundView.setBackgroundMaxHeight(maxBackgroundHeight);
        backgroundView.setBackgroundColor(getBackgroundColor(), getBackgroundImageColor());

        // Initialize the status bar underlay if present
        if (statusUnderlayVisible()) {
            // Looked up only when the channel's underlay color is not transparent; otherwise it
            // keeps its layout-defined state.
            View underlay = view.findViewById(R.id.status_bar_underlay);

            // Update the underlay height to match the status bar height
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            // The new params set width to MATCH_PARENT and height to the system status bar height,
            // or zero when that dimen cannot be found.
            underlay.setLayoutParams(layoutParams);
            underlay.setBackgroundColor(getStatusBarColor());
            underlay.setVisibility(View.VISIBLE);
        }

        // Cached here for setHeaderHideRevealController, so that method must run after
        // onViewCreated to receive non-null views.
        this.headerBackgroundView = (ImageView) view.findViewById(R.id.header_background);
        this.headerShadow = (ImageView) view.findViewById(R.id.header_shadow);
    }

    /**
     * Set by the launcher before the page is shown; card actions notify it of clicks.
     */
    private ScrimRemover scrimRemover;

    /**
     * Executors receive the reference held when they are built, so this must be set before
     * setCardProvider or createActionExecutor to reach those executors.
     */
    public void setScrimRemover(final ScrimRemover scrimRemover) {
        this.scrimRemover = scrimRemover;
    }

    ScrimRemover getScrimRemover() {
        return scrimRemover;
    }

    /**
     * Scrolls the list back to its top.
     */
    private void resetPosition() {
        // Delegates to the base class's resetRecyclerView, which is also used when a card lands at
        // the top.
        resetRecyclerView();
    }

    /**
     * Registered in configureRecyclerView and removed in onDestroyView; when the screen turns off,
     * the list returns to its top.
     */
    private final ScreenOffReceiver.Listener screenOffListener = new ScreenOffReceiver.Listener() {
        @Override
        public void onScreenOff() {
            // Posts to the main looper so the scroll reset runs on the UI thread whatever thread
            // reports the screen-off.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    resetPosition();
                }
            });
        }
    };

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The trace section is ended in finally so it closes even if initializePage throws.
        super.onActivityCreated(savedInstanceState);
        Systrace.traceBegin("CardListFragment::onActivityCreated");
        try {
            if (getActivity() instanceof ContentPageFragment.Parent) {
                // For example, the first fragment for a target gets isFirstSelection true and
                // records the target; a recreated fragment for the same target later gets false.
                boolean isFirstSelection = !INITIALIZED_PAGES.contains(getTargetId());
                if (isFirstSelection) {
                    INITIALIZED_PAGES.add(getTargetId());
                }
                ((ContentPageFragment.Parent) getActivity()).initializePage(this, isFirstSelection);
            }
        } finally {
            Systrace.traceEnd();
        }
    }

    /**
     * Initialize the scroll managers that will control the CardList scrolling animations
     *
     * @param scrollSource the scroll observable providing updates during scrolling
     * @param transitionManager scroll manager for use when transitioning between tabs
     * @param scrollManager scroll manager for use during regular scrolling
     * @param settleManager scroll manager for use while the scroll is settling
     */
    public void setScrollManagers(
            ScrollObservable scrollSource,
            ScrollAnimationManager transitionManager,
            ScrollAnimationManager scrollManager,
            ScrollAnimationManager settleManager) {
        // Set the animation managers
        this.transitionManager = transitionManager;
        // These managers are read when the adapter is built and by setHeaderHideRevealController,
        // so they must be set before both.
        this.scrollManager = scrollManager;
        this.settleManager = settleManager;
    }

    public void setHeaderHideRevealController(
            Weblab.Treatment headerTreatment,
            int pageId,
            HeaderBackgroundLoader headerBackgroundLoader,
            View homeDetails,
            EnhancedViewPager contentPager) {
        // Kept even when no controller is created below.
        this.headerBackgroundLoader = headerBackgroundLoader;

        // Without both the scroll and transition managers no controller is made; the field stays
        // null and onDestroyView skips it.
        if (this.scrollManager != null && this.transitionManager != null) {
            // Reads getContext() and getRecyclerView(), so this needs an attached fragment with
            // its view already created.
            this.headerHideRevealController = new CardListHeaderHideRevealController(
                    getContext().getApplicationContext(),
                    headerTreatment,
                    pageId,
                    this.headerBackgroundLoader,
                    this.headerBackgroundView,
                    this.headerShadow,
                    this.transitionManager,
                    homeDetails,
                    contentPager,
                    getRecyclerView(),
                    HeaderHideRevealStates.getInstance(contentPager));
        }
    }

    /**
     * Allows subclasses to override the creation of an action executor
     */
    @Override
    protected ActionExecutor createActionExecutor() {
        // Uses the current provider and scrim remover fields; if setCardProvider has not run yet,
        // the provider is null.
        return this.createActionExecutor(this.cardProvider, this.getScrimRemover());
    }

    protected ActionExecutor createActionExecutor(
            DataSource<LauncherCard> cardProvider,
            ScrimRemover scrimRemover) {
        // The removal callback only sets a flag; the adapter itself hears of the change through
        // the provider's onUpdated or onRemoved events.
        return new CardActionExecutorFactory(
                (LauncherApp) getActivity().getApplication(),
                getTargetId(),
                getChannel(),
                cardProvider,
                scrimRemover,
                this)
                .createActionExecutor(new LauncherCardActionExecutor.OnItemRemovedCallback() {
                    @Override
                    public void onItemRemoved(
                            final LauncherCard launcherCard,
                            final Template template,
                            final Item item,
                            final int position) {
                        // For example, removing one item from a three-item carousel leaves two, so
                        // the flag is set and the next onUpdated keeps the carousel position;
                        // removing the last item leaves zero and the flag stays clear.
                        if (template.getItemCount() > 0) {
                            skipNextCarouselStateReset = true;
                        }
                    }
                });
    }

    @Override
    protected ContentDisplayProperties getViewParams() {
        // The channel itself supplies display properties and, below, metrics.
        return this.getChannel();
    }

    @Override
    protected MetricsProvider getMetricsProvider() {
        return this.getChannel();
    }

    @Override
    protected void configureRecyclerView(ScrollingLinearRecyclerView recyclerView) {
        super.configureRecyclerView(recyclerView);
        // Added each time the list is configured; onDestroyView removes this listener.
        ScreenOffReceiver.getInstance(getContext()).addListener(this.screenOffListener);
    }

    /**
     * Falls back to Color.BLACK when detached, since the channel color needs the activity.
     */
    int getBackgroundColor() {
        if (isAdded()) {
            return getChannel().getBackgroundColor(getActivity());
        }

        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Tried to get the background color when the activity is detached");
        }

        return Color.BLACK;
    }

    /**
     * Falls back to Color.BLACK when detached, like getBackgroundColor.
     */
    int getBackgroundImageColor() {
        if (isAdded()) {
            return getChannel().getBackgroundImageColor(getActivity());
        }

        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Tried to get the background image background color when the activity is detached");
        }

        return Color.BLACK;
    }

    /**
     * Caches the host on first success; a null activity also throws, because null is not an
     * instance of Parent.
     */
    private ContentChannel getChannel() {
        if (this.channelHost == null) {
            if (getActivity() instanceof ContentPageFragment.Parent) {
                this.channelHost = (ContentPageFragment.Parent)getActivity();
            } else {
                throw new IllegalStateException(
                    "Parent Activity " + getActivity() + " does not implement Parent");
            }
        }
        // The channel is looked up by target id on every call rather than cached.
        return this.channelHost.findChannelByTarget(getTargetId());
    }

    /**
     * Registers a badge change listener on the app manager and queues its removal for when the view is
     * destroyed.
     *
     * @param fragment the fragment that owns the cleanup tasks
     * @param badgeCountProvider the app manager that provides badge changes
     * @param cardMapper the listener that maps badge changes to cards
     */
    protected void registerBadgeCountProviderListener(
            final ContentPageFragment fragment,
            final AppManager badgeCountProvider,
            final CardActivityCountBadgeMapper cardMapper) {
        // Weak, so the removal task does not keep the AppManager or the mapper alive; the removal
        // is skipped once either is collected.
        final Reference<AppManager> badgeCountProviderRef =
                new WeakReference<>(badgeCountProvider);
        final Reference<CardActivityCountBadgeMapper> cardMapperRef =
                new WeakReference<>(cardMapper);

        Runnable removeListenerRunnable = new Runnable() {
            @Override
            public void run() {
                final AppManager badgeCountProvider = badgeCountProviderRef.get();
                final CardActivityCountBadgeMapper cardMapper = cardMapperRef.get();
                if (badgeCountProvider != null && cardMapper != null) {
                    badgeCountProvider.unregisterOnBadgeChangeListener(cardMapper);
                }
            }
        };

        // Keyed by the AppManager class plus the badge mapper class, so a later badge setup
        // removes the earlier mapper's listener.
        deregisterInternal(
                fragment,
                badgeCountProvider.getClass(),
                cardMapper.getClass(),
                removeListenerRunnable);
        badgeCountProvider.registerOnBadgeChangeListener(cardMapper);
    }

    /**
     * Observes data source and card mapper changes, forwards them to the fragment's adapter on the main
     * thread and clears carousel state that is no longer valid.
     */
    public static class CardUpdateListener
            implements DataSource.DataSourceListener<LauncherCard>, CardMapper.InfoChangeListener {
        /**
         * Weak because this listener is registered on providers and mappers that can outlive the
         * page.
         */
        final Reference<? extends CardListFragment> fragmentRef;

        public CardUpdateListener(final CardListFragment cardListFragment) {
            this.fragmentRef = new WeakReference<>(cardListFragment);
        }

        /**
         * Hands the command to Utils.runOnMain, which is how unsafeUpdateAdapter's main-thread
         * requirement is met.
         */
        private void updateAdapter(final Command command) {
            Utils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    unsafeUpdateAdapter(command);
                }
            });
        }

        /**
         * Warning: Should be called only on the main thread
         *
         * @param command the command to execute on the main thread
         */
        private void unsafeUpdateAdapter(final Command command) {
            // The fragment and adapter are read when the command runs, not when the event fired,
            // so events that land after the adapter was detached are dropped.
            CardListFragment cardListFragment = CardUpdateListener.this.fragmentRef.get();
            if (cardListFragment == null) {
                return;
            }

            CardListAdapter adapter = cardListFragment.cardAdapter;
            if (adapter != null) {
                command.execute(cardListFragment, adapter);
            }
        }

        @Override
        public void onInfoChange(final int index) {
            this.updateAdapter(new Command() {
                @Override
                public void execute(
                        final CardListFragment cardListFragment,
                        final RecyclerView.Adapter adapter) {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG,
                                String.format("download data changed for index: %d, itemCount: %d",
                                        index,
                                        adapter.getItemCount()));
                    }

                    adapter.notifyItemChanged(index);
                }
            });
        }

        @Override
        public void onReloaded(
                DataSource<LauncherCard> provider,
                List<LauncherCard> oldItems,
                List<LauncherCard> newItems) {
            this.updateAdapter(new Command() {
                @Override
                public void execute(
                        final CardListFragment cardListFragment,
                        final RecyclerView.Adapter adapter) {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG,
                                "onReloaded(): calling notifyDataSetChanged(), itemCount: " +
                                        adapter.getItemCount());
                    }

                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onAdded(DataSource<LauncherCard> provider, final LauncherCard card, final int index) {
            this.updateAdapter(new Command() {
                @Override
                public void execute(
                        final CardListFragment cardListFragment,
                        final RecyclerView.Adapter adapter) {
                    final CardListFragment fragment = CardUpdateListener.this.fragmentRef.get();
                    if (fragment == null) {
                        return;
                    }

                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG,
                                String.format(
                                        "onAdded(): calling notifyItemInserted(index: %d), itemCount: %d",
                                        index,
                                        adapter.getItemCount()));
                    }

                    // The insertion is announced before the visibility check, so the check below
                    // sees the position after the insert was reported.
                    adapter.notifyItemInserted(index);

                    // If a card has been inserted at the top of the card list, and the top card is now
                    // visible, reset the recycler view
                    if (index == 0
                            && RecyclerViewUtils.findFirstVisiblePosition(
                            fragment.getRecyclerView()) == 0) {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, "onAdded(): reset card list recycler view");
                        }

                        fragment.resetRecyclerView();
                    }
                }
            });
        }

        @Override
        public void onRemoved(DataSource<LauncherCard> provider, final LauncherCard card, final int index) {
            this.updateAdapter(new Command() {
                @Override
                public void execute(
                        final CardListFragment cardListFragment,
                        final RecyclerView.Adapter adapter) {
                    // Carousel state is dropped before the removal is announced, so a card reusing
                    // that id starts fresh.
                    CardListFragment fragment = CardUpdateListener.this.fragmentRef.get();
                    if (fragment == null) {
                        return;
                    }

                    // Drop the carousel state of the removed card.
                    CarouselStates.getInstance().remove(card.getUniqueId());

                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG,
                                String.format(
                                        "onRemoved(): calling notifyItemRemoved(index: %d), itemCount: %d",
                                        index,
                                        adapter.getItemCount()));
                    }

                    // Only the removed position is announced, so neighbouring cards keep their
                    // bound views.
                    adapter.notifyItemRemoved(index);
                }
            });
        }

        @Override
        public void onUpdated(
                DataSource<LauncherCard> provider,
                final LauncherCard oldCard,
                final LauncherCard newCard,
                final int oldIndex,
                final int newIndex) {
            this.updateAdapter(new Command() {
                @Override
                public void execute(
                        final CardListFragment cardListFragment,
                        final RecyclerView.Adapter adapter) {
                    // Assumes the referenced fragment is a ContentPageFragment, which holds for
                    // the listener this class creates in its field initializer.
                    ContentPageFragment fragment =
                            (ContentPageFragment) CardUpdateListener.this.fragmentRef.get();
                    if (fragment == null) {
                        return;
                    }

                    // The flag covers exactly one update for any card: it is read and cleared
                    // here. For example, after an item is removed from a carousel that still has
                    // items, the next update keeps the carousel state and clears the flag, and the
                    // update after that checks templates again.
                    if (!fragment.skipNextCarouselStateReset) {
                        checkAndClearCarouselState(oldCard, newCard);
                    }

                    fragment.skipNextCarouselStateReset = false;

                    // A move is announced only when the position changes; in both cases the card
                    // at newIndex is rebound below. For example, oldIndex 3 and newIndex 0 give
                    // notifyItemMoved(3, 0), a list reset if the first visible position is 0, then
                    // notifyItemChanged(0).
                    if (oldIndex != newIndex) {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, String.format("onUpdated(): calling notifyItemMoved(oldIndex: "
                                            + "%d, newIndex: %d), itemCount: %d",
                                    oldIndex,
                                    newIndex,
                                    adapter.getItemCount()));
                        }

                        adapter.notifyItemMoved(oldIndex, newIndex);

                        // If a card in or now in the top position has moved, and top card is now visible,
                        // reset the recycler view
                        if ((oldIndex == 0 || newIndex == 0)
                                && RecyclerViewUtils.findFirstVisiblePosition(
                                fragment.getRecyclerView()) == 0) {
                            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                                FireLog.d(TAG, "onUpdated(): reset card list recycler view");
                            }

                            fragment.resetRecyclerView();
                        }
                    }

                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, String.format("onUpdated(): calling notifyItemChanged(oldIndex: "
                                        + "%d, newIndex: %d), itemCount: %d",
                                oldIndex,
                                newIndex,
                                adapter.getItemCount()));
                    }

                    // Rebinds the card at its new position so content changes show even when it
                    // did not move.
                    adapter.notifyItemChanged(newIndex);
                }
            });
        }

        /**
         * Clear the carousel state stored for the given card if its old and new templates are not the same,
         * which means it is the same card but the content has changed and so the carousel state is no
         * longer valid.
         *
         * @param oldCard The old card record, before the update
         * @param newCard The new card, after the update
         */
        private static void checkAndClearCarouselState(final LauncherCard oldCard, final LauncherCard newCard) {
            // The old card's id is used, and a card with no stored state returns early.
            CarouselStates carouselStates = CarouselStates.getInstance();
            String cardId = oldCard.getUniqueId();

            if (!carouselStates.contains(cardId)) {
                return;
            }

            // Objects.equals treats two null first templates as equal, so the state is then kept.
            if (!Objects.equals(oldCard.getFirstTemplate(), newCard.getFirstTemplate())) {
                carouselStates.remove(cardId);
            }
        }

        /**
         * Gets the fragment and adapter already resolved and non-null from unsafeUpdateAdapter,
         * and always runs on the main thread.
         */
        private abstract class Command {
            public abstract void execute(
                    final CardListFragment cardListFragment,
                    final RecyclerView.Adapter adapter);
        }
    }
}
