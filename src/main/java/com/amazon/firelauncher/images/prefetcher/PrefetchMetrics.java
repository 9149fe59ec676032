/*
 * Holds the timing and count figures from one prefetch run as an immutable value object. The
 * constructor sets all seven fields once and the getters return them unchanged.
 * getPrefetchDuration is the only derived value: the end time minus the start time in
 * milliseconds.
 */
package com.amazon.firelauncher.images.prefetcher;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * Object holding some metrics from prefetch
 */
public class PrefetchMetrics {
    private static final String TAG = FireLog.getTag(PrefetchMetrics.class);

    /**
     * The start and end times are only combined in getPrefetchDuration, which expects the end to
     * be no earlier than the start.
     */
    private final long prefetchStartTime;
    private final long prefetchEndTime;
    /** Total card count from all rows combined */
    private final int totalCardCount;
    /**
     * This is the processed subset of the cards; it is kept next to totalCardCount so the two can
     * be compared.
     */
    private final int processedCardCount;
    /**
     * The image counts are longs while the card counts are ints; the constructor arguments must
     * follow the same order as these fields.
     */
    private final long requestedImageCount;
    private final long prefetchedImageCount;
    private final long downloadedImageCount;

    public PrefetchMetrics(final long prefetchStartTime, final long prefetchEndTime, final int totalCardCount,
            final int processedCardCount, final long requestedImageCount, final long prefetchedImageCount,
            final long downloadedImageCount) {
        this.prefetchStartTime = prefetchStartTime;
        this.prefetchEndTime = prefetchEndTime;
        this.totalCardCount = totalCardCount;
        this.processedCardCount = processedCardCount;
        this.requestedImageCount = requestedImageCount;
        this.prefetchedImageCount = prefetchedImageCount;
        this.downloadedImageCount = downloadedImageCount;
    }

    public long getPrefetchStartTime() {
        return prefetchStartTime;
    }

    public long getPrefetchEndTime() {
        return prefetchEndTime;
    }

    /**
     * Returns total number of cards across all rows
     */
    public int getTotalCardCount() {
        return totalCardCount;
    }

    /**
     * Returns total number of cards processed/prefetched.
     */
    public int getProcessedCardCount() {
        return processedCardCount;
    }

    public long getRequestedImageCount() {
        return requestedImageCount;
    }

    public long getPrefetchedImageCount() {
        return prefetchedImageCount;
    }

    public long getDownloadedImageCount() {
        return downloadedImageCount;
    }

    /**
     * Returns duration of the prefetch job in milliseconds.
     */
    public long getPrefetchDuration() {
        // A reversed pair of times is clamped instead of going negative. For example, start 1000
        // and end 1500 returns 500, but start 1000 and end 900 logs an error and returns 0 rather
        // than -100.
        if (prefetchEndTime < prefetchStartTime) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Job end time is earlier than start time, returning 0 for duration");
            }
            return 0;
        }
        return prefetchEndTime - prefetchStartTime;
    }
}
