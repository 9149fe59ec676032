package com.amazon.firelauncher.metrics.viewability;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.Wrapper;
import com.amazon.firecard.view.CoverHolderFrame;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.SmallCoverStateContainerDrawableAcceptor;
import com.amazon.firecard.view.images.ViewDrawableAcceptor;
import com.amazon.firecard.view.widget.ScrollingTemplateView;
import com.amazon.firecard.view.widget.ScrollingTemplateViewCallbacks;
import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.consumercontext.AdsContextProviderHolder;
import com.amazon.firelauncher.images.ObservableImageLoader;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.ui.DaliPageMonitor;
import com.amazon.firelauncher.utils.LazyLoad;
import com.amazon.firelauncher.view.EnhancedViewPager;
import com.amazon.firemetrics.AdMetric;
import com.amazon.firemetrics.DebuggableMetrics;
import com.amazon.firemetrics.FireMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * This class observes many UI signals, and is responsible for taking snapshots of the
 * visible page in response. A snapshot is forwarded (via callback) when it's ready to
 * be logged.
 *
 * Snapshots are taken when:
 *   - user scrolls the shelf
 *   - user scrolls the carousels
 *   - user switches tabs
 *   - the visible page is laid out or an image on it loads
 */
public class SnapshotGenerator implements Launcher.LauncherLifecycleListener {
    private static final String TAG = FireLog.getTag(SnapshotGenerator.class);

    /**
     * Resolved with get() each time a snapshot is delivered, not once at construction.
     */
    private final LazyLoad<SnapshotObserver> observer;
    private final AdsContextProviderHolder adsContextProviderHolder;
    private final DaliPageMonitor pageMonitor;
    private final MetricReporter metricReporter;

    // Keeps track of which reporting slots are waiting on which images.
    // This is a WeakHashMap to ensure we don't leak images via the ImageHandle key.
    private final Map<ObservableImageLoader.ImageHandle, Set<PendingImageSlot>> pendingImages =
            new WeakHashMap<>();

    // Slots for which we've already reported an impression-operation-missed event.
    // We use this to report only one IOM per slot, rather than one per internal
    // image load.
    private final Set<PendingImageSlot> reportedFailures =
            Collections.newSetFromMap(new HashMap<>());

    // Map from pageName => RecyclerView registered for that page.
    private final Map<String, RecyclerView> recyclerViews = new ArrayMap<>();

    // Map from pageName => OnLayoutChangeListener registered for that page
    // We use this to unregister layout observers from RecyclerViews
    private final Map<String, View.OnLayoutChangeListener> layoutObservers = new ArrayMap<>();

    // Map from pageName => OnChildAttachStateChangeListener registered for that page
    // We use this to unregister carousel observers from RecyclerViews
    private final Map<String, RecyclerView.OnChildAttachStateChangeListener> carouselObservers = new ArrayMap<>();

    private final RecyclerView.OnScrollListener verticalScrollObserver = new VerticalScrollObserver();

    private final ViewPager.OnPageChangeListener horizontalScrollObserver = new HorizontalScrollObserver();

    private final MagazineController.ForegroundStateChangeListener focusObserver = new FocusObserver();

    // Map from pageName => ImageObserver registered for that page
    // We use this to unregister image observers from ImageLoaders
    private final Map<String, ImageObserver> imageLoadObservers = new ArrayMap<>();

    // Keeps track of whether we're currently in the foreground.
    // When we come back from the background, we can assume that something has changed on screen.
    // We use that assumption to quickly snapshot all visible rows for reporting.
    private boolean isVisible = false;

    // Whether snapshot is enabled
    private boolean lastSnapshotEnabledState = true;

    // Used to calculate position of items relative to visible area.
    private final int headerHeight;

    SnapshotGenerator(final Context context,
                      final LazyLoad<SnapshotObserver> observer,
                      final AdsContextProviderHolder adsContextProviderHolder,
                      final DaliPageMonitor pageMonitor,
                      final MetricReporter metricReporter) {
        this.observer = observer;
        this.adsContextProviderHolder = adsContextProviderHolder;
        this.pageMonitor = pageMonitor;
        // Wrapped so that a static override set through MetricReporterHelper.setOverride replaces
        // the injected reporter for every metric recorded here.
        this.metricReporter = new MetricReporterHelper(metricReporter);
        this.headerHeight = context.getResources().getDimensionPixelSize(R.dimen.magazine_header_height);
    }

