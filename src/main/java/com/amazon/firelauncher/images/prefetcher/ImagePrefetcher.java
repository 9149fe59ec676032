/*
 * Builds Sics download requests for the images of the first template in a list, once for the
 * device's current orientation and once for the opposite one, then waits for them.
 * Current-orientation images get the higher priority values. An executor opens a Sics transaction,
 * asks each image that is not yet loaded to download, and commits. The calling thread blocks on a
 * semaphore that can only be acquired after one release per request. Releases come from download
 * observers, from requests that need no download, or all at once on cancellation. The wait is
 * bounded by a per-image timeout clamped between a minimum and a maximum, and counters of
 * requested, processed and downloaded images accumulate across calls.
 */
package com.amazon.firelauncher.images.prefetcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.images.extractor.ImageData;
import com.amazon.firecard.view.images.extractor.ImageExtractorFactory;
import com.amazon.firelauncher.images.imagelocator.ImageLocator;
import com.amazon.firelauncher.images.util.SicsImagePriority;
import com.amazon.firelauncher.images.sics.util.SimpleSicsObserver;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsError;
import com.amazon.sics.SicsException;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsNotReadyException;
import com.amazon.sics.SicsOperationProgress;
import com.amazon.sics.SicsTransactionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An image prefetcher that requests the images of templates for the current
 * and the other orientation in a single Sics transaction.
 */
public class ImagePrefetcher {
    private static final String TAG = FireLog.getTag(ImagePrefetcher.class);

    /**
     * Upper bound of the wait in process: 20000 ms, however many images are requested.
     */
    private static final long MAX_DOWNLOAD_TIMEOUT = TimeUnit.SECONDS.toMillis(20);
    /**
     * Lower bound of the wait: 5000 ms, so one or two images still get a usable window.
     */
    private static final long MIN_DOWNLOAD_TIMEOUT = TimeUnit.SECONDS.toMillis(5);
    // time allowed per requested image; the total wait is clamped between the min and the max.
    private static final long DOWNLOAD_TIMEOUT = TimeUnit.SECONDS.toMillis(2);

    /**
     * Runs the transaction and the request loop off the calling thread, while process blocks on
     * the semaphore.
     */
    private final Executor sicsExecutor;
    /**
     * Milliseconds allowed per request; process multiplies it by the request count before
     * clamping.
     */
    private final long downloadTimeout;
    private final long maxDownloadTimeout;
    private final long minDownloadTimeout;

    private final Context context;
    private final ISicsCache sicsCache;
    private final ImageExtractorFactory imageExtractorFactory;
    private final ImageLocator imageLocator;
    private final ConfigurationFactory configFactory;
    /**
     * Volatile because cancel may be called from another thread, while doPrefetch and process read
     * the flag. Nothing in this class resets it, so after cancel every later process call releases
     * all permits at once.
     */
    private volatile boolean isCancelled;
    /**
     * The three counters are never reset and grow across process calls. Requested is bumped on the
     * calling thread, processed on the executor, and downloaded from observer callbacks.
     */
    private volatile long requestedImageCount = 0;
    private volatile long processedImageCount = 0;
    private volatile long downloadedImageCount = 0;

    /**
     * All timeout arguments are in milliseconds and are used by clampTimeout.
     */
    ImagePrefetcher(
            @NonNull final Context context,
            @NonNull final ISicsCache sicsCache,
            @NonNull final ImageExtractorFactory imageExtractorFactory,
            @NonNull final Executor sicsExecutor,
            @NonNull final ImageLocator imageLocator,
            @NonNull final ConfigurationFactory configFactory,
            final long downloadTimeout,
            final long minDownloadTimeout,
            final long maxDownloadTimeout) {
        this.context = context;
        this.sicsCache = sicsCache;
        this.imageExtractorFactory = imageExtractorFactory;
        this.sicsExecutor = sicsExecutor;
        this.imageLocator = imageLocator;
        this.configFactory = configFactory;
        this.downloadTimeout = downloadTimeout;
        this.minDownloadTimeout = minDownloadTimeout;
        this.maxDownloadTimeout = maxDownloadTimeout;
    }

    /**
     * Defaults: the simple extractor, an executor that posts to the main looper, the platform
     * configuration factory, and 2 s per image clamped to 5–20 s. If process ran on the main
     * thread with this executor, the posted work could not run until the wait ended.
     */
    ImagePrefetcher(
            @NonNull final Context context,
            @NonNull final ISicsCache sicsCache,
            @NonNull final ImageLocator imageLocator) {
        this(context,
                sicsCache,
                ImageExtractorFactory.SIMPLE,
                new Executor() {
                    private final Handler h = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(@NonNull final Runnable command) {
                        // The trace section spans only the post call, not the later execution of
                        // the command.
                        Systrace.traceBegin("ImagePrefetcher");
                        try {
                            h.post(command);
                        } finally {
                            Systrace.traceEnd();
                        }
                    }
                },
                imageLocator,
                new DefaultConfigurationFactory(),
                DOWNLOAD_TIMEOUT,
                MIN_DOWNLOAD_TIMEOUT,
                MAX_DOWNLOAD_TIMEOUT
        );
    }

