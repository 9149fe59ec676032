/*
 * Decides when the apps grid page counts as fully drawn by feeding prerequisites and pending
 * images into the FullyDrawnMetric base class. reportWhenReady builds one DeliveriesPrerequisite
 * per delivery data source, then one for the AppManager and one for layout, and passes them to
 * reportWhenReadyInternal. When images are checked, populatePendingImages adds each grid icon in
 * the visible range that the ATF loader has not cached yet. While the metric is unfinished, a
 * listener on the AppsGridBtfImageSource monitor calls updatePendingImages, and report or cancel
 * removes it. The AppManager comes from the shared AppsGrid.State, and the grid view is held only
 * weakly.
 */
package com.amazon.firelauncher.metrics.drawn;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.images.extractor.CarouselImageState;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.appsgrid.deliveries.DeliveriesAppsGrid;
import com.amazon.firelauncher.appsgrid.imagecache.AppsGridAtfImageLoader;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.model.GridItem;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.images.imagesource.AppsGridBtfImageSource;
import com.amazon.firelauncher.images.imagesource.ImageSource;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.sics.ISicsCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class AppsGridFullyDrawnMetric extends FullyDrawnMetric {

    private static final String TAG = FireLog.getTag(AppsGridFullyDrawnMetric.class);

    /**
     * Held weakly so this metric does not keep the grid view alive; populatePendingImages stops
     * early once the grid has been collected.
     */
    private final @NonNull
    Reference<DeliveriesAppsGrid> appsGrid;

    /**
     * Its items that are themselves data sources are the delivery sources waited on; if none of
     * its items is one, this source itself is used.
     */
    private final @NonNull
    DataSource<LauncherCard> upnextDataSource;

    private final @NonNull
    AppsGrid.State appsState;

    /**
     * Always the application context; it is used to read the restorable preferences and to get the
     * ATF icon loader.
     */
    private final @NonNull
    Context context;

    /**
     * Takes the UI state and visible page directly; the public constructor builds them from a
     * MagazineController and the grid's RecyclerView.
     */
    AppsGridFullyDrawnMetric(
            @NonNull final ContentChannel contentChannel,
            @NonNull final Context context,
            @NonNull final MagazineUiState magazineState,
            @NonNull final DeliveriesAppsGrid appsGrid,
            @NonNull final VisiblePage visiblePage,
            @NonNull final ImageSource<?, ?> imageSource,
            @NonNull final ISicsCache sicsCache,
            @NonNull final AppsGrid.State appsState,
            @NonNull final DelayedMetricCallbackQueue delayedMetricCallbackQueue,
            @NonNull final DataSource<LauncherCard> upNextDataSource) {
        super(contentChannel, context, magazineState, visiblePage, imageSource, sicsCache, delayedMetricCallbackQueue);
        this.context = context.getApplicationContext();
        this.appsState = Objects.requireNonNull(appsState);
        // Weak reference to the view
        this.appsGrid = new WeakReference<>(appsGrid);
        this.upnextDataSource = upNextDataSource;
    }

    public AppsGridFullyDrawnMetric(
            @NonNull final ContentChannel contentChannel,
            @NonNull final Context context,
            @NonNull final MagazineController magazineController,
            @NonNull final DeliveriesAppsGrid appsGrid,
            @NonNull final ImageSource<?, ?> imageSource,
            @NonNull final ISicsCache sicsCache,
            @NonNull final AppsGrid.State appsState,
            @NonNull final DelayedMetricCallbackQueue delayedMetricCallbackQueue,
            @NonNull final DataSource<LauncherCard> upNextDataSource) {
        this(contentChannel,
                context.getApplicationContext(),
                new MagazineControllerUiState(magazineController),
                appsGrid,
                new VisibleRecyclerViewPage(appsGrid.getRecyclerView()),
                imageSource,
                sicsCache,
                appsState,
                delayedMetricCallbackQueue,
                upNextDataSource);
    }

    /**
     * The delivery source list is taken once here, so sources that show up among the
     * upnextDataSource items later are neither waited on nor counted by the layout check.
     */
    @Override
    public void reportWhenReady() {
        final List<DataSource<LauncherCard>> dataSources = getDirectDataSourcesForDeliveries();
        final @NonNull VisiblePage.LayoutCallback layoutCallback = new VisiblePage.LayoutCallback() {
            @Override
            public boolean onLayout() {
                final AppManager appManager = appsState.getAppManagerIfReady();
                final int visibleAppItemsETA =  (appManager != null)
                        ? appManager.getMainFolder().getItems().size() : 0;

                int visibleCardItemsETA = 0;
                boolean containsDeliveryCard = true;
                for (final DataSource<LauncherCard> dataSource : dataSources) {
                    containsDeliveryCard &= dataSource.isInitialized();
                    visibleCardItemsETA += dataSource.getCount();
                }

                // Card items only count once every data source is initialized
                visibleCardItemsETA = !containsDeliveryCard ? 0 : visibleCardItemsETA;
                // Ready once the first visible position is past 0, or when there are no items at all.
                final boolean finishExpected =
                        getVisiblePage().getFirstVisiblePosition() > 0 ||
                        (visibleAppItemsETA + visibleCardItemsETA == 0);

                // Example: with the AppManager not ready and one uninitialized source holding 3
                // cards, both counts are 0, so this is true even at first visible position 0; with
                // 5 apps ready it is true only once the first visible position is above 0.
                return finishExpected;
            }
        };

        final List<Prerequisite> prerequisites = new ArrayList<>();
        for (final DataSource<LauncherCard> dataSource : dataSources) {
            prerequisites.add(new DeliveriesPrerequisite(dataSource));
        }
        prerequisites.add(new AppManagerPrerequisite(appsState));
        prerequisites.add(new LayoutPrerequisite(layoutCallback));

        reportWhenReadyInternal(prerequisites);
    }

    /**
     * Rechecks the pending images each time the BTF image monitor reports a change.
     */
    private final CarouselImageState.CarouselImageStateUpdateListener carouselImageGroupListener =
            new CarouselImageState.CarouselImageStateUpdateListener() {
                @Override
                public void onUpdate() {
                    updatePendingImages();
                }
            };

    /**
     * Runs the base check first; if that did not finish the metric, it keeps listening for BTF
     * image updates until report or cancel removes the listener.
     */
    @Override
    protected final void checkImagesLoaded() {
        super.checkImagesLoaded();
        if (!isFinish()) {
            AppsGridBtfImageSource.Monitor.getInstance().registerListener(carouselImageGroupListener);
        }
    }

    @Override
    protected void report() {
        super.report();
        // Removed after the base report so no further BTF updates reach updatePendingImages.
        AppsGridBtfImageSource.Monitor.getInstance().deregisterListener(carouselImageGroupListener);
    }

    @Override
    public void cancel() {
        // Cancel also drops the BTF listener, before the base class cancels.
        AppsGridBtfImageSource.Monitor.getInstance().deregisterListener(carouselImageGroupListener);
        super.cancel();
    }

    /**
     * Example: items [card, sourceA, sourceB] give [sourceA, sourceB], while items [card] or no
     * items give [upnextDataSource]; the returned list cannot be modified.
     */
    private List<DataSource<LauncherCard>> getDirectDataSourcesForDeliveries() {
        final List<DataSource<LauncherCard>> dataSources = new ArrayList<>();
        for (final LauncherCard item : upnextDataSource.getItems()) {
            if (item instanceof DataSource<?>) {
                // The cast is unchecked: only the raw DataSource type is tested, so the elements
                // are assumed to be LauncherCard.
                dataSources.add((DataSource<LauncherCard>) item);
            }
        }

        if (dataSources.isEmpty()) {
            dataSources.add(upnextDataSource);
        }
        return Collections.unmodifiableList(dataSources);
    }

    /**
     * Adds the base class's pending images, then one PendingAtfImage per grid icon in the clamped
     * visible range; icons already in the ATF cache are removed again at once, so only unloaded
     * icons stay pending with a cache listener attached.
     */
    @Override
    protected void populatePendingImages(@NonNull final Set<PendingImage> pendingImages,
                                         final int firstVisiblePosition, final int lastVisiblePosition) {
        super.populatePendingImages(pendingImages, firstVisiblePosition, lastVisiblePosition);

        final AppManager appManager = appsState.getAppManagerIfReady();
        if (appManager == null) {
            // Without an AppManager there are no grid items to read, so only the base images are
            // left pending.
            RuntimeUtils.warnOrDie(TAG,
                    "AppManager became unready"
            );
            return;
        }

        final DeliveriesAppsGrid appsGrid = this.appsGrid.get();
        if (appsGrid == null) {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, "AppsGrid was garbage collected");
            }
            return;
        }

        final AppsGridAtfImageLoader atfLoader = appsGrid.getAtfImageLoader(context, appManager);

        final List<GridItem> gridItems = appManager.getMainFolder().getItems();

        // Also include the position just before the first visible one
        final int validFirstVisiblePosition = Math.min(Math.max(0, firstVisiblePosition - 1), atfLoader.size());
        // Example: first 3, last 10, ATF size 8 and 20 grid items give start min(2, 8) = 2 and end
        // min(10, 8, 20) = 8, so positions 2 to 7 are added; the end is exclusive, and a start at
        // or past the end adds nothing.
        final int validLastVisiblePosition = Math.min(Math.min(Math.max(0, lastVisiblePosition), atfLoader.size()), gridItems.size());

        for (int position = validFirstVisiblePosition; position < validLastVisiblePosition; position++) {
            final GridItem gridItem = gridItems.get(position);
            final String iconFullPath = appManager.getAppIconUtils().getFullPath(gridItem.pathToIcon);
            final PendingImage pendingImage = new PendingAtfImage(atfLoader, iconFullPath, gridItem.pathToIcon);
            pendingImages.add(pendingImage);
            // Observation starts before the cached check, so an icon cached between the two calls
            // is caught either by isLoaded or by the listener.
            pendingImage.startObservingLoad();
            if (pendingImage.isLoaded()) {
                pendingImage.stopObservingLoad();
                pendingImages.remove(pendingImage);
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, String.format(
                            "Image %s already loaded in channel %s",
                            RuntimeUtils.obscure(iconFullPath),
                            getPageName()));
                }
                Systrace.tracePoint("IconLoad::" + gridItem.pathToIcon);
                pendingImages.remove(pendingImage);
            } else {
                if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, String.format(
                            "Waiting for %s to load in channel %s",
                            RuntimeUtils.obscure(iconFullPath),
                            getPageName()));
                }
            }
        }
    }

    /**
     * Pending image for one grid icon: loaded means the ATF loader has a cached icon for its full
     * path, and observing means a cache listener on that loader.
     */
    private class PendingAtfImage extends PendingImage {
        private final AppsGridAtfImageLoader atfLoader;
        private final String iconPath;
        private final String iconFileName; // For Tracing Only

        public PendingAtfImage(final AppsGridAtfImageLoader loader, final String iconPath, final String iconFileName) {
            this.atfLoader = loader;
            this.iconPath = iconPath;
            this.iconFileName = iconFileName;
        }

        @Override
        protected boolean isLoaded() {
            return atfLoader.getCachedIcon(iconPath) != null;
        }

        /**
         * On each cache update, onFinishedLoading is called only if this icon's path is now
         * cached; updates for other icons are ignored.
         */
        private final AppsGridAtfImageLoader.CacheListener listener = new AppsGridAtfImageLoader.CacheListener() {
            @Override
            public void onCacheUpdated() {
                if (atfLoader.getCachedIcon(iconPath) != null) {
                    Systrace.tracePoint("IconLoad::" + iconFileName);
                    onFinishedLoading();
                }
            }
        };

        @Override
        protected void startObservingLoad() {
            atfLoader.addListener(listener);
        }

        @Override
        protected void stopObservingLoad() {
            atfLoader.removeListener(listener);
        }
    }

    /**
     * Wraps DataSourcePrerequisite so that the first ready signal reaches the base onReady whether
     * it arrives before or after waitReady, and so that a disabled deliveries preference counts as
     * ready.
     */
    class DeliveriesPrerequisite extends DataSourcePrerequisite {
        private final @NonNull AtomicState state = new AtomicState();

        public DeliveriesPrerequisite(@NonNull DataSource<LauncherCard> dataSource) {
            super(dataSource);
        }

        @Override
        protected void waitReady(@NonNull final ReadyCallback readyCallback) {
            // The preference is read on a background thread; when deliveries are off, onReady runs
            // from that thread, before or after the wait count below is incremented, and the
            // packed counts handle either order.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(final Void... params) {
                    // If deliveries are disabled, trigger the ready call immediately
                    final SharedPreferences sharedPreferences =
                            LauncherPreferenceManager.getRestorableSharedPreferences(AppsGridFullyDrawnMetric.this.context);
                    if (!sharedPreferences.getBoolean("pref_show_deliveries", true)) {
                        DeliveriesPrerequisite.this.onReady(readyCallback);
                    }
                    return null;
                }
            }.execute();

            try {
                // If onReady already ran, the ready count is at least 1 here and the base onReady
                // is called now; otherwise waiting starts and the first later onReady sees wait 1,
                // ready 1 and reports. Either way exactly one of the two paths handles the first
                // ready signal.
                final int encodedValue = state.incrementWaitCountAndGet();
                if (state.readReadyCount(encodedValue) > 0) {
                    // Already reported ready before waiting, so report ready immediately instead of waiting.
                    super.onReady(readyCallback);
                } else {
                    super.waitReady(readyCallback);
                }
            } catch (AtomicState.OverflowException e) {
                RuntimeUtils.warnOrDie(
                        TAG,
                        "Called waitReady too many times", e
                );
            }
        }

        @Override
        protected void onReady(@NonNull final ReadyCallback onReady) {
            try {
                // Example: packed value 0x11 after one wait and one ready reads wait 1, ready 1
                // and reports; a second ready gives 0x12, ready 2, and is dropped.
                final int encodedValue = state.incrementReadyCountAndGet();
                // Only report ready if waitReady has been called and this is the first ready call
                if (state.readWaitCount(encodedValue) > 0 && state.readReadyCount(encodedValue) == 1) {
                    super.onReady(onReady);
                }
            } catch (AtomicState.OverflowException e) {
                RuntimeUtils.warnOrDie(
                        TAG,
                        "Called onReady too many times", e
                );
            }
        }
    }

    /**
     * Ready once AppsGrid.State supplies an AppManager; on error it only logs and onReady is not
     * called.
     */
    class AppManagerPrerequisite extends Prerequisite {
        private final @NonNull
        AppsGrid.State appManagerState;

        public AppManagerPrerequisite(@NonNull final AppsGrid.State appManagerState) {
            this.appManagerState = appManagerState;
        }

        @Override
        protected void onCancel() {
            // Do nothing
        }

        @Override
        protected void waitReady(@NonNull final ReadyCallback readyCallback) {
            appManagerState.runWithAppManager(new AppManager.AppManagerProvider.ProviderCallback() {
                @Override
                public void onReady(@NonNull final AppManager appManager) {
                    AppManagerPrerequisite.this.onReady(readyCallback);
                }

                @Override
                public void onError(@NonNull final Exception e) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Got an error while waiting for AppManager", e);
                    }
                }
            });
        }
    }

    /**
     * Packs a ready count (low 4 bits) and a wait count (next 4 bits) into one atomic integer.
     */
    private static class AtomicState {
        private final @NonNull
        AtomicInteger encodedValue = new AtomicInteger();

        public int incrementReadyCountAndGet() throws OverflowException {
            // Ready count: increment 1 with mask 0x000F, so bits 0 to 3 hold 0 to 15.
            return incrementCountAndGet(1,0x000F);
        }

        public int incrementWaitCountAndGet() throws OverflowException {
            // Wait count: increment 0x0010 with mask 0x00F0, so bits 4 to 7 hold 0 to 15.
            return incrementCountAndGet(0x0010, 0x00F0);
        }

        /**
         * Adds first, then reads the field back; a reading of 0 means the field went past 15, e.g.
         * the sixteenth ready increment reads ready 0 and throws.
         */
        private int incrementCountAndGet(int increment, int mask) throws OverflowException {
            final int encodedValue = this.encodedValue.addAndGet(increment);
            if (readCount(encodedValue, increment, mask) == 0) {
                // The count wrapped around its bits
                throw new OverflowException();
            }
            return encodedValue;
        }

        public int readReadyCount(int encodedValue) {
            return readCount(encodedValue, 1, 0x000F);
        }

        public int readWaitCount(int encodedValue) {
            return readCount(encodedValue, 0x0010, 0x00F0);
        }

        /**
         * Masks out the field and divides by its lowest bit value, e.g. (0x23 & 0x00F0) / 0x10 = 2
         * waits and (0x23 & 0x000F) / 1 = 3 readies.
         */
        private int readCount(int encodedValue, int increment, int mask) {
            return (encodedValue & mask) / increment;
        }

        public static final class OverflowException extends Exception {}
    }
}
