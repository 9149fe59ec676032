package com.amazon.firecard.template.utils;

import com.amazon.firecard.template.MetricReportingInfo;

/**
 * An item whose display is reported with {@link MetricReportingInfo}.
 */
public interface ReportableItem {

    /**
     * @return the reporting info of this item, or <code>null</code> if it has none
     */
    MetricReportingInfo getMetricReportingInfo();
}
