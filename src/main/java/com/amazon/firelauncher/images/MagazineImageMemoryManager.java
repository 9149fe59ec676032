/*
 * Ranks the launcher's image sources for download according to what the user can see, then asks
 * the base manager to refresh the SICS cache. Primary configs are keyed by page target, and one
 * optional config stands apart for an open apps folder. Page changes, adapter data changes,
 * foregrounding and For You tab changes all lead back to onPageSelected, which re-ranks every
 * config at once. Folder display and hide adjust only the folder config, and menu taps preload
 * single pages. setMainView must supply a view holding the pager before the pager callbacks can
 * run, because onPageSelected throws while no pager is held.
 */
package com.amazon.firelauncher.images;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.HeaderMenuListener;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.PageAdapter;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.model.Folder;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.images.imagesource.AppsGridFolderMonitor;
import com.amazon.firelauncher.images.imagesource.ImageGroup;
import com.amazon.firelauncher.images.imagesource.ImageSource;
import com.amazon.firelauncher.images.util.ImageUtils;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.network.NetworkState;
import com.amazon.firelauncher.tabs.TabSpec;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firelauncher.view.EnhancedViewPager;
import com.amazon.firelauncher.view.SectionExpandStates;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages image downloads for the launcher's magazine pages.  Image sources are given priorities
 * based on how likely the user is to see them: the selected page, its neighbouring pages, other
 * pages, and the apps folder.  Downloads are suppressed while backgrounded on a WAN connection.
 */
