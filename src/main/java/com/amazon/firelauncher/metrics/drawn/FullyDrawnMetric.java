/*
 * Decides when a channel page counts as fully drawn and then reports once to a callback queue.
 * Subclasses pass prerequisites to reportWhenReadyInternal, and these are awaited one at a time in
 * queue order. The UI-initialized check is queued ahead of them by default. After the last one,
 * the image file ids of the visible positions are collected and watched in the SICS cache until
 * each is Available or has failed. report then drains the callbacks on the main thread. cancel
 * stops the image observers, cancels the running and queued prerequisites and sends onCancel to
 * the callbacks; isFinished keeps report from firing after that or twice.
 */
package com.amazon.firelauncher.metrics.drawn;

import static com.amazon.firecard.utility.FireLog.isLoggable;
import static com.amazon.firecard.utility.RuntimeUtils.obscure;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.UiThread;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.images.imagesource.ImageGroup;
import com.amazon.firelauncher.images.imagesource.ImageSource;
import com.amazon.firelauncher.metrics.DelayedMetric;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsNotReadyException;
import com.amazon.sics.SicsOperationProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FullyDrawnMetric implements DelayedMetric {
    private static final String TAG = FireLog.getTag(FullyDrawnMetric.class);
    /**
     * Entries are PendingSicsImage objects compared by filename, so two file ids with the same
     * filename count as one pending image.
     */
    private final Set<PendingImage> pendingImages = new LinkedHashSet<>();
    private final Queue<Prerequisite> prerequisites = new ConcurrentLinkedQueue<>();
    /**
     * The prerequisite whose waitReady is in progress, so cancel can stop it.
     */
    private volatile Prerequisite currentPrerequisite;
    /**
     * Set by report and by cancel and cleared only by reset; report aborts while it is true, so
     * the callbacks are drained at most once per run.
     */
    private volatile boolean isFinished = false;
    private final Context context;
    private final MagazineUiState uiState;
    private final VisiblePage visiblePage;
    private final ImageSource<?, ?> images;
    private final ISicsCache sics;
    private final String pageName;
    private final DelayedMetricCallbackQueue callbacks;

    FullyDrawnMetric(ContentChannel channel, Context context, MagazineUiState uiState, VisiblePage visiblePage,
                     ImageSource<?, ?> images, ISicsCache sics, DelayedMetricCallbackQueue callbacks) {
        // The channel target id, later compared against the initial page name in UiPrerequisite.
        this.pageName = Objects.requireNonNull(channel).getTargetId();
        // Keeps only the application context, so the metric does not hold on to the caller's
        // context.
        this.context = Objects.requireNonNull(context).getApplicationContext();
        this.uiState = Objects.requireNonNull(uiState);
        this.visiblePage = Objects.requireNonNull(visiblePage);
        this.images = Objects.requireNonNull(images);
        this.sics = Objects.requireNonNull(sics);
        this.callbacks = Objects.requireNonNull(callbacks);
    }

    protected final void reportWhenReadyInternal(Prerequisite... prerequisites) {
        reportWhenReadyInternal(Arrays.asList(prerequisites), true);
    }

    protected final void reportWhenReadyInternal(List<Prerequisite> prerequisites) {
        reportWhenReadyInternal(prerequisites, true);
    }

    /**
     * Prerequisites are appended to any already queued; with addUiPrerequisite the UI check is
     * queued before the given ones.
     */
    protected final void reportWhenReadyInternal(List<Prerequisite> prerequisites, boolean addUiPrerequisite) {
        if (addUiPrerequisite) {
            this.prerequisites.add(new UiPrerequisite(uiState));
        }
        this.prerequisites.addAll(prerequisites);

        // Step driver that runs once now and is then passed to each prerequisite as its
        // ReadyCallback. Every onReady runs it again, so it polls the next prerequisite. For
        // example, UI then layout then data source gives three waitReady calls in turn, and after
        // that the image check.
        new Runnable() {
            @Override
            public void run() {
                Prerequisite prerequisite = FullyDrawnMetric.this.prerequisites.poll();
                if (prerequisite != null) {
                    if (isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "Get next Prerequisite: " + prerequisite.getClass().getSimpleName());
                    }
                    currentPrerequisite = prerequisite;
                    prerequisite.waitReady(new ReadyCallback(this));
                } else {
                    // checkImagesLoaded is @UiThread, and the last onReady may arrive on another
                    // thread, so it is posted to the main thread.
                    Utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            checkImagesLoaded();
                        }
                    });
                }
            }
        }.run();
    }

    @Override
    public void cancel() {
        if (isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Cancel FullyDrawnMetric");
        }
        // Set before anything else, so a report that races this cancel aborts.
        isFinished = true;
        for (PendingImage pendingImage : pendingImages) {
            pendingImage.stopObservingLoad();
        }

        Prerequisite prerequisite = currentPrerequisite;
        if (prerequisite != null) {
            // Prerequisite.cancel does nothing for a prerequisite that already reached onReady.
            prerequisite.cancel();
        }
        // Queued prerequisites never started waiting, so they get onCancel directly rather than
        // cancel.
        while ((prerequisite = prerequisites.poll()) != null) {
            prerequisite.onCancel();
        }

        callbacks.onCancel();
    }

    protected String getPageName() {
        return pageName;
    }

    protected VisiblePage getVisiblePage() {
        return visiblePage;
    }

    @UiThread
    protected void checkImagesLoaded() {
        int firstVisiblePosition = visiblePage.getFirstVisiblePosition();
        int lastVisiblePosition = visiblePage.getLastVisiblePosition();
        if (isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("checkImagesLoaded, firstVisiblePosition: %s, lastVisiblePosition: %s",
                    firstVisiblePosition, lastVisiblePosition));
        }
        // Adds to the existing set without clearing it; entries from an earlier run stay unless
        // reset was called first.
        populatePendingImages(pendingImages, firstVisiblePosition, lastVisiblePosition);
        // With nothing pending, report runs at once; otherwise onFinishedLoadingImage reports when
        // the last entry is removed.
        if (pendingImages.isEmpty()) {
            if (isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "No pendingImages, start reporting");
            }
            report();
        } else {
            if (isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("%d pendingImages, waiting for pendingImages to be loaded", pendingImages.size()));
            }
        }
    }

    protected boolean isFinish() {
        return isFinished;
    }

    /**
     * Lets the metric run again by clearing the finished flag and the pending images; the
     * prerequisite queue is left as it is.
     */
    protected void reset() {
        isFinished = false;
        for (PendingImage pendingImage : pendingImages) {
            pendingImage.stopObservingLoad();
        }
        pendingImages.clear();
    }

    protected void populatePendingImages(Set<PendingImage> pendingImages, int firstVisiblePosition, int lastVisiblePosition) {
        // Clamps the range to valid image indices. For example, first -1, last 10 and 4 groups
        // give indices 0 to 3. With no groups, last becomes -1 and no index is added.
        firstVisiblePosition = Math.max(0, firstVisiblePosition);
        lastVisiblePosition = Math.min(images.size() - 1, lastVisiblePosition);
        List<Integer> visibleImageGroupIndices = new ArrayList<>();
        for (int idx = firstVisiblePosition; idx <= lastVisiblePosition; ++idx) {
            visibleImageGroupIndices.add(idx);
        }
        populatePendingImages(pendingImages, visibleImageGroupIndices);
    }

    protected void populatePendingImages(Set<PendingImage> pendingImages, List<Integer> visibleImageGroupIndices) {
        // The current orientation is passed to each group so it can choose which images to list.
        int orientation = context.getResources().getConfiguration().orientation;
        List<IFileIdentifier> imageFileIds = new ArrayList<>();
        List<IFileIdentifier> imageUrls = new ArrayList<>();
        for (int imageGroupIdx : visibleImageGroupIndices) {
            // Each acquire is paired with a release once the group's file ids have been collected.
            ImageGroup imageGroup = images.acquire(imageGroupIdx);
            imageGroup.populateImages(context, orientation, false, imageFileIds, imageUrls);
            imageGroup.release();
        }

        // Remove all images in visible pages which has already been loaded to the memory.
        for (IFileIdentifier imageFileId : imageFileIds) {
            PendingImage pendingImage = new PendingSicsImage(sics, imageFileId);
            pendingImages.add(pendingImage);
            // Observing starts before the isLoaded check, so a load that completes between the two
            // is still seen by the observer.
            pendingImage.startObservingLoad();

            // Images already Available are dropped right away and their observer is removed.
            if (pendingImage.isLoaded()) {
                if (isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, String.format("Image %s already loaded in channel %s", obscure(imageFileId.getFilename()), pageName));
                }
                pendingImages.remove(pendingImage);
                pendingImage.stopObservingLoad();
            } else {
                if (isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, String.format("Waiting for %s to load in channel %s", obscure(imageFileId.getFilename()), pageName));
                }
            }
        }
    }

    /**
     * Prunes pending images that have left the visible range, for example after a scroll, and
     * reports if none remain. Images that newly became visible are not added.
     */
    @UiThread
    protected void updatePendingImages() {
        // Populate list of all images in all visible views
        int orientation = context.getResources().getConfiguration().orientation;
        List<IFileIdentifier> imageFileIds = new ArrayList<>();
        List<IFileIdentifier> imageUrls = new ArrayList<>();
        for (int idx = visiblePage.getFirstVisiblePosition(); idx <= visiblePage.getLastVisiblePosition(); ++idx) {
            // Checks the bounds per index instead of clamping the range, so out-of-range positions
            // are skipped.
            if (idx >= 0 && idx < images.size()) {
                ImageGroup imageGroup = images.acquire(idx);
                imageGroup.populateImages(context, orientation, false, imageFileIds, imageUrls);
                imageGroup.release();
            }
        }

        // Transform imageFileIds into list of PendingSicsImage objects
        Set<PendingImage> visiblePendingImages = new LinkedHashSet<>(imageFileIds.size());
        for (IFileIdentifier imageFileId : imageFileIds) {
            visiblePendingImages.add(new PendingSicsImage(sics, imageFileId));
        }

        // Remove from pendingImages any PendingSicsImage which is not present in the currently visible images
        Set<PendingImage> pendingImagesToRemove = new LinkedHashSet<>();
        for (PendingImage pendingImage : pendingImages) {
            // contains uses the filename-based equals and hashCode, so a freshly built
            // PendingSicsImage matches the pending one for the same file.
            if (pendingImage instanceof PendingSicsImage && !visiblePendingImages.contains((PendingSicsImage) pendingImage)) {
                pendingImagesToRemove.add(pendingImage);
            }
        }
        pendingImages.removeAll(pendingImagesToRemove);
        for (PendingImage pendingImage : pendingImagesToRemove) {
            pendingImage.stopObservingLoad();
        }

        // If all images loaded, report
        if (pendingImages.isEmpty()) {
            report();
        }
    }

    /**
     * Called from the image observers when an image loads or fails.
     */
    private void onFinishedLoadingImage(PendingImage pendingImage) {
        pendingImage.stopObservingLoad();
        // Reports only when this call actually removed the entry and emptied the set, so repeated
        // notifications, or one for an image already pruned, do not trigger a second report.
        if (pendingImages.remove(pendingImage) && pendingImages.isEmpty()) {
            report();
        }
    }

    @UiThread
    protected void report() {
        // Reached after cancel or a previous report; the callbacks are then left alone.
        if (isFinished) {
            if (isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Report canceled. Aborting.");
            }
            return;
        }
        isFinished = true;

        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format(Locale.US,
                            "Fully drawn metric reported. %d callbacks in queue. Executing onReported().", callbacks.size()));
                }
                callbacks.onReported(FullyDrawnMetric.this);
            }
        });
    }

    protected abstract class Prerequisite {
        /**
         * Shared by onReady and cancel through getAndSet, so whichever runs first wins. A
         * prerequisite therefore either advances the chain or is cancelled, and never does both.
         */
        private AtomicBoolean finished = new AtomicBoolean(false);

        protected abstract void waitReady(ReadyCallback then);

        protected void onReady(ReadyCallback readyCallback) {
            if (!finished.getAndSet(true)) {
                Systrace.tracePoint(getClass().getSimpleName() + "::onReady");
                // Runs the step driver, which starts the next prerequisite or the image check.
                readyCallback.onReady.run();
            }
        }

        final boolean cancel() {
            if (finished.getAndSet(true)) {
                return false;
            }
            onCancel();
            return true;
        }

        protected void onCancel() {
        }
    }

    protected final class ReadyCallback {
        private final Runnable onReady;
        public ReadyCallback(Runnable onReady) {
            this.onReady = onReady;
        }
    }

    protected class LayoutPrerequisite extends Prerequisite {
        private final VisiblePage.LayoutCallback layoutCallback;

        public LayoutPrerequisite(VisiblePage.LayoutCallback layoutCallback) {
            this.layoutCallback = layoutCallback;
        }

        @Override
        protected void waitReady(final ReadyCallback readyCallback) {
            // The wrapped callback returns true to keep waiting for further layouts. The first
            // false marks the prerequisite ready, and that result is returned so VisiblePage stops
            // listening.
            visiblePage.runOnLayout(new VisiblePage.LayoutCallback() {
                @Override
                public boolean onLayout() {
                    boolean onLayoutResult = layoutCallback.onLayout();
                    if (!onLayoutResult) {
                        onReady(readyCallback);
                    }
                    return onLayoutResult;
                }
            });
        }
    }

    protected class DataSourcePrerequisite extends Prerequisite {
        private final DataSource<LauncherCard> dataSource;
        private DataSource.DataSourceListener<LauncherCard> dataSourceListener;

        public DataSourcePrerequisite(DataSource<LauncherCard> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        protected void waitReady(final ReadyCallback readyCallback) {
            // The listener unregisters itself on the first reload and marks the prerequisite
            // ready.
            dataSourceListener = new DataSource.SimpleDataSourceListener<LauncherCard>() {
                @Override
                public void onReloaded(DataSource<LauncherCard> dataSource, List<LauncherCard> oldData, List<LauncherCard> newData) {
                    dataSource.unregisterListener(this);
                    DataSourcePrerequisite.this.onReady(readyCallback);
                }
            };
            // Registered before the isInitialized check, so a reload that lands between the two is
            // not missed. If both paths fire, the finished flag allows only one onReady.
            dataSource.registerListener(dataSourceListener);

            // check if the data source has already loaded
            if (dataSource.isInitialized()) {
                if (isLoggable(TAG, Log.VERBOSE)) {
                    FireLog.v(TAG, String.format("Data source for %s already loaded.", getPageName()));
                }
                dataSource.unregisterListener(dataSourceListener);
                onReady(readyCallback);
            } else if (isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, String.format("Data source for %s not loaded.", getPageName()));
            }
        }

        @Override
        protected void onCancel() {
            dataSource.unregisterListener(dataSourceListener);
        }
    }

    private class UiPrerequisite extends Prerequisite {
        private final MagazineUiState magazineUiState;

        public UiPrerequisite(MagazineUiState magazineUiState) {
            this.magazineUiState = magazineUiState;
        }

        @Override
        protected void waitReady(final ReadyCallback readyCallback) {
            // If this channel is the initial page the chain continues; otherwise cancel() runs
            // onCancel, which cancels the whole metric.
            magazineUiState.runWhenUiInitialized(new MagazineUiState.OnUiInitializedCallback() {
                @Override
                public void onInitialized(String initialPageName) {
                    String pageName = getPageName();
                    if (Objects.equals(pageName, initialPageName)) {
                        if (isLoggable(TAG, Log.VERBOSE)) {
                            FireLog.v(TAG, String.format("Channel %s is initial page.", pageName));
                        }
                        onReady(readyCallback);
                    } else {
                        if (isLoggable(TAG, Log.VERBOSE)) {
                            FireLog.v(TAG, String.format("Channel %s is not initial page. initialPageName: %s",
                                    pageName, initialPageName));
                        }
                        cancel();
                    }
                }
            });
        }

        @Override
        protected void onCancel() {
            // Whether reached through cancel() or by being drained from the queue, this cancels
            // the outer metric. Inside that call the current prerequisite is already finished, so
            // cancelling it again does nothing.
            FullyDrawnMetric.this.cancel();
        }
    }

    private class PendingSicsImage extends PendingImage implements ISicsObserver {

        private final ISicsCache sicsCache;
        private final IFileIdentifier fileId;

        public PendingSicsImage(ISicsCache sicsCache, IFileIdentifier fileId) {
            this.sicsCache = sicsCache;
            this.fileId = fileId;
        }

        @Override
        protected boolean isLoaded() {
            // A cache that is not ready counts as not loaded; the registered observer then reports
            // the load later.
            if (!sicsCache.isReady()) {
                if (isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "SicsCache is not ready");
                }
                return false;
            }
            try {
                ISicsImage sicsImage = sicsCache.get(fileId);
                if (sicsImage == null) {
                    if (isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, String.format("File: %s does not exist in sicsCache", fileId.getFilename()));
                    }
                    return false;
                }

                SicsImageState sicsImageState = sicsImage.getImageState(SicsOperationProgress.Current);
                if (isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, String.format("File: %s, image state: %s", fileId.getFilename(), sicsImageState));
                }
                // Only Available counts as loaded; any other state keeps the image pending.
                return sicsImageState == SicsImageState.Available;
            } catch (SicsNotReadyException e) {
                if (isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Hit SicsNotReadyException");
                }
                return false;
            }
        }

        @Override
        protected void startObservingLoad() {
            sicsCache.registerObserver(this);
        }

        @Override
        protected void stopObservingLoad() {
            sicsCache.deregisterObserver(this);
        }

        @Override
        public void onSicsReady() {
        }

        @Override
        public void onSicsImageChanged(ISicsImage image) {
            // The observer hears about every image in the cache, so only events for this file id
            // are acted on.
            image = filterMatch(image);
            if (image != null) {
                SicsImageState sicsImageState = image.getImageState(SicsOperationProgress.Current);
                if (sicsImageState == SicsImageState.Available) {
                    if (isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, String.format("Image: %s is loaded.", fileId.getFilename()));
                    }
                    onFinishedLoading();
                }
            }
        }

        @Override
        public void onSicsError(ISicsImage sicsImage, SicsError error) {
            // A failed image also ends its wait, so one error cannot hold back the report.
            if (filterMatch(sicsImage) != null) {
                onFinishedLoading();
            }
        }

        private ISicsImage filterMatch(ISicsImage sicsImage) {
            if (sicsImage == null) {
                return null;
            }
            if (!Objects.equals(sicsImage.getFileIdentifier(), fileId)) {
                return null;
            }
            return sicsImage;
        }

        @Override
        public int hashCode() {
            // Hashes only the filename, matching equals below, so pending sets and contains checks
            // treat images with the same filename as equal.
            return Objects.hash(fileId.getFilename());
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PendingSicsImage)) {
                return false;
            }
            // TextUtils.equals treats two null filenames as equal.
            return TextUtils.equals(((PendingSicsImage) obj).fileId.getFilename(), fileId.getFilename());
        }
    }

    /**
     * A visible image being waited on; a subclass reports completion through onFinishedLoading,
     * which removes it from the outer pending set.
     */
    protected abstract class PendingImage {
        protected final void onFinishedLoading() {
            onFinishedLoadingImage(this);
        }

        protected abstract boolean isLoaded();
        protected abstract void startObservingLoad();
        protected abstract void stopObservingLoad();
    }

    interface MagazineUiState {
        void runWhenUiInitialized(OnUiInitializedCallback callback);

        interface OnUiInitializedCallback {
            void onInitialized(String initialPageName);
        }
    }

    interface VisiblePage {
        void runOnLayout(LayoutCallback layoutCallback);
        int getFirstVisiblePosition();
        int getLastVisiblePosition();

        /**
         * Returning true asks to be called again on the next layout; returning false ends the
         * wait.
         */
        interface LayoutCallback {
            boolean onLayout();
        }
    }
}
