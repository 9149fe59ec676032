package com.amazon.firecard.view.metrics;

import amazon.fluid.widget.SmallCoverStateContainer;

import android.view.View;
import android.widget.ImageView;

import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.view.CoverHolderFrame;
import com.amazon.firecard.view.CropCircle;

/**
 * Receives the image slots a bound card shows, with the metric data of the item in each slot.
 */
public interface ReportableSnapshot {

    void reportSlot(ImageView view, MetricReportingInfo metricReportingInfo);

    void reportSlot(CropCircle cropCircle, MetricReportingInfo metricReportingInfo);

    void reportSlot(CoverHolderFrame coverHolderFrame, MetricReportingInfo metricReportingInfo);

    void reportSlot(SmallCoverStateContainer smallCoverStateContainer, MetricReportingInfo metricReportingInfo);

    /**
     * Forgets the slot of the given view.
     */
    void removeSlot(View view);
}
