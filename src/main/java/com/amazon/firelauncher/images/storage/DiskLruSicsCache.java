package com.amazon.firelauncher.images.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.images.sics.util.SimpleSicsObserver;
import com.amazon.firelauncher.images.sics.wrapper.SicsCacheWrapper;
import com.amazon.firelauncher.images.sics.wrapper.SicsImageWrapper;
import com.amazon.firelauncher.utils.IoUtils;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.sics.FileIdentifiers;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsError;
import com.amazon.sics.SicsException;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsNotReadyException;
import com.amazon.sics.SicsOperationProgress;
import com.amazon.sics.SicsTransactionException;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;

/**
 * Wrapper around an {@link ISicsCache} that implements an LRU
 * disk cache by requesting eviction from the underlying cache
 * when downloading files exceed the specified limit.
 */
public class DiskLruSicsCache extends SicsCacheWrapper implements DiskCache {

    private static final String TAG = FireLog.getTag(DiskLruSicsCache.class);

    /**
     * Keep track of converted ISicsImages
     */
    private final ArrayMap<ISicsImage, DiskLruImage> lruImageMap = new ArrayMap<>();

    /**
     * Keys are the identifiers' file names. Eviction takes entries from the front of
     * getOrderedEntries, so that order is the eviction order.
     */
    private final LruTracker tracker;
    private final FileSystem fs;

    /**
     * Eviction transactions are posted here so they run on the Sics looper. This is the main
     * looper when none is given.
     */
    private final Handler sicsHandler;
    /**
     * Tracker updates and overflow trims run here. The default constructor uses
     * IoUtils.getSerialExecutor.
     */
    private final Executor backgroundExecutor;

    private final int defaultDownloadCacheSize;
    /**
     * Bytes. This is compared against the long directory size returned by fs.sizeOf.
     */
    private int downloadCacheSize;
    private final File downloadDirectory;
    /**
     * Duplicates are ignored, and listeners may be added or removed while notifyListeners is
     * iterating.
     */
    private final Set<OnTrimListener> listeners = new CopyOnWriteArraySet<>();
    private final float overflowEvictionFactor;
    private final float lowStorageEvictionFactor;

    private final MetricReporter minervaMetricReporter;

    DiskLruSicsCache(final ISicsCache iSicsCache,
                     final Looper sicsLooper,
                     final float overflowEvictionFactor,
                     final float lowStorageEvictionFactor,
                     final int downloadCacheSize,
                     final LruTracker tracker,
                     final FileSystem fs,
                     final Executor backgroundExecutor,
                     final MetricReporter minervaMetricReporter) {
        super(iSicsCache);
        Objects.requireNonNull(fs);
        this.fs = fs;

        Objects.requireNonNull(tracker);
        this.tracker = tracker;

        // Fall back to the main looper if no looper is given
        final Looper looper = sicsLooper == null ? Looper.getMainLooper() : sicsLooper;

        sicsHandler = new Handler(looper);

        Objects.requireNonNull(backgroundExecutor);
        this.backgroundExecutor = backgroundExecutor;

        defaultDownloadCacheSize = downloadCacheSize;
        this.downloadCacheSize = downloadCacheSize;
        downloadDirectory = iSicsCache.getConfig().getDlCacheDir();

        this.overflowEvictionFactor = overflowEvictionFactor;
        this.lowStorageEvictionFactor = lowStorageEvictionFactor;
        Objects.requireNonNull(minervaMetricReporter);
        this.minervaMetricReporter = minervaMetricReporter;
    }

    public DiskLruSicsCache(final ISicsCache iSicsCache,
                            final Looper sicsLooper,
                            final int downloadCacheSize,
                            final LruTracker tracker,
                            final MetricReporter minervaMetricReporter) {
        // Default factors are 0.75 for overflow and 0.5 for low storage. With a size of 1000,
        // overflow triggers above 1000 and trims toward 750. Low storage triggers above 500 and
        // trims toward 500.
        this(iSicsCache, sicsLooper, 0.75f, 0.5f, downloadCacheSize, tracker,
            FileSystem.getInstance(), IoUtils.getSerialExecutor(), minervaMetricReporter);
    }