    public static SnapshotGenerator create(Context context,
                                           LazyLoad<SnapshotObserver> observer,
                                           AdsContextProviderHolder adsContextProviderHolder,
                                           DaliPageMonitor pageMonitor,
                                           MetricReporter metricReporter) {
        SnapshotGenerator snapshotGenerator = new SnapshotGenerator(context, observer, adsContextProviderHolder, pageMonitor, metricReporter);
        // Listener registration happens after construction, so the page monitor never receives
        // observers belonging to a half-built instance.
        snapshotGenerator.init();
        return snapshotGenerator;
    }

    private void init() {
        pageMonitor.registerPageChangeListener(horizontalScrollObserver);
        pageMonitor.registerForegroundStateChangeListener(focusObserver);
    }

    public DaliPageMonitor getPageMonitor() {
        return pageMonitor;
    }

    /**
     * Registers shelf page to all event listeners
     *
     * @param pageName - pageName
     * @param recyclerView - recycler view
     * @param imageLoader - image loader
     */
    public void registerPage(final String pageName,
                             final RecyclerView recyclerView,
                             final ImageLoader imageLoader) {
        // Registers the page with no loading screen.
        registerPage(pageName, recyclerView, imageLoader, null, true);
    }

    /**
     * Registers shelf page to all event listeners.
     *
     * @param pageName - pageName
     * @param recyclerView - recycler view
     * @param imageLoader - image loader that implements ObservableImageLoader
     * @param loadingScreen - shelf loading screen
     * @param isReady - whether the page is ready
     */
    public void registerPage(final String pageName,
                             final RecyclerView recyclerView,
                             final ImageLoader imageLoader,
                             final View loadingScreen,
                             final boolean isReady) {
        // Both null checks return before any listener is attached, so a rejected page leaves no
        // partial registration behind.
        if (recyclerView == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Cannot register page " + pageName + ", recycler view is null. ");
            }
            return;
        }