    /**
     * Counts every request the loop reached, including ones with no image or needing no download,
     * not only downloads.
     */
    public long getPrefetchedImageCount() {
        return processedImageCount;
    }

    /**
     * Incremented for every observer completion, including those reporting a SicsError.
     */
    public long getDownloadedImageCount() {
        return downloadedImageCount;
    }

    public long getRequestedImageCount() {
        return requestedImageCount;
    }

    /**
     * Given the templates, requests the download of their images for the current
     * and the other orientation and waits until the downloads finish or time out.
     *
     * @param templates the Templates to prefetch images from.
     * @throws TimeoutException thrown if the downloads do not finish in time.
     */
    public void process(@SuppressLint("NullableProblems") @Nullable final List<Template> templates) throws TimeoutException {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            logTemplates(templates);
        }

        // Returning here also means getSicsRequests never sees a null or empty list.
        if (templates == null || templates.isEmpty()) {
            return;
        }

        Configuration current = context.getResources().getConfiguration();
        Configuration next = configFactory.newConfiguration(current);
        // Any orientation other than portrait, including undefined, maps to portrait for the
        // second pass.
        next.orientation = current.orientation == Configuration.ORIENTATION_PORTRAIT ?
                Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG,
                    String.format("Processing orientation %s (next is %s)",
                            orientationToString(current.orientation),
                            orientationToString(next.orientation)
                    )
            );
        }


        final List<SicsRequest> allRequests = new ArrayList<>(8);
        {
            final Context currentContext = context;
            // Current orientation uses 4 for above-the-fold and 3 for other images; the opposite
            // orientation uses 2 and 1. downloadImageIfNeeded compares with >, so
            // current-orientation requests outrank the others.
            final List<SicsRequest> currentRequests = getSicsRequests(templates, currentContext, 4, 3);

            // A separate context carrying the flipped configuration, so the extractor resolves
            // resources for that orientation.
            final Context nextContext = configFactory.createConfigurationContext(context, next);
            final List<SicsRequest> nextRequests = getSicsRequests(templates, nextContext, 2, 1);

            allRequests.addAll(currentRequests);
            allRequests.addAll(nextRequests);
        }
        // Counted before any download starts, so it includes requests later skipped or cancelled.
        requestedImageCount += allRequests.size();

        // Example: 5 requests start the semaphore at -4, and only after 5 releases does it reach 1
        // so tryAcquire succeeds. With 0 requests it starts at 1 and the wait returns at once.
        final Semaphore downloadsFinished = new Semaphore(1 - allRequests.size());
        // total amount of available permits (1) + the number of permits we need to obtain (allRequests.size()) - all permits in the beginning.

        final String transactionName = TAG;
        // Starting the transaction, registering every request, then committing must happen in this
        // order on the executor. If the transaction cannot start, nothing is released and the wait
        // below ends only by timeout.
        sicsExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (startSicsTransaction(transactionName)) {
                    doPrefetch(allRequests, downloadsFinished);
                    commitSicsTransaction();
                }
            }
        });

        // set a max timeout to avoid blocking forever
        final long timeout = clampTimeout(downloadTimeout * allRequests.size());
        try {
            if (downloadsFinished.tryAcquire(timeout, TimeUnit.MILLISECONDS) == false) {
                // After cancel, a timeout is only logged, so a cancelled job returns normally
                // instead of throwing.
                if (!isCancelled) {
                    if (FireLog.isLoggable(TAG, Log.WARN)) {
                        FireLog.w(TAG, "Prefetching timed out");
                    }
                    throw new TimeoutException("Prefetching timed out");
                } else {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Prefetching timed out due to job cancelled");
                    }
                }
            }
        } catch (InterruptedException ex) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                Thread t = Thread.currentThread();
                FireLog.w(TAG, String.format(Locale.US, "Thread %s(id=%d) interrupted while processing Cards", t.getName(), t.getId()), ex);
            }
            // Restores the interrupt flag so the caller can see it; process itself returns without
            // throwing.
            Thread.currentThread().interrupt();
        }

    }

    /**
     * Cancels the work started by {@link #process(List)}.
     *
     * This is a best effort cancellation. The implementation of this method
     * may choose to return before the work is actually stopped.
     */
    public void cancel() {
        // Only sets the flag. doPrefetch checks it before each request, and downloads already
        // registered keep their observers.
        isCancelled = true;
    }

    /**
     * Both a null list and null entries print as "null", so logging never fails on them.
     */
    private static void logTemplates(@Nullable final List<Template> templates) {
        String text = "null";
        if (templates != null) {
            List<String> templateStrings = new ArrayList<>(templates.size());
            for (Template t : templates) {
                if (t == null) {
                    templateStrings.add("null");
                } else {
                    templateStrings.add("Template " + t.getTemplateId());
                }
            }

            text = TextUtils.join(", ", templateStrings);
        }

        FireLog.d(TAG, String.format("Processing Templates: %s.", text));
    }

    /**
     * Math.max applies the floor first and Math.min the ceiling, so with min above max the result
     * is max.
     */
    private long clampTimeout(final long timeout) {
        return Math.min(Math.max(minDownloadTimeout, timeout), maxDownloadTimeout);
    }

    @NonNull
    private List<SicsRequest> getSicsRequests(@SuppressLint("NullableProblems") @Nullable final List<Template> templates, @NonNull final Context context, @SicsImagePriority.PriorityValue final int atfPriority, @SicsImagePriority.PriorityValue final int notAtfPriority) {
        @SuppressWarnings("ConstantConditions") final Template firstTemplate = templates.get(0);
        if (firstTemplate == null) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Encountered null template during image prefetching.");
            }
            return Collections.emptyList();
        }

        // Read from the passed context, so for nextContext this is the flipped orientation.
        final int orientation = context.getResources().getConfiguration().orientation;
        //noinspection ConstantConditions
        final List<ImageData> imagesToFetch = imageExtractorFactory.get(firstTemplate).getImages(orientation, firstTemplate, context, /* layout */ null);
        if (imagesToFetch == null || imagesToFetch.isEmpty()) {
            return Collections.emptyList();
        }

        // Sized for every image, though unresolved ones are left out.
        final List<SicsRequest> result = new ArrayList<>(imagesToFetch.size());

        int atfCount = 0;
        int notAtfCount = 0;
        for (ImageData image : imagesToFetch) {
            IFileIdentifier fileId = imageLocator.resolveImageLocation(image);

            if (fileId == null) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, String.format("FileId null for image: %s.", RuntimeUtils.obscure(image)));
                }
                continue;
            }

            final @SicsImagePriority.PriorityValue int priority;
            if (image.isAboveTheFold()) {
                ++atfCount;
                priority = atfPriority;
            } else {
                ++notAtfCount;
                priority = notAtfPriority;
            }

            result.add(new SicsRequest(fileId, priority));
        }
        // The ImageData list goes to ImageData.recycle here, so the result keeps only the resolved
        // file identifiers and priorities, not the ImageData objects.
        ImageData.recycle(imagesToFetch);
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            final String orientationText;
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    orientationText = "portrait";
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    orientationText = "landscape";
                    break;
                default:
                    orientationText = "unknown(" + orientation + ")";
                    break;
            }

            FireLog.d(TAG, "Fetching " + atfCount + " ATF images and " + notAtfCount + " Other images for " + orientationText);
        }

        return result;
    }

    /**
     * Returns false only when the cache is not ready. The caller then skips both doPrefetch and
     * the commit.
     */
    private boolean startSicsTransaction(@NonNull final String name) {
        try {
            sicsCache.startTransaction(name);
            return true;
        } catch (SicsNotReadyException ex) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Sics not ready when executing transaction " + name, ex);
            }
        }

        return false;
    }

    /**
     * Commit failures are only logged; downloads already requested keep their observers.
     */
    private void commitSicsTransaction() {
        try {
            sicsCache.commitTransaction();
        } catch (SicsException ex) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Sics exception when committing transaction", ex);
            }
        }
    }

    /**
     * Releases here cover requests that get no observer: a missing image, no download needed, or a
     * failed request. Example: with 6 requests and a cancel seen at i = 2, release(4) covers the
     * untouched ones.
     */
    private void doPrefetch(@Size(min = 0) @NonNull final List<SicsRequest> allRequests, @NonNull final Semaphore downloadsFinished) {
        final int totalSize = allRequests.size();

        for (int i = 0 ; i < totalSize ; ++i) {
            if (isCancelled) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Stop prefetch since the prefetch job has been canceled");
                }
                // release all the permits that have not been released
                downloadsFinished.release(totalSize - i);
                return;
            }

            // Incremented before the lookup, so failed lookups are counted too.
            ++processedImageCount;

            final SicsRequest request = allRequests.get(i);
            final ISicsImage image = getSicsImage(request.fileId);

            if (image == null || !downloadImageIfNeeded(image, request.priority, downloadsFinished)) {
                downloadsFinished.release();
            }
        }
    }

    /**
     * Null means the cache was not ready; doPrefetch then releases a permit for this request.
     */
    @Nullable
    private ISicsImage getSicsImage(@NonNull final IFileIdentifier fileId) {
        try {
            return sicsCache.get(fileId);
        } catch (SicsNotReadyException ex) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Sics not ready when requesting image " + RuntimeUtils.obscure(fileId), ex);
            }
        }

        return null;
    }

    /**
     * Returns true only after an observer is registered, handing the release to that observer. A
     * download is requested when the pending state is NotLoaded, or the current state is NotLoaded
     * with no pending state. Any other state, or a SicsTransactionException, returns false.
     */
    boolean downloadImageIfNeeded(@NonNull final ISicsImage image, @SicsImagePriority.PriorityValue final int priority, @NonNull final Semaphore downloadsFinished) {
        if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
            FireLog.v(TAG, String.format("Attempting to download %s at priority %s.", RuntimeUtils.obscure(image.getFileIdentifier()), SicsImagePriority.toString(priority)));
        }

        SicsImageState currentState = image.getImageState(SicsOperationProgress.Current);
        SicsImageState pendingState = image.getImageState(SicsOperationProgress.Pending);

        if (pendingState == SicsImageState.NotLoaded ||
                (currentState == SicsImageState.NotLoaded &&
                        pendingState == null)) {

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Requesting download for image %s", RuntimeUtils.obscure(image.getFileIdentifier())));
            }
            try {
                image.requestImageState(SicsImageState.Downloaded);

                // only raise the priority, never lower it
                if (priority > image.getPriority(SicsOperationProgress.Current) &&
                        priority > image.getPriority(SicsOperationProgress.Pending)) {
                    image.requestPriority(priority);
                }

                // Registered after requesting the Downloaded state. Its single release per
                // callback is what lets process finish.
                image.registerObserver(new DownloadObserver() {
                    @Override
                    protected void onDownloadComplete(final ISicsImage image, final SicsError error) {
                        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                            FireLog.d(TAG, String.format("Download for %s complete.", RuntimeUtils.obscure(image.getFileIdentifier())));
                        }

                        if (error != null && FireLog.isLoggable(TAG, Log.WARN)) {
                            FireLog.w(TAG, String.format("SicsError encountered downloading %s: \"%s\"", RuntimeUtils.obscure(error.getFileId()), error.getDescription()));
                        }

                        // Errors also count here, so the downloaded count includes failed
                        // attempts.
                        ++downloadedImageCount;
                        downloadsFinished.release();
                    }
                });

                return true;
            } catch (SicsTransactionException ex) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Error requesting image to be downloaded: " + RuntimeUtils.obscure(image), ex);
                }
            }
        }

        return false;
    }

    /**
     * Used only for the debug line in process; unlike the switch in getSicsRequests, it omits the
     * numeric value for unknown orientations.
     */
    private static String orientationToString(final int orientation) {
        final String result;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                result = "portrait";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                result = "landscape";
                break;
            default:
                result = "unknown";
        }
        return result;
    }

    /**
     * Copies the configuration and builds the context with the platform's
     * createConfigurationContext.
     */
    public static final class DefaultConfigurationFactory implements ConfigurationFactory {
        @NonNull
        @Override
        public Configuration newConfiguration(@NonNull final Configuration current) {
            return new Configuration(current);
        }

        @NonNull
        @Override
        public Context createConfigurationContext(@NonNull final Context currentContext, @Nullable final Configuration configuration) {
            return currentContext.createConfigurationContext(configuration);
        }
    }

    /**
     * Supplies the configuration copy whose orientation process flips, and the context built from
     * it.
     */
    public interface ConfigurationFactory {
        @NonNull Configuration newConfiguration(@NonNull Configuration current);
        @NonNull Context createConfigurationContext(@NonNull Context currentContext, @Nullable Configuration newConfiguration);
    };

    /**
     * Pairs a resolved file identifier with the priority chosen for its orientation and fold
     * position.
     */
    private static final class SicsRequest {
        final IFileIdentifier fileId;
        @SicsImagePriority.PriorityValue
        final int priority;

        SicsRequest(@NonNull final IFileIdentifier fileId, @SicsImagePriority.PriorityValue final int priority) {
            this.fileId = fileId;
            this.priority = priority;
        }
    }

    /**
     * Inner (non-static) so completion handlers can update the prefetcher's counters. A state
     * change counts only when the current state is Downloaded; any error counts as completion with
     * that error.
     */
    private abstract class DownloadObserver extends SimpleSicsObserver {
        @Override
        public void onSicsImageChanged(final ISicsImage image) {
            if (image.getImageState(SicsOperationProgress.Current) == SicsImageState.Downloaded) {
                onDownloadComplete(image, null);
            }
        }

        @Override
        public void onSicsError(final ISicsImage image, final SicsError error) {
            onDownloadComplete(image, error);
        }

        protected abstract void onDownloadComplete(final ISicsImage image, @Nullable final SicsError error);
    }
}
