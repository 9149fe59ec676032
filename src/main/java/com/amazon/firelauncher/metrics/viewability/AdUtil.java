package com.amazon.firelauncher.metrics.viewability;

import com.amazon.firecard.template.MetricReportingInfo;

import java.util.concurrent.TimeUnit;

public class AdUtil {
    /**
     * Six hours, that is 21,600,000 ms.
     */
    public static final long METADATA_CACHE_ADJUSTED_TTL_MS = TimeUnit.HOURS.toMillis(6);

    private AdUtil() {
    }

    /**
     * True only for unserved reporting info older than the six-hour TTL. A slot without reporting
     * info never counts as expired.
     */
    static boolean isExpiredUnservedSlot(SlotMetricInfo slot) {
        MetricReportingInfo metricReportingInfo = slot.getMetricReportingInfo();
        return metricReportingInfo != null
                && metricReportingInfo.isUnserved()
                && isCacheTtlExpired(metricReportingInfo, METADATA_CACHE_ADJUSTED_TTL_MS);
    }

    /**
     * Checks if the card metadata has passed TTL.
     *
     * @param metricReportingInfo to check the TTL for
     * @param adjustedTtl the TTL in milliseconds
     * @return True if the TTL (Time to Live) of the cache has been satisfied.
     */
    public static boolean isCacheTtlExpired(MetricReportingInfo metricReportingInfo, long adjustedTtl) {
        if (metricReportingInfo == null) {
            return false;
        }

        long creationTime = metricReportingInfo.getCreationTime();

        // Strictly greater: with creation at 1,000 and a TTL of 21,600,000, expiry starts at
        // 21,601,001, not 21,601,000.
        return System.currentTimeMillis() - adjustedTtl > creationTime;
    }
}