    /**
     * Returns the converted {@link DiskLruImage} associated
     * with the results from {@link ISicsCache#get(com.amazon.sics.IFileIdentifier) get(identifier)}.
     */
    @Override
    public ISicsImage get(final IFileIdentifier fileIdentifier) throws SicsNotReadyException {
        ISicsImage iImage = super.get(fileIdentifier);
        // Local files are returned unwrapped, so they are never tracked or evicted by this class.
        if (!fileIdentifier.isLocal()) {
            // Keyed by the underlying image. Repeated gets that return the same instance reuse one
            // DiskLruImage, and its observers are registered only once.
            DiskLruImage lruImage = lruImageMap.get(iImage);
            if (lruImage == null) {
                lruImage = new DiskLruImage(iImage);
                // Registered through the wrapper, so the callbacks receive the DiskLruImage.
                lruImage.registerObserver(downloadObserver);
                lruImage.registerObserver(evictionObserver);

                // Keep track of the original ISicsImage so
                // we can map back to the DiskLruImage later
                lruImageMap.put(iImage, lruImage);
            }

            return lruImage;
        }

        return iImage;
    }

    final ISicsObserver downloadObserver = new SimpleSicsObserver() {
        @Override
        public void onSicsImageChanged(final ISicsImage sicsImage) {
            // Ignore non-downloaded state changes.
            if (sicsImage.getImageState(SicsOperationProgress.Current)
                != SicsImageState.Downloaded) {
                return;
            }

            // Ignore images that have just been made Available (rescued from the LRU cache or
            // otherwise accessed).
            if (sicsImage.getImageState(SicsOperationProgress.Previous)
                == SicsImageState.Available) {
                // An image moving from Available down to Downloaded is not a new file, so it is
                // not counted as one.
                return;
            }

            handleNewDownload(sicsImage);
        }

        @Override
        public void onSicsError(final ISicsImage sicsImage, final SicsError sicsError) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, String.format("Error waiting for download [image=%s]", sicsImage),
                    sicsError.getRelatedThrowable());
            }
        }
    };

    /**
     * Should be called whenever the underlying {@link ISicsImage} of a {@link DiskLruImage} finishes downloading.
     */
    private void handleNewDownload(final ISicsImage sicsImage) {
        // The tracker lookup and trim's directory scan run on the background executor rather than
        // on the callback thread.
        backgroundExecutor.execute(new Runnable() {
            public void run() {
                String uuid = sicsImage.getFileIdentifier().getFilename();
                // if it's not already tracked, it's likely that the file is newly downloaded
                if (!tracker.containsEntry(uuid)) {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, String.format("Untracked image %s downloaded. Adding new LRU entry.",
                            RuntimeUtils.obscure(uuid)));
                    }

                    tracker.addEntry(uuid);
                    DiskLruSicsCache.this.trim(TRIM_LEVEL_OVERFLOW);
                }
            }
        });
    }

    /**
     * Calculates the size of the download cache directory and triggers an eviction if it exceeds its requested size.
     *
     * @param trimLevel See {@link DiskCache.TrimLevel}
     */
    @Override
    public void trim(@DiskCache.TrimLevel final int trimLevel) {
        final int thresholdSize;
        final int trimSize;

        switch (trimLevel) {
            case TRIM_LEVEL_OVERFLOW:
                thresholdSize = downloadCacheSize;
                // Example: a size of 1000 with factor 0.75 gives trimSize 750. A directory of 1200
                // bytes then removes about 450.
                trimSize = (int)(thresholdSize * overflowEvictionFactor);
                break;
            case TRIM_LEVEL_LOW_STORAGE:
                // Example: a size of 1000 with factor 0.5 gives threshold and target 500. A
                // directory of 800 bytes removes about 300.
                thresholdSize = (int)(downloadCacheSize * lowStorageEvictionFactor);
                trimSize = thresholdSize;
                break;
            default:
                throw new IllegalArgumentException("Unknown trim level: " + trimLevel);
        }

        final long downloadDirSize = fs.sizeOf(downloadDirectory);

        // The comparison is strict, so a directory exactly at the threshold is not trimmed.
        if (downloadDirSize > thresholdSize) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format(Locale.US,
                    "%s detected. Cache size is %d, threshold is %d. Trimming cache.",
                    trimLevel == TRIM_LEVEL_OVERFLOW ? "Cache overflow" : "Low storage",
                    downloadDirSize, thresholdSize));
            }

            final List<IFileIdentifier> evictionCandidates = getEntriesSmallerThan(downloadDirSize - trimSize);

            // Do the eviction on the Sics thread.
            sicsHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The candidate list is computed now on the calling thread. By the time this
                    // runs on the Sics thread it may be stale.
                    scheduleEviction(evictionCandidates);
                }
            });

            // Listeners run on the calling thread right after posting, before any eviction has
            // happened.
            notifyListeners(trimLevel);
        }
    }

    @Override
    public void registerListener(final OnTrimListener listener) {
        listeners.add(listener);
    }

    @Override
    public void deregisterListener(final OnTrimListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(@DiskCache.TrimLevel final int trimLevel) {
        for (OnTrimListener listener : listeners) {
            listener.onTrim(trimLevel);
        }
    }

    /**
     * Computes which files to evict to trim the cache by {@code bytesToRemove} bytes.
     *
     * @param  bytesToRemove  how many bytes of data to trim
     * @return                the list of file identifiers to evict from the cache
     */
    private List<IFileIdentifier> getEntriesSmallerThan(final long bytesToRemove) {
        final List<String> entries = tracker.getOrderedEntries();
        final List<IFileIdentifier> fileIds = new LinkedList<>();
        int trimmedCacheSize = 0;

        // Stops once enough bytes are collected, so it can overshoot by the last file. For
        // example, needing 450 with files of 300 and 400 evicts 700.
        for (int i = 0; i < entries.size() && trimmedCacheSize < bytesToRemove; i++) {
            // The size argument is 0L. The identifier is used only to derive file names.
            final IFileIdentifier fileId = FileIdentifiers.valueOf(entries.get(i), 0L);

            File imageFile = fs.get(downloadDirectory, fileId.getDlFilename());
            // Entries with no file on disk are neither counted nor evicted, and they stay in the
            // tracker.
            if (imageFile.exists()) {
                trimmedCacheSize += imageFile.length();
                fileIds.add(fileId);
            }
        }

        return fileIds;
    }

    private void scheduleEviction(final List<IFileIdentifier> candidatePaths) {
        // A null or empty list starts no transaction.
        if (candidatePaths == null || candidatePaths.isEmpty()) {
            return;
        }
        try {
            // All candidates are requested in one transaction and committed together.
            startTransaction("LRU Eviction");
            for (IFileIdentifier iFileIdentifier : candidatePaths) {
                // Use the super's get method so no DiskLruImage wrapper is created.
                ISicsImage image = super.get(iFileIdentifier);
                // Images that are Available now or pending Available are in use. They are skipped
                // and stay tracked.
                if (image.getImageState(SicsOperationProgress.Current) == SicsImageState.Available
                    || image.getImageState(SicsOperationProgress.Pending) == SicsImageState.Available) {
                    continue;
                }
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, String.format("Evicting %s.",
                        RuntimeUtils.obscure(iFileIdentifier.getFilename())));
                }
                scheduleEviction(image);
            }
            commitTransaction();
        } catch (SicsException e) {
            // Any SicsException raised inside the transaction, including from commit, is handled
            // here.
            RuntimeUtils.warnOrDie(TAG, "Error evicting images", e);
        }
    }

    /*
     * Images that aren't NotLoaded are requested NotLoaded directly.
     * NotLoaded images are first requested Downloaded and are evicted
     * to NotLoaded once that state has been reached.
     */
    private void scheduleEviction(final ISicsImage sicsImage) throws SicsException {
        if (sicsImage.getImageState(SicsOperationProgress.Current) != SicsImageState.NotLoaded) {
            // Pass the NotLoaded eviction to the transaction.
            sicsImage.requestImageState(SicsImageState.NotLoaded);
            return;
        }

        sicsImage.requestImageState(SicsImageState.Downloaded);

        // Asynchronously wait for the Downloaded request to be fulfilled.
        // We can then evict it.
        sicsImage.registerObserver(new SimpleSicsObserver() {
            @Override
            public void onSicsImageChanged(final ISicsImage sicsImage) {
                // Changes fire for intermediate states too. Only act once Downloaded is current.
                if (sicsImage.getImageState(SicsOperationProgress.Current) != SicsImageState.Downloaded) {
                    // Wait for Downloaded to be the current state.
                    return;
                }
                // Deregisters before acting, so a later change cannot start a second eviction
                // transaction.
                sicsImage.deregisterObserver(this);

                // Evict the now Downloaded element.
                try {
                    // A new transaction is needed because the one that requested Downloaded has
                    // already been committed.
                    startTransaction();
                    sicsImage.requestImageState(SicsImageState.NotLoaded);
                    // The image here is unwrapped, so the tracker entry is removed only through
                    // this registration.
                    sicsImage.registerObserver(evictionObserver);
                    commitTransaction();
                } catch (SicsException e) {
                    RuntimeUtils.warnOrDie(TAG, String
                        .format("Error evicting %s after setting to Downloaded", sicsImage), e);
                }
            }

            @Override
            public void onSicsError(final ISicsImage sicsImage, final SicsError sicsError) {
                // On error the image stays in whatever state it reached and remains tracked.
                sicsImage.deregisterObserver(this);
            }
        });
    }

    /**
     * Removes the LRU entry of images that get evicted.
     */
    final ISicsObserver evictionObserver = new SimpleSicsObserver() {
        @Override
        public void onSicsImageChanged(final ISicsImage sicsImage) {
            // Ignore changes that aren't a transition to NotLoaded
            if (sicsImage.getImageState(SicsOperationProgress.Current) != SicsImageState.NotLoaded
                || sicsImage.getImageState(SicsOperationProgress.Previous) == SicsImageState.NotLoaded) {
                // Only a real transition into NotLoaded counts. Repeated NotLoaded notifications
                // are ignored.
                return;
            }
            handleEviction(sicsImage);
        }

        @Override
        public void onSicsError(final ISicsImage sicsImage, final SicsError sicsError) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, String.format("Error waiting for eviction [image=%s]", sicsImage),
                    sicsError.getRelatedThrowable());
            }
        }
    };

    /**
     * Should be called whenever the underlying {@link ISicsImage} of a {@link DiskLruImage} is evicted.
     */
    private void handleEviction(final ISicsImage sicsImage) {
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String uuid = sicsImage.getFileIdentifier().getFilename();
                // If it's tracked, it could be removed from the cache,
                // so remove its entry from the tracker
                if (tracker.containsEntry(uuid)) {
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, String.format("Tracked image %s evicted. Removing its LRU entry.",
                            RuntimeUtils.obscure(uuid)));
                    }

                    tracker.removeEntry(uuid);
                }
            }
        });
    }

    /**
     * Clears the wrapper's internal cache and deregisters itself from the wrapped image observers.
     */
    @Override
    public void clearCache() {
        // Drops eviction runnables that are posted but not yet run. This does not clear the
        // wrapped cache or stop tasks already queued on backgroundExecutor.
        sicsHandler.removeCallbacksAndMessages(null);

        // If we're not clearing the underlying lru cache,
        // we need to make sure we deregister the observers
        // we register on all of the images in it.
        for (int i = 0; i < lruImageMap.size(); i++) {
            // Deregisters through the DiskLruImage, so its mapped ObserverWrapper is the one
            // removed from the underlying image.
            ISicsImage image = lruImageMap.valueAt(i);
            image.deregisterObserver(downloadObserver);
            image.deregisterObserver(evictionObserver);
        }
        // A later get creates a new DiskLruImage and registers both observers again.
        lruImageMap.clear();
    }

    /**
     * Specify how large the pre-eviction cache should be.
     * <p>
     * NOTE: This will not trim the cache. Elements will be evicted
     * as pending {@link SicsImageState#Downloaded Downloaded} elements
     * get downloaded in {@link #downloadObserver}. If that's not the
     * intended behavior, call {@link #trim} to trim the cache.
     */
    public void setDownloadCacheSize(final int downloadCacheSize) {
        // The next overflow trim, run after a new download, uses this value.
        this.downloadCacheSize = downloadCacheSize;
    }

    public long getDownloadCacheSize() {
        return downloadCacheSize;
    }

    public long getCacheSize() {
        // Measured on every call. The value can be larger than getDownloadCacheSize until a trim
        // has run.
        return fs.sizeOf(downloadDirectory);
    }

    /**
     * Reset the download cache size back to its original
     * value before any {@link #setDownloadCacheSize} calls
     * were potentially made.
     */
    public void resetDownloadCacheSize() {
        // This is the value given at construction.
        this.downloadCacheSize = defaultDownloadCacheSize;
    }

    /**
     * Simple Override to {@link SicsImageWrapper} that updates
     * the last access time when requesting
     * {@link SicsImageState#Available Available}.
     */
    private final class DiskLruImage extends SicsImageWrapper {

        private final Runnable updateLastAccess = new Runnable() {
            public void run() {
                String uuid = getFileIdentifier().getFilename();
                // Only tracked entries are touched. An Available request never adds a new LRU
                // entry.
                if (tracker.containsEntry(uuid)) {

                    if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                        FireLog.v(TAG, String.format("Tracked image %s requested available. Updating accessed time.",
                            RuntimeUtils.obscure(uuid)));
                    }

                    tracker.updateEntryAccessTime(uuid);
                }
            }
        };

        DiskLruImage(final ISicsImage iImage) {
            super(iImage);
        }

        /**
         * Extend the functionality of the default
         * {@link SicsImageWrapper#requestImageState} method
         * so we can update the tracker whenever we request
         * that the file be loaded.
         */
        @Override
        public void requestImageState(final SicsImageState sicsImageState) throws SicsTransactionException {
            // Only Available counts as an access. Every other state passes straight through.
            switch (sicsImageState) {
                case Available:
                    // Queued before delegating, so the access time updates even if the request
                    // below throws.
                    backgroundExecutor.execute(updateLastAccess);
                    break;
                default: // Do Nothing
            }
            super.requestImageState(sicsImageState);
        }
    }
}