public class MagazineImageMemoryManager extends ImageMemoryManager
        implements ViewPager.OnPageChangeListener, HeaderMenuListener, AppManager.Listener, AppsGrid.FolderListener, MagazineController.ForYouTabSelectedListener {
    private static final String TAG = FireLog.getTag(MagazineImageMemoryManager.class);
    private final NetworkState networkState;
    /**
     * Read once in the constructor; shouldSuppressImageDownload combines it with the foreground
     * flag and the live WAN connection state.
     */
    private final boolean isWanDevice;
    /**
     * Starts false, so a WAN device connected over WAN suppresses downloads until the first
     * onForegrounded call.
     */
    private boolean isForegrounded;

    /**
     * Replaced on every setMainView, so the previous adapter can have pagerAdapterObserver
     * unregistered before a new adapter is observed.
     */
    private WeakReference<PagerAdapter> pagerAdapter = new WeakReference<>(null);

    // Start a map of all the ImageSourceConfigs we can find, whether a fragment exists or not
    private final Map<String, ImageSourceConfig<?, ? extends ImageGroup>> primaryImageSourceConfigs = new HashMap<>(ContentChannels.values().length);

    /**
     * Null until setSubFolderImageSource runs.
     */
    private ImageSourceConfig<?, ? extends ImageGroup> appFolderImageSourceConfig;
    /**
     * Set by updateFolderView when a folder is shown and cleared by setMainView when no folder
     * grid is present; getVisibleView returns it for the folder config's target.
     */
    private VisibleView appFolderVisibleView;
    /**
     * Starts at the default tab; its tab content target id is passed to aggregate configs when
     * their child priorities are computed.
     */
    private TabSpec currentTab;
    private Reference<EnhancedViewPager> viewPagerRef = new WeakReference<>(null);
    private final LauncherApp launcherApp;
    /**
     * A change and an invalidation are treated alike: both re-rank every source for the pager's
     * current item.
     */
    private final DataSetObserver pagerAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataSetChange();
        }

        @Override
        public void onInvalidated() {
            onDataSetChange();
        }
    };
    private final AppsGridFolderMonitor folderMonitor;
    /**
     * Stores each wrapper as a tag on its RecyclerView, so repeated lookups for the same view
     * return the same VisibleRecyclerView.
     */
    private final VisibleViewCache<RecyclerView> visibleRecyclerViewCache = new VisibleViewCache<RecyclerView>() {
        @Override
        protected VisibleView makeVisibleView(final RecyclerView fragmentView, final String target, final ImageMemoryManagedIndexMapper indexMapper) {
            return new VisibleRecyclerView(fragmentView, target, expandStates, indexMapper);
        }
    };
    private final SectionExpandStates expandStates;

    public MagazineImageMemoryManager(
            Context context,
            LauncherSicsCache sicsCache,
            final Collection<List<? extends ImageSourceConfig<?, ? extends ImageGroup>>> imageSourceConfigs,
            AppManager.AppManagerProvider appManagerProvider,
            AppsGridFolderMonitor folderMonitor,
            SectionExpandStates expandStates) {
        super(context, sicsCache);
        this.expandStates = expandStates;

        launcherApp = ((LauncherApp) context.getApplicationContext());
        networkState = launcherApp.getNetworkState();
        isWanDevice = networkState.isWanDevice();
        currentTab = LauncherState.getTabSpecProvider().getDefaultTab();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "isWanDevice: " + isWanDevice);
        }

        // The first entry of each list becomes a primary config. For the APPS target only, a
        // second entry becomes the folder config. Null and empty lists are skipped.
        for(final List<? extends ImageSourceConfig<?,? extends ImageGroup>> imageSourceConfig : imageSourceConfigs) {
            if(imageSourceConfig != null && imageSourceConfig.size() > 0) {
                setPrimaryImageSource(imageSourceConfig.get(0));

                // There was an optional second ImageSourceConfig if we were given two items in imageSourceConfigs
                if(ContentChannels.APPS.getTargetId().equals(imageSourceConfig.get(0).target()) && imageSourceConfig.size() > 1) {
                    setSubFolderImageSource(imageSourceConfig.get(1));
                }
            }
        }

        // The listener is registered whenever the AppManager becomes ready, possibly after the
        // constructor returns; a provider error is rethrown unchecked.
        appManagerProvider.runWithAppManager(new AppManager.AppManagerProvider.ProviderCallback() {
            @Override public void onReady(final AppManager appManager) {
                appManager.addListener(MagazineImageMemoryManager.this.getClass().getSimpleName(), MagazineImageMemoryManager.this);
            }
            @Override public void onError(final Exception ex) {
                throw new RuntimeException(ex);
            }
        });

        this.folderMonitor = folderMonitor;
        // Paired with unregisterListener in tearDown.
        folderMonitor.registerListener(this);
    }

    /**
     * Replaces any config already held for the same target. The old one is removed from the base
     * manager first, so the two are never tracked together. The new one waits at priority -1 until
     * a page selection ranks it.
     */
    public <DataType, GroupType extends ImageGroup> void setPrimaryImageSource(final ImageSourceConfig<DataType,GroupType> imageSourceConfig) {
        final String target = imageSourceConfig.target();
        ImageSourceConfig isc = primaryImageSourceConfigs.remove(target);
        if(isc != null) {
            removeImageSource(isc, generateToken());
        }

        primaryImageSourceConfigs.put(target, imageSourceConfig);
        putImageSourceAtPriority(imageSourceConfig, -1);
    }

    /**
     * Returns null when no primary config is registered for the target.
     */
    public ImageSource<?,? extends ImageGroup> getPrimaryImageSource(String target) {
        ImageSourceConfig<?, ? extends ImageGroup> imageSourceConfig = primaryImageSourceConfigs.get(target);
        return imageSourceConfig != null ? imageSourceConfig.getImageSource() : null;
    }

    /**
     * Only aggregate configs have children; an unknown parent or a non-aggregate parent is logged
     * and yields null.
     */
    public ImageSource<?, ? extends ImageGroup> getChildImageSource(final String parentTarget, final String target) {
        final ImageSourceConfig<?, ? extends ImageGroup> isc = primaryImageSourceConfigs.get(parentTarget);
        if (isc == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Could not find ImageSourceConfig for target: %s", parentTarget));
            }
            return null;
        }
        if (isc instanceof AggregateImageSourceConfig) {
            final AggregateImageSourceConfig aggregateISC = (AggregateImageSourceConfig) isc;
            return aggregateISC.getChildImageSource(target).getImageSource();
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("ImageSourceConfig for target: %s is not an AggregateImageSourceConfig", parentTarget));
        }
        return null;
    }

    /**
     * Replaces the folder config the same way setPrimaryImageSource replaces a page config: the
     * old one is removed from the base manager before the new one is added at -1.
     */
    public <DataType, GroupType extends ImageGroup> void setSubFolderImageSource(final ImageSourceConfig<DataType, GroupType> group) {
        if(appFolderImageSourceConfig != null) {
            removeImageSource(appFolderImageSourceConfig, generateToken());
        }
        appFolderImageSourceConfig = group;
        putImageSourceAtPriority(group, -1);
    }

    /**
     * Detaches the observer and the page listener from the previous adapter and pager before
     * attaching to the new ones, so a repeated call does not leave duplicate callbacks.
     */
    @Override
    public void setMainView(View mainView) {
        super.setMainView(mainView);
        PagerAdapter oldAdapter = pagerAdapter.get();
        if(oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(pagerAdapterObserver);
        }

        EnhancedViewPager oldPager = viewPagerRef.get();
        if(oldPager != null) {
            oldPager.removeOnPageChangeListener(this);
        }

        if(mainView == null) {
            // A null main view drops both references; later pager-driven callbacks then return
            // early or find no visible view.
            viewPagerRef = new WeakReference<>(null);
            pagerAdapter = new WeakReference<>(null);
        } else {
            // Clear out any folder view that's no longer visible
            Folder folder = folderMonitor.getActiveFolder();
            View folderView = mainView.findViewById(R.id.folder_grid);
            if(folder != null && folderView != null) {
                // Reapplies the open-folder handling for a folder that is still on screen;
                // otherwise the stale folder view is dropped.
                onDisplayFolder(folder, folderView);
            } else {
                appFolderVisibleView = null;
            }

            final EnhancedViewPager viewPager = (EnhancedViewPager) mainView.findViewById(R.id.pager);
            viewPagerRef = new WeakReference<>(viewPager);
            if(viewPager != null) {
                viewPager.addOnPageChangeListener(this);
                final PagerAdapter adapter = viewPager.getAdapter();
                if(adapter != null) {
                    adapter.registerDataSetObserver(pagerAdapterObserver);
                }
                pagerAdapter = new WeakReference<>(adapter);
                // Ranks the sources for the page already showing, because no selection callback
                // fires for it.
                onPageSelected(viewPager.getCurrentItem());
            } else {
                RuntimeUtils.warnOrDie(TAG, "Main view has no ViewPager.", new IllegalStateException());
            }
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    /**
     * Example: with pages HOME, APPS, BOOKS, VIDEO and position 1 selected, APPS gets 0, HOME and
     * BOOKS get 1 as direct neighbours, VIDEO gets 2, and any config whose target is absent from
     * the adapter gets -1. The folder config then gets 0 on APPS with a folder open, 1 on APPS
     * without one, and 2 on any other page.
     */
    @Override
    public void onPageSelected(final int position) {
        EnhancedViewPager viewPager = viewPagerRef.get();
        if(viewPager == null) {
            throw new IllegalStateException("Got an unexpected callback from a ViewPager.");
        }
        PageAdapter pageAdapter = (PageAdapter) viewPager.getAdapter();
        // A position past the adapter's count is ignored and no priorities change.
        if(position >= pageAdapter.getCount()) {
            return;
        }

        final int token = generateToken();
        String selectedPageTarget = pageAdapter.getPageSpecAt(position).getName();
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            ImageUtils.dLog(TAG, "onPageSelected: index: " + position + " Page " + selectedPageTarget, token);
        }

        // Take a quick sweep of our knownPages and make sure they still are valid (i.e. exist in the adapter!!)
        // For each valid page, put the (page, ISPs) at a priority relative to the selected page
        for (String knownPageName : primaryImageSourceConfigs.keySet()) {
            int knownPageIndex = pageAdapter.indexOfPage(knownPageName);
            if (knownPageIndex == -1) {
                putImageSourceAtPriority(primaryImageSourceConfigs.get(knownPageName), -1);
            } else if (knownPageName.equals(selectedPageTarget)) {
                putImageSourceAtPriority(primaryImageSourceConfigs.get(knownPageName), 0);
            } else {
                // Neighbours are pages whose adapter index differs from the selected position by
                // exactly one.
                if (Math.abs(pageAdapter.indexOfPage(knownPageName) - position) == 1) {
                    putImageSourceAtPriority(primaryImageSourceConfigs.get(knownPageName), 1);
                } else {
                    putImageSourceAtPriority(primaryImageSourceConfigs.get(knownPageName), 2);
                }
            }
        }

        int appFolderImageSourceConfigPriority;
        // If we're on the APPS page, as best we can tell a user will want to see a subfolder
        if(ContentChannels.APPS.getTargetId().equals(selectedPageTarget)) {
            appFolderImageSourceConfigPriority = folderMonitor.getActiveFolder() == null? 1 : 0;
        } else {
            appFolderImageSourceConfigPriority = 2;
        }

        putImageSourceAtPriority(appFolderImageSourceConfig, appFolderImageSourceConfigPriority);

        // The same token is used in this method's log lines and the cache update, so the whole
        // pass can be traced together.
        updateSicsCache("updateSicsCache-onPageSelected", token);
    }

    public void onPageScrollStateChanged(final int state) {
    }

    void onDataSetChange() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "notifyDataSetChanged");
        }

        EnhancedViewPager viewPager = viewPagerRef.get();
        if (viewPager != null) {
            onPageSelected(viewPager.getCurrentItem());
        }
    }

    @Override
    protected VisibleView getVisibleView(final String target) {
        EnhancedViewPager viewPager = viewPagerRef.get();
        if (viewPager == null) {
            return null;
        }

        if (appFolderImageSourceConfig != null && appFolderImageSourceConfig.target().equals(target)) {
            return appFolderVisibleView;
        }

        PageAdapter pageAdapter = (PageAdapter) viewPager.getAdapter();
        Fragment newFrag = null;
        int index = pageAdapter.indexOfPage(target);
        if (index >= 0) {
            newFrag = pageAdapter.getCachedFragment(index);
        } else if (Utils.isTabTarget(target)) {
            index = pageAdapter.indexOfPage("FOR_YOU_DALI");
            newFrag = pageAdapter.getCachedFragment(index);
        }
        // Only ImageMemoryManagedRecyclerViewHost fragments can supply a view. Any other non-null
        // fragment type triggers warnOrDie, and a missing fragment simply yields null.
        if(!(newFrag instanceof ImageMemoryManagedRecyclerViewHost)) {
            if (newFrag != null) {
                RuntimeUtils.warnOrDie(TAG, "Unknown fragmentType: " + newFrag.getClass().getSimpleName());
            }
            return null;
        } else {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "New page is a " + newFrag.getClass().getSimpleName());
            }
            ImageMemoryManagedRecyclerViewHost recyclerFrag = (ImageMemoryManagedRecyclerViewHost) newFrag;
            ImageMemoryManagedIndexMapper indexMapper = recyclerFrag.getIndexMapper();
            return visibleRecyclerViewCache.getVisibleView(recyclerFrag.getImageMemoryManagedRecyclerView(target), target, indexMapper);
        }
    }

    /**
     * {@link ImageMemoryManager#putImageSourceAtPriority(ImageSourceConfig, int)}
     * <p>
     * Then if the imageSourceConfig is an AggregateImageSourceConfig, we generate a Map from the
     * current AggregateImageSourceConfig to generateChildImageSourceConfigMap, and perform putImageSourceAtPriority
     * on each entry in the map.
     */
    @Override
    protected <DataType, GroupType extends ImageGroup> void putImageSourceAtPriority(
            final ImageSourceConfig<DataType, GroupType> imageSourceConfig, final int priority) {
        super.putImageSourceAtPriority(imageSourceConfig, priority);
        if (!(imageSourceConfig instanceof AggregateImageSourceConfig)) {
            return;
        }
        AggregateImageSourceConfig aggregateISC = (AggregateImageSourceConfig) imageSourceConfig;
        Map<ImageSourceConfig, Integer> iscMap = aggregateISC.generateChildImageSourceConfigMap(
                currentTab.getTargetInfo().getTabContentTargetId(), priority);
        for (Map.Entry<ImageSourceConfig, Integer> entry : iscMap.entrySet()) {
            putImageSourceAtPriority(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Raises the folder config to 0, rebuilds the folder's visible view and updates the cache. The
     * token is created up front, so a run deferred until layout still logs under the same id.
     */
    public void onDisplayFolder(final Folder folder, final View contentView) {
        final int token = generateToken();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            ImageUtils.iLog(TAG, "onDisplayFolder", token);
        }

        final Runnable handleDisplayedFolder = new Runnable() {
            @Override public void run() {
                // A folder was just displayed, set the app folder priority accordingly.
                putImageSourceAtPriority(appFolderImageSourceConfig, 0);
                updateFolderView(contentView);
                updateSicsCache("updateSicsCache-onDisplayFolder", token);
            }
        };
        if (contentView.isLaidOut()) {
            // If the folder's view is already laid out then we can update the SICS cache immediately.
            handleDisplayedFolder.run();
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                ImageUtils.iLog(TAG, "Folder view not yet laid out, listening for layout", token);
            }
            // Otherwise wait until the folder's view has been laid out before updating.
            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                        final int oLeft, final int oTop, final int oRight, final int oBottom) {
                    // Removes itself before running, so the update happens once, on the first
                    // layout only.
                    contentView.removeOnLayoutChangeListener(this);
                    handleDisplayedFolder.run();
                }
            });
        }
    }

    /**
     * Demotes the folder config to 1 if the APPS page source currently holds priority 0, meaning
     * APPS is the selected page, otherwise to 2. These match the values onPageSelected gives with
     * no folder open.
     */
    public void onHideFolder(final Folder folder, final View contentView) {
        // Decide if our page behind the folder should have higher priority
        ImageSourceConfig<?, ? extends ImageGroup> appImageSourceConfig = primaryImageSourceConfigs.get(ContentChannels.APPS.getTargetId());
        final int appsImageSourcePriority =
                appImageSourceConfig != null && isImageSourceInPriority(appImageSourceConfig.getImageSource(), 0) ? 1 : 2;

        final int token = generateToken();
        putImageSourceAtPriority(appFolderImageSourceConfig, appsImageSourcePriority);
        updateSicsCache("updateSicsCache-onHideFolder", token);
    }

    /**
     * Marks the launcher as foregrounded and, on the first call after being backgrounded,
     * re-prioritizes the image sources for the currently selected page.
     */
    public void onForegrounded() {
        // Repeated calls while already foregrounded do nothing, so re-ranking happens once per
        // return from the background.
        if (isForegrounded) {
            return;
        }
        isForegrounded = true;

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "onForegrounded");
        }

        EnhancedViewPager viewPager = viewPagerRef.get();
        if(viewPager != null) {
            onPageSelected(viewPager.getCurrentItem());
        }
    }

    /**
     * Only clears the flag; priorities are left as they were, but shouldSuppressImageDownload can
     * now return true.
     */
    public void onBackgrounded() {
        isForegrounded = false;
    }

    @Override
    public void onMenuTapDown(String pageName) {
        final int token = generateToken();
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            ImageUtils.dLog(TAG, "onMenuTapDown: " + pageName, token);
        }

        ImageSourceConfig<?, ? extends ImageGroup> imageSourceConfig = primaryImageSourceConfigs.get(pageName);
        if(imageSourceConfig == null) {
            ImageUtils.wDLog(TAG, "No associated image source for page " + pageName, token);
            return;
        }

        preload(imageSourceConfig, token);
    }

    @Override
    public void onMenuTapCancelled(final String pageName) {
        final int token = generateToken();
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            ImageUtils.dLog(TAG, "onMenuTapCancelled: " + pageName, token);
        }

        ImageSourceConfig<?, ? extends ImageGroup> imageSourceConfig = primaryImageSourceConfigs.get(pageName);
        if(imageSourceConfig == null) {
            ImageUtils.wDLog(TAG, "No associated image source for page " + pageName, token);
            return;
        }

        cancelPreload(imageSourceConfig, token);
    }

    /**
     * True only for a WAN device that is backgrounded and connected over WAN; for example, a
     * foregrounded WAN device returns false.
     */
    protected boolean shouldSuppressImageDownload() {
        return isWanDevice && !isForegrounded && networkState.isConnectedToWan();
    }

    /**
     * Calls setUp on each primary config and, when present, the folder config.
     */
    public void setUp() {
        for(ImageSourceConfig<?, ? extends ImageGroup> config : primaryImageSourceConfigs.values()) {
            config.setUp();
        }
        if (appFolderImageSourceConfig != null) {
            appFolderImageSourceConfig.setUp();
        }
    }

    /**
     * getMainView must be non-null here. Configs are cleared and the folder listener removed
     * before the base teardown runs.
     */
    public void tearDown() {
        EnhancedViewPager pager = (EnhancedViewPager) getMainView().findViewById(R.id.pager);
        if (pager != null) {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null) {
                adapter.unregisterDataSetObserver(pagerAdapterObserver);
            }
        }
        for (ImageSourceConfig<?, ? extends ImageGroup> config : primaryImageSourceConfigs.values()) {
            config.clear();
        }
        if (appFolderImageSourceConfig != null) {
            appFolderImageSourceConfig.clear();
        }
        folderMonitor.unregisterListener(this);
        super.tearDown();
    }

    /**
     * Reuses a VisibleView already tagged on the content view. Otherwise it wraps the folder grid
     * and tags the content view with the wrapper; if the grid is not a RecyclerView, the folder
     * view becomes null.
     */
    private void updateFolderView(View contentView) {
        Object tag = contentView.getTag(R.id.visible_view);
        if (tag instanceof VisibleView) {
            appFolderVisibleView = (VisibleView) tag;
            return;
        }

        View view = contentView.findViewById(R.id.folder_grid);
        if (!(view instanceof RecyclerView)) {
            appFolderVisibleView = null;
        } else {
            appFolderVisibleView = new VisibleRecyclerView((RecyclerView)view);
            contentView.setTag(R.id.visible_view, appFolderVisibleView);
        }
    }

    @Override
    public void onForYouTabSelected(final TabSpec selectedTab) {
        if(FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "onTabSelected - position: " + (selectedTab != null ? selectedTab.getPosition() : null));
        }

        // Set the current tab
        currentTab = selectedTab;

        final EnhancedViewPager viewPager = viewPagerRef.get();
        if(viewPager == null) {
            if(FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Got tab selection with no ViewPager.");
            }
            return;
        }

        onPageSelected(viewPager.getCurrentItem());
    }

    public void onCacheUpdated() {
    }

    /**
     * The first lookup for a view builds a VisibleView with makeVisibleView and stores it in the
     * view's tag. Later lookups return that tagged instance even if target or indexMapper differ.
     * A null view yields null.
     */
    private static abstract class VisibleViewCache<ViewType extends View> {
        public VisibleView getVisibleView(ViewType view, final String target, final ImageMemoryManagedIndexMapper indexMapper) {
            if (view == null) {
                return null;
            }

            Object tag = view.getTag(R.id.visible_view);
            if (tag instanceof VisibleView) {
                return (VisibleView) tag;
            }
            VisibleView visibleView = makeVisibleView(view, target, indexMapper);
            view.setTag(R.id.visible_view, visibleView);
            return visibleView;
        }

        protected abstract VisibleView makeVisibleView(final ViewType fragmentView, final String target, final ImageMemoryManagedIndexMapper indexMapper);
    }
}
