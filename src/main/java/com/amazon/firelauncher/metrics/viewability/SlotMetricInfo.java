package com.amazon.firelauncher.metrics.viewability;

import com.amazon.firecard.template.MetricReportingInfo;

/**
 * Read-only view of a slot event shared by SlotClick and SlotSnapshot, from which
 * ReportingPublisherDelegate builds its metric.
 */
public interface SlotMetricInfo {
    String getImpressionId();

    String getPageType();

    String getOrientation();

    long getTimeUTC();

    String getSlotName();

    int getSlotRowIndex();

    boolean recordedInBackground();

    MetricReportingInfo getMetricReportingInfo();
}