        if (imageLoader == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Cannot register page " + pageName + ", image loader is null. ");
            }
            return;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Register page: " + pageName);
        }

        // Register the snapshot listener to the ongoing RecyclerView
        recyclerView.addOnScrollListener(verticalScrollObserver);
        registerLayoutObserver(pageName, recyclerView);
        registerCarouselObserver(pageName, recyclerView);
        // Once stored here, the page becomes a candidate for getVisiblePage() and can be
        // snapshotted.
        recyclerViews.put(pageName, recyclerView);

        registerImageLoadObserver(pageName, imageLoader);

        if (loadingScreen != null) {
            addLoadingScreen(pageName, loadingScreen);
        }
    }

    /**
     * De-registers shelf page from all event listeners
     *
     * @param pageName shelf page name
     * @param imageLoader image loader that implements ObservableImageLoader
     */
    public void removePage(final String pageName, final ImageLoader imageLoader) {
        // The recycler view entry is taken out of the map before the image loader is checked.
        RecyclerView recyclerView = recyclerViews.remove(pageName);
        if (recyclerView == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Cannot remove page " + pageName + ", recycler view is null. ");
            }
            return;
        }

        if (imageLoader == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Cannot remove page " + pageName + ", image loader is null. ");
            }
            return;
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Remove page: " + pageName);
        }

        recyclerView.removeOnScrollListener(verticalScrollObserver);
        deregisterLayoutObserver(pageName, recyclerView);
        deregisterCarouselObserver(pageName, recyclerView);
        deregisterImageLoadObserver(pageName, imageLoader);
        removeLoadingScreen(pageName);
    }

    /**
     * Triggers the snapshot generation.
     * This is used by shelf consumer to notify the shelf loading state has changed.
     */
    public void takeSnapshotOnLoadingVisibilityChange() {
        takeSnapshot();
    }

    /**
     * Returns false for pages registered without a loading screen, including a null page name,
     * which HashMap accepts as a key.
     */
    private boolean isLoadingScreenVisible(String pageName) {
        View loadingScreen = loadingScreens.get(pageName);
        return loadingScreen != null && loadingScreen.getVisibility() == View.VISIBLE;
    }

    private void addLoadingScreen(String pageName, View view) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("Adding loading screen view for page %s", pageName));
        }
        loadingScreens.put(pageName, view);
    }

    private void removeLoadingScreen(String pageName) {
        if (loadingScreens.containsKey(pageName)) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Removing loading screen view for page %s", pageName));
            }
            loadingScreens.remove(pageName);
        }
    }

    // Map from pageName => loadingScreen view for that page
    // We use this to generate and push a snapshot that says "no impressions" when the loading screen
    // is visible.
    private final Map<String, View> loadingScreens = new HashMap<>();

    /**
     * Registers a {@link View.OnLayoutChangeListener} that will take a snapshot whenever the
     * visible page indicated by the page name is layed out.
     *
     * Note that this takes a snapshot whenever a recycle view is laid out. This
     * can be noisy because layout change happens very frequently.
     *
     * @param pageName recycle view page name
     * @param recyclerView recycle view to register onLayout observer.
     */
    private void registerLayoutObserver(final String pageName, RecyclerView recyclerView) {
        LayoutObserver observer = new LayoutObserver(pageName);
        recyclerView.addOnLayoutChangeListener(observer);

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("Invoking registerLayoutObserver %s, for page %s, %s", observer, pageName, recyclerView));
        }

        layoutObservers.put(pageName, observer);
    }

    /**
     * Registers a new {@link CarouselAttachedListener} that attaches a scroll listener to each
     * carousel of the recycle view, responding to carousel scrolls by forwarding them to
     * {@link #takeSnapshot()}
     *
     * Note that a snapshot is taken whenever a carousel is scrolled. This can be noisy,
     * as carousel scrolls can last for a few seconds.
     *
     * @param pageName recycle view page name
     * @param recyclerView recycle view to register onScrolled observer.
     */
    private void registerCarouselObserver(final String pageName, RecyclerView recyclerView) {
        RecyclerView.OnChildAttachStateChangeListener observer = new CarouselAttachedListener(recyclerView);
        recyclerView.addOnChildAttachStateChangeListener(observer);

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("Invoking registerCarouselObserver %s, for page %s, %s", observer, pageName, recyclerView));
        }

        carouselObservers.put(pageName, observer);
    }

    // Registers a new ImageObserver that will respond to image loads by calling ImageObserver's
    // callbacks, which will call SnapshotGenerator's callbacks
    // -Only registers ImageLoads that are ObservableImageLoads
    private void registerImageLoadObserver(String pageName, ImageLoader imageLoader) {
        // Only ObservableImageLoader instances get an ImageObserver, and only they feed image-load
        // snapshots and failure reports.
        if (imageLoader instanceof ObservableImageLoader) {
            ObservableImageLoader observableLoader = (ObservableImageLoader)imageLoader;
            final ImageObserver observer = new ImageObserver(pageName, observableLoader);
            imageLoadObservers.put(pageName, observer);
            observableLoader.addObserver(observer);
        }
    }

    private void deregisterLayoutObserver(String pageName, RecyclerView recyclerView) {
        View.OnLayoutChangeListener observer = layoutObservers.get(pageName);
        if (observer != null) {
            // The map entry is dropped only if removal succeeds. After an exception the listener
            // stays recorded for this page.
            try {
                recyclerView.removeOnLayoutChangeListener(observer);
                layoutObservers.remove(pageName);
            } catch (Exception e) {
                RuntimeUtils.wtfOrDie(TAG, String.format("Exception while trying to deregisterLayoutObserver : %s, for page %s, %s", observer, pageName, recyclerView), e);
            }
        }
    }

    private void deregisterCarouselObserver(String pageName, RecyclerView recyclerView) {
        RecyclerView.OnChildAttachStateChangeListener observer = carouselObservers.get(pageName);
        if (observer != null) {
            try {
                recyclerView.removeOnChildAttachStateChangeListener(observer);

                carouselObservers.remove(pageName);
            } catch (Exception e) {
                RuntimeUtils.wtfOrDie(TAG, String.format("Exception while trying to deregisterCarouselObserver : %s, for page %s, %s", observer, pageName, recyclerView), e);
            }
        }
    }

    private void deregisterImageLoadObserver(final String pageName, ImageLoader imageLoader) {
        if (imageLoader instanceof ObservableImageLoader) {
            final ImageObserver observer = imageLoadObservers.get(pageName);
            ((ObservableImageLoader)imageLoader).removeObserver(observer);
            imageLoadObservers.remove(pageName);
        }
    }

    /**
     * Returns visible recycle view.
     *
     * Page of interest is the only active page on screen.
     * It's decided by the current visible tab when Magazine UI in present.
     * @return recyclerView
     */
    private RecyclerView getVisiblePage() {
        // Returns null when the page monitor's visible page was never registered or has been
        // removed. Callers treat null as "nothing to snapshot".
        return recyclerViews.get(pageMonitor.getVisiblePageName());
    }

    /**
     * Handles the scroll event from recycle view. Take snapshot while it makes sense.
     */
    private final class VerticalScrollObserver extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            // Check if vertical scrolled distance is valid.
            if (recyclerView == getVisiblePage() && dy != 0) {
                takeSnapshot();
            }
        }
    }

    private final class HorizontalScrollObserver extends EnhancedViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(final int state) {
            // Take a snapshot once the screen has scrolled to rest.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                takeSnapshot();
            }
        }
    }

    private final class FocusObserver implements MagazineController.ForegroundStateChangeListener {
        @Override
        public void onForegrounded(final int pageIndex) {
            // Returning to the foreground may not produce a scroll event, so snapshot directly.
            takeSnapshot();
        }

        @Override
        public void onBackgrounded() {
        }
    }

    /**
     * Listens to changes in the children attached to the RecyclerView. This is used to tell if the carousels have
     * been included in the hierarchy. If so, we register a scroll listener on each of the {@link ScrollingTemplateView}
     * that are the children of the RecyclerView (such views are called carousels).
     */
    private final class CarouselAttachedListener implements RecyclerView.OnChildAttachStateChangeListener {
        private final RecyclerView recyclerView;

        CarouselAttachedListener(final RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /**
         * One listener instance is shared by every carousel of this recycler view, so the remove
         * on detach matches the add on attach.
         */
        private final ScrollingTemplateView.ScrollListener scrollListener = new ScrollingTemplateView.ScrollListener() {
            @Override
            public void onScrolled(final int distance) {
                // Only snapshot for carousels of the visible page that actually moved.
                if (recyclerView == getVisiblePage() && distance != 0) {
                    takeSnapshot();
                }
            }
        };

        @Override
        public void onChildViewAttachedToWindow(final View child) {
            // Adding on attach and removing on detach keeps recycled carousel views from piling up
            // listeners as rows scroll in and out.
            if (child instanceof ScrollingTemplateViewCallbacks) {
                ScrollingTemplateViewCallbacks callback = (ScrollingTemplateViewCallbacks) child;
                callback.addScrollListener(scrollListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(final View child) {
            if (child instanceof ScrollingTemplateViewCallbacks) {
                ((ScrollingTemplateViewCallbacks) child).removeScrollListener(scrollListener);
            }
        }
    }

    private final class LayoutObserver implements View.OnLayoutChangeListener {
        private final String pageName;

        LayoutObserver(final String pageName) {
            this.pageName = pageName;
        }

        @Override
        public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "onLayoutChange: " + pageName);
            }

            // Layouts of pages that are registered but not visible are ignored.
            if (v == getVisiblePage()) {
                takeSnapshot();
            }
        }
    }

    private void takeBlankSnapshot() {
        // A blank snapshot also needs a registered recycler view for the visible page. Otherwise
        // nothing is sent, even while a loading screen shows.
        if (getVisiblePage() == null) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Cannot determine visible page, skipping blank snapshot");
            }
            return;
        }

        final String pageName = pageMonitor.getVisiblePageName();
        observer.get().onSnapshot(PageSnapshot.createBlank(pageName));
    }

    /**
     * Takes a snapshot of the visible page and forwards it to the observer.
     */
    private void takeSnapshot() {
        final String pageName = pageMonitor.getVisiblePageName();

        // check if the loading screen is visible first, if so, take a blank snapshot to push the views
        // impression ratio closer to zero, then return
        if (isLoadingScreenVisible(pageName)) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Loading screen is visible for page %s - taking blank snapshot", pageName));
            }
            takeBlankSnapshot();
            return;
        }

        // Check if we see a recycler view
        RecyclerView visiblePage = getVisiblePage();

        if (visiblePage == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "No RecyclerView for page " + pageName);
            }
            return;
        }
        else if (!visiblePage.isLaidOut() && !(visiblePage.getWidth() > 0 && visiblePage.getHeight() > 0)) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Page %s not laid out yet, skipping snapshot", pageName));
            }
            return;
        } else if (visiblePage.getLayoutManager() == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "No LayoutManager for page " + pageName);
            }
            return;
        }

        // check if snapshot is enabled
        boolean isSnapshotEnable = adsContextProviderHolder.getAdsContextProvider().isSnapshotEnabled();

        // check if the snapshot enabled state has changed
        boolean justDisableSnapshot = false;
        // Set on any change in either direction. It matters only for enabled to disabled, because
        // on re-enabling the code falls through to a normal snapshot.
        if (lastSnapshotEnabledState != isSnapshotEnable) {
            lastSnapshotEnabledState = isSnapshotEnable;
            justDisableSnapshot = true;
        }

        // check if we will proceed with snapshot
        if (!lastSnapshotEnabledState) {
            // when snapshot gets disabled, takes a blank snapshot
            if (justDisableSnapshot) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Snapshot generation becomes disabled, take a blank snapshot");
                }
                takeBlankSnapshot();
            }
            // all the following snapshot will be disabled
            return;
        }

        // The last argument is true only while isVisible is false, that is, before the first
        // resume or after a non-stopping pause. onActivityResumed sets isVisible before calling
        // here, so the resume snapshot passes false.
        final PageSnapshot pageSnapshot = PageSnapshot.of(visiblePage, pageName, headerHeight, !isVisible);
        final int childCount = visiblePage.getChildCount();
        // Looked up once for the whole snapshot. Every slot on the page is resolved through the
        // same page-level observer.
        final ImageObserver imageObserver = imageLoadObservers.get(pageName);
        // Loop the root children RecyclerView. These children should be visible rows. The children contain
        // snapshots that will tell if the reporting items are within its bounds.
        for (int i = 0; i < childCount; i++) {
            View child = visiblePage.getChildAt(i);

            if (child == null) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Null child at " + i);
                }
                continue;
            }

            RecyclerView.ViewHolder viewHolder = visiblePage.getChildViewHolder(child);

            if (viewHolder == null) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "No ViewHolder at " + i);
                }
                continue;
            }

            // Get the row binder for snapshot.
            ReportableRowBinder rowBinder = Wrapper.Unwrapper.unwrap(ReportableRowBinder.class, viewHolder);
            // Rows whose view holder does not wrap a ReportableRowBinder carry no reportable items
            // and are skipped.
            if (rowBinder == null) {
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "No row binder at position " + viewHolder.getAdapterPosition());
                }
                continue;
            }

            final RowSnapshot rowSnapshot = rowBinder.getSnapshot();

            if (rowSnapshot == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Null snapshot for row " + viewHolder.getAdapterPosition());
                }
                continue;
            }
            if (rowSnapshot.getSlots().isEmpty()) {
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, "Snapshot empty at position " + viewHolder.getAdapterPosition());
                }
                continue;
            }

            if (imageObserver == null) {
                continue;
            }

            // Process the slots so we know which ones are already rendered, and which ones are pending.
            for (RowSnapshot.ImageSlot slot : rowSnapshot.getSlots()) {
                final String slotName = slot.getReportingInfo().getSlotName();
                final ObservableImageLoader.ImageHandle imageHandle = imageObserver.getImageHandle(slot);

                if (imageHandle == null) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "No image found for slot " + slotName);
                    }
                    // A slot with no image handle counts as a missed opportunity right away. It is
                    // reported at most once per page and slot name.
                    reportImageLoadFailure(new PendingImageSlot(pageName, slotName), "null_image");
                    continue;
                }

                if (imageHandle.isLoaded()) {
                    // If we already have the image loaded in our cache, we can resolve
                    // and add it to the snapshot as rendered.
                    if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                        FireLog.v(TAG, "Image already loaded, adding slot " + slotName);
                    }
                    // Only slots whose image is already loaded enter this snapshot. Pending ones
                    // show up in a later snapshot, triggered from onImageLoaded.
                    pageSnapshot.addSlot(slot, viewHolder.getAdapterPosition());
                } else {
                    // Track the slot as pending. A snapshot is taken once the image loads, and a
                    // failure is reported for the pending slot if the image fails to load.
                    final PendingImageSlot pendingSlot = new PendingImageSlot(pageName, slotName);
                    // A handle that already failed gets reported directly, because its failure
                    // callback may already have fired and will not report this slot.
                    if (!imageHandle.isFailed()) {
                        Set<PendingImageSlot> pendingForHandle = pendingImages.get(imageHandle);

                        if (pendingForHandle == null) {
                            // The set has a capacity of 1 because it's likely that we will only have
                            // one UI element observing a given image handle. We will save some memory
                            // by not allocating a buffer that can handle lots of elements.
                            pendingForHandle = new HashSet<>(1);
                            pendingImages.put(imageHandle, pendingForHandle);
                        }

                        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                            FireLog.v(TAG, "Image not loaded, adding pending slot " + slotName);
                        }
                        // PendingImageSlot equality is by page and slot name, so repeated
                        // snapshots of the same slot do not grow this set.
                        pendingForHandle.add(pendingSlot);
                    } else {
                        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                            FireLog.v(TAG, "Image failed to load, reporting failure for slot " + slotName);
                        }
                        reportImageLoadFailure(pendingSlot, "image_load_fail");
                    }
                }
            }
        }

        // Sent even when no slot was added, for example when every row was skipped or every image
        // is still pending.
        observer.get().onSnapshot(pageSnapshot);
    }

    private final class ImageObserver implements ObservableImageLoader.ImageLoadObserver {
        private final ObservableImageLoader imageLoader;
        private final String name; // Name must match page name in page monitor

        ImageObserver(final String name, final ObservableImageLoader imageLoader) {
            this.name = name;
            this.imageLoader = imageLoader;
        }

        @Override
        public void onImageLoaded(final ObservableImageLoader.ImageHandle handle) {
            // Loads for pages that are not visible are ignored. The name must match the page
            // monitor's page name exactly, or no snapshot is ever taken from here.
            if (name.equals(pageMonitor.getVisiblePageName())) {
                takeSnapshot();
            }
        }

        /**
         * If an image fails to load for an impression opportunity, we will log an impression-opportunity-missed
         * metric (so long as it hasn't already reported a failure).
         *
         * @param handle asset handle that failed to load.
         */
        @Override
        public void onImageLoadFailed(final ObservableImageLoader.ImageHandle handle) {
            // Unlike successful loads, failures are reported whether or not this page is visible.
            reportImageLoadFailures(handle);
        }

        /**
         * Returns asset handle from image slot.
         * @param slot image slot
         * @return asset handle
         */
        ObservableImageLoader.ImageHandle getImageHandle(final RowSnapshot.ImageSlot slot) {
            View view = slot.view;

            ImageLoader.DrawableAcceptor drawableAcceptor;
            // Order matters: a view that is itself a DrawableAcceptor is used as is, even if it is
            // also a CoverHolderFrame.
            if (view instanceof ImageLoader.DrawableAcceptor) {
                drawableAcceptor = (ImageLoader.DrawableAcceptor) view;
            } else if (view instanceof CoverHolderFrame) {
                drawableAcceptor = SmallCoverStateContainerDrawableAcceptor.getAcceptor((((CoverHolderFrame) view).getSmallCoverStateContainer()));
            } else {
                drawableAcceptor = ViewDrawableAcceptor.getDrawableAcceptor(view);
            }

            // The acceptor is the key the loader used when it started the load. Picking a
            // different acceptor for the same view would find no handle.
            return imageLoader.getImageHandle(drawableAcceptor);

        }
    }

    /**
     * Identifies an image slot on a page. Used to keep track of image slots that are pending image decoding.
     */
    private static class PendingImageSlot {
        /**
         * Names only, not views, so a slot keeps the same identity across view recycling and
         * repeated snapshots.
         */
        private final String page;
        private final String slot;

        PendingImageSlot(String page, String slot) {
            this.page = page;
            this.slot = slot;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof PendingImageSlot)) return false;
            PendingImageSlot that = (PendingImageSlot) o;
            // Null-safe, so a null page or slot name still compares and hashes consistently.
            return Objects.equals(page, that.page) &&
                    Objects.equals(slot, that.slot);
        }

        @Override
        public int hashCode() {
            return Objects.hash(page, slot);
        }
    }

    /**
     * When an image handle fails to load, we will look up any pending slots associated with it and log
     * an impression-operation-missed event (so long as it hasn't already reported a failure).
     *
     * @param handle asset handle that failed to load.
     */
    private void reportImageLoadFailures(final ObservableImageLoader.ImageHandle handle) {
        final Set<PendingImageSlot> pendingImageSlots = pendingImages.get(handle);

        if (pendingImageSlots == null) {
            return;
        }

        // Removed before reporting, so one failure callback reports each pending slot through this
        // path only once.
        pendingImages.remove(handle);

        for (PendingImageSlot pendingImage : pendingImageSlots) {
            reportImageLoadFailure(pendingImage, "image_load_fail");
        }
    }

    private void reportImageLoadFailure(final PendingImageSlot pendingImageSlot, final String reason) {
        // reportedFailures is never cleared, so each page and slot pair produces at most one
        // missed-opportunity metric for the lifetime of this generator.
        if (reportedFailures.contains(pendingImageSlot)) {
            return;
        }

        final AdMetric operationMissedMetric = new AdMetric(
                MetricsComponent.AD_ENGAGEMENT.toString(),
                "impr_op_missed"
        );

        operationMissedMetric.addProducer(pendingImageSlot.slot);
        operationMissedMetric.addTarget(pendingImageSlot.page);
        operationMissedMetric.addReason(reason);

        try {
            metricReporter.record(operationMissedMetric);
            // Marked as reported only after record succeeds. A validation failure leaves the slot
            // eligible to be reported again on its next failure.
            reportedFailures.add(pendingImageSlot);
        } catch (MetricsValidationException e) {
            RuntimeUtils.wtfOrDie(TAG, "Error recording metric " + AdMetric.class.toString() + ". Message: " + e.getMessage());
        }
    }


    /**
     * Wraps a MetricReporter, allowing a static override to take its place.
     */
    public static class MetricReporterHelper implements MetricReporter {
        /**
         * Static, so one override applies to every MetricReporterHelper instance until it is set
         * back to null.
         */
        private static MetricReporter metricReporterOverride;
        private final MetricReporter metricReporter;

        public static void setOverride(MetricReporter override) {
            metricReporterOverride = override;
        }

        MetricReporterHelper(final MetricReporter metricReporter) {
            this.metricReporter = metricReporter;
        }

        @Override
        public void record(final FireMetric fireMetric) throws MetricsValidationException {
            // When an override is set, the wrapped reporter receives nothing.
            if (metricReporterOverride != null) {
                metricReporterOverride.record(fireMetric);
                return;
            }

            metricReporter.record(fireMetric);
        }

        @Override
        public void setShouldLogMetrics(final boolean shouldLogMetrics) {
            // Unlike record, the wrapped reporter is always updated. The override is updated too,
            // but only if it supports DebuggableMetrics.
            if (metricReporterOverride instanceof DebuggableMetrics) {
                ((DebuggableMetrics) metricReporterOverride).setShouldLogMetrics(shouldLogMetrics);
            }

            metricReporter.setShouldLogMetrics(shouldLogMetrics);
        }
    }

    // Lifecycle Listeners

    @Override
    public void onActivityCreated() {

    }

    @Override
    public void onActivityStarted() {

    }

    /**
     * When returning to the foreground, take a fresh snapshot of the visible page.
     */
    @Override
    public void onActivityResumed() {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "onActivityResumed");
        }

        // A resume without an earlier non-stopping pause leaves isVisible true and takes no
        // snapshot, so repeated resume callbacks do not send duplicates.
        if (!isVisible) {
            isVisible = true;
            takeSnapshot();
        }
    }

    /**
     * When the app is paused, we generate and push a snapshot that says "no impressions"
     * so that no stale viewabilities remain while the screen is obscured.
     *
     * @param isChangingConfigurationsOrFinishing whether the activity is changing configurations or finishing
     */
    @Override
    public void onActivityPaused(boolean isChangingConfigurationsOrFinishing) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, "onActivityPaused");
        }

        // A configuration-change or finishing pause leaves isVisible unchanged and sends no blank snapshot.
        if (!isChangingConfigurationsOrFinishing) {
            isVisible = false;
            takeBlankSnapshot();
        }
    }

    @Override
    public void onActivityStopped() {

    }

    @Override
    public void onActivityDestroyed() {
        // Undoes only the listeners added in init(). Per-page listeners are released through
        // removePage().
        pageMonitor.unregisterPageChangeListener(horizontalScrollObserver);
        pageMonitor.unregisterForegroundStateChangeListener(focusObserver);
    }

    @Override
    public void onActivityNewIntent() {

    }
}
