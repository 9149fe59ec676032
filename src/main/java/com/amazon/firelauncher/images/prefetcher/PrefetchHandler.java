/*
 * Runs one prefetch job over a list of cards. It installs a trim listener that stops the job on
 * cache overflow or low storage, waits for the shared Sics cache, then passes each card's
 * templates to a single ImagePrefetcher. A stop flag, set by the listener or stopPrefetching, is
 * checked before each card. The outcome goes to a status callback, and PrefetchMetrics are built
 * from the prefetcher's counters. reportMetrics turns a stop reason and those metrics into event
 * metrics, and finish deregisters the listener.
 */
package com.amazon.firelauncher.images.prefetcher;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.images.LauncherSicsCache;
import com.amazon.firelauncher.images.imagelocator.ImageLocator;
import com.amazon.firelauncher.images.storage.DiskCache;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrefetchHandler {
    private static final String TAG = FireLog.getTag(PrefetchHandler.class);

    /**
     * Metric names for the per-count event metrics recorded by reportMetrics.
     */
    public static final String PROCESSED_CARD_COUNT = "processedCardCount";
    public static final String TOTAL_CARD_COUNT = "totalCardCount";
    public static final String PROCESSED_IMAGE_COUNT = "processedImageCount";
    public static final String DOWNLOADED_IMAGE_COUNT = "downloadedImageCount";
    public static final String DURATION = "duration";
    /**
     * Status strings attached to every metric, chosen by whether the stop reason is COMPLETED.
     */
    public static final String SUCCESSFUL = "SUCCESSFUL";
    public static final String FAILED = "FAILED";

    private Context context;

    private MetricReporter metricReporter;
    /**
     * Shared between the trim listener, stopPrefetching and the card loop, so it uses atomic
     * access.
     */
    private final AtomicBoolean isJobStopped = new AtomicBoolean(false);
    /**
     * Replaced on each doPrefetch call; finish deregisters whichever listener is current.
     */
    private DiskCache.OnTrimListener onTrimListener = null;
    private LauncherSicsCache sicsCache = null;

    public PrefetchHandler(Context context, MetricReporter metricReporter) {
        this.context = context;
        this.metricReporter = metricReporter;
    }

    public PrefetchMetrics doPrefetch(@NonNull final PrefetchJobService.TimeoutConfig timeoutConfig,
                                      @NonNull final List<LauncherCard> cardsForProcessing,
                                      @NonNull final PrefetchJobService.ImagePrefetcherFactory prefetcherFactory,
                                      @NonNull final ImageLocator imageLocator,
                                      @NonNull final PrefetchJobStatusCallback prefetchJobStatusCallback) {
        final long startTime = System.currentTimeMillis();
        // Clears a stop left by an earlier job, so a stop requested before this point is
        // discarded.
        isJobStopped.compareAndSet(true, false);
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, String.format("Prefetch job starting at %s", new Date(startTime)));
        }
        onTrimListener = new DiskCache.OnTrimListener() {
            @Override
            public void onTrim(final int level) {
                // level 0: cache overflow, level 1: low storage; any other level keeps the job running.
                switch (level) {
                    case 0:
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Stop current prefetch job because trim level is in overflow state");
                        }
                        // The status is reported before the flag is set. The card in progress
                        // still finishes, because the flag is only checked between cards.
                        prefetchJobStatusCallback.updateJobStatus(PrefetchJobService.JobStopReason.CACHE_TRIM_OVERFLOW_NO_RESCHEDULE);
                        isJobStopped.compareAndSet(false, true);
                        break;
                    case 1:
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "Stop current prefetch job because device is in low storage");
                        }
                        prefetchJobStatusCallback.updateJobStatus(PrefetchJobService.JobStopReason.CACHE_TRIM_LOW_STORAGE);
                        isJobStopped.compareAndSet(false, true);
                        break;
                    default:
                        break;
                }
            }
        };

        try {
            // On timeout or interrupt the job reports CACHE_NOT_READY and returns zero counts
            // without registering the listener.
            this.sicsCache = LauncherSicsCache.getInstance(context.getApplicationContext()).awaitReady(timeoutConfig.sicsReadyTimeout, timeoutConfig.sicsReadyTimeoutUnit);
        } catch (TimeoutException | InterruptedException ex) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                Thread t = Thread.currentThread();
                FireLog.w(TAG, String.format(Locale.US, "Thread %s(id=%d) error while waiting for Sics cache to become ready", t.getName(), t.getId()), ex);
            }
            prefetchJobStatusCallback.updateJobStatus(PrefetchJobService.JobStopReason.CACHE_NOT_READY);
            return new PrefetchMetrics(startTime, System.currentTimeMillis(), 0, 0, 0, 0, 0);
        }

        sicsCache.registerListener(onTrimListener);
        final int cardCount = cardsForProcessing.size();
        // One prefetcher for all cards, so its cumulative counters give job-wide totals.
        final ImagePrefetcher prefetcher = prefetcherFactory.createPrefetcher(context.getApplicationContext(), sicsCache, imageLocator);

        int processedCardCount = 0;
        for (LauncherCard card : cardsForProcessing) {
            // A stopped job returns partial metrics here without calling the status callback
            // again; the stopper reports its own reason.
            if (isJobStopped.get()) {
                return new PrefetchMetrics(startTime, System.currentTimeMillis(), cardCount, processedCardCount, prefetcher.getRequestedImageCount(), prefetcher.getPrefetchedImageCount(), prefetcher.getDownloadedImageCount());
            }
            // Copies the card's templates into a fresh list for the prefetcher.
            final List<Template> cardTemplates = new ArrayList<>(1);
            cardTemplates.addAll(card.getTemplates());
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Process card %s with %d templates", RuntimeUtils.obscure(card.getCardId()), cardTemplates.size()));
            }
            try {
                prefetcher.process(cardTemplates);
            } catch (final TimeoutException te) {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Prefetching images timed out for card " + RuntimeUtils.obscure(card.getCardId()), te);
                }
            }

            ++processedCardCount;
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Process completed");
            }
        }
        // Reached only if no stop was seen before any card.
        prefetchJobStatusCallback.updateJobStatus(PrefetchJobService.JobStopReason.COMPLETED);
        return new PrefetchMetrics(startTime, System.currentTimeMillis(), cardCount, processedCardCount, prefetcher.getRequestedImageCount(), prefetcher.getPrefetchedImageCount(), prefetcher.getDownloadedImageCount());
    }

    /**
     * Same as the full overload without remaining URIs, so no URI metrics are recorded.
     */
    public void reportMetrics(@NonNull final PrefetchJobService.JobStopReason jobStopReason, @NonNull final PrefetchMetrics metrics) {
        reportMetrics(jobStopReason, metrics, null);
    }

    /**
     * The duration metric is always recorded, with a reason only on failure. Count metrics are
     * skipped when zero, and the processed-card count is recorded whenever the total is non-zero,
     * even if it is 0. A non-null URI set always records its size, even 0, and adds a CDA_URI
     * metric only for CACHE_TRIM_MAX_ATTEMPTS.
     */
    public void reportMetrics(@NonNull final PrefetchJobService.JobStopReason jobStopReason, @NonNull final PrefetchMetrics metrics, @Nullable final Set<Uri> remainingUris) {
        final String reason = jobStopReason.getReason();
        final boolean successfulJob = jobStopReason == PrefetchJobService.JobStopReason.COMPLETED;
        final EventMetric jobMetric = new EventMetric(MetricsComponent.IMAGE_PREFETCHER.toString(), DURATION)
                .addStatus(successfulJob ? SUCCESSFUL : FAILED)
                .addDuration(metrics.getPrefetchDuration());

        if (!successfulJob) {
            jobMetric.addReason(reason);
        }
        try {
            metricReporter.record(jobMetric);
        } catch (MetricsValidationException ex) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
        }

        if (metrics.getTotalCardCount() != 0) {
            recordCount(TOTAL_CARD_COUNT, metrics.getTotalCardCount(), successfulJob, reason);
            recordCount(PROCESSED_CARD_COUNT, metrics.getProcessedCardCount(), successfulJob, reason);
        }
        if (metrics.getPrefetchedImageCount() != 0) {
            recordCount(PROCESSED_IMAGE_COUNT, metrics.getPrefetchedImageCount(), successfulJob, reason);
        }
        if (metrics.getDownloadedImageCount() != 0) {
            recordCount(DOWNLOADED_IMAGE_COUNT, metrics.getDownloadedImageCount(), successfulJob, reason);
        }

        if (remainingUris != null) {
            if (PrefetchJobService.JobStopReason.CACHE_TRIM_MAX_ATTEMPTS == jobStopReason &&
                    remainingUris.contains(PrefetchTrigger.CDA_URI)) {
                try {
                    metricReporter.record(getEventMetric("CDA_URI", 1L, false, reason));
                } catch (MetricsValidationException ex) {
                    RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
                }
            }

            recordCount("remainingUriCount", remainingUris.size(), successfulJob, reason);
        }

    }

    /**
     * Failed metrics carry the reason; successful ones do not.
     */
    public EventMetric getEventMetric(final String name, final long value, final boolean successful, final String reason) {
        final EventMetric metric = new EventMetric(MetricsComponent.IMAGE_PREFETCHER.toString(), name, value)
                .addStatus(successful ? SUCCESSFUL : FAILED);
        if (!successful) {
            metric.addReason(reason);
        }
        return metric;
    }

    /**
     * Takes effect at the next card boundary in doPrefetch, not inside the current card.
     */
    public void stopPrefetching() {
        isJobStopped.compareAndSet(false, true);
    }

    public DiskCache.OnTrimListener getOnTrimListener() {
        return onTrimListener;
    }

    /**
     * Skipped when no cache was ever obtained.
     */
    public void finish() {
        if (sicsCache != null) {
            sicsCache.deregisterListener(onTrimListener);
        }
    }

    /**
     * Reporting failures go to warnOrDie rather than propagating to the caller.
     */
    private void recordCount(final String name, final long value, final boolean successful, final String reason) {
        try {
            metricReporter.record(getEventMetric(name, value, successful, reason));
        } catch (MetricsValidationException ex) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", ex);
        }
    }

}
