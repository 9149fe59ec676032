package com.amazon.firecard.view.metrics;

import amazon.fluid.widget.SmallCoverStateContainer;

import android.view.View;
import android.widget.ImageView;

import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.view.CoverHolderFrame;
import com.amazon.firecard.view.CropCircle;

/**
 * A {@link ReportableSnapshot} whose slots are filed under the id of the section showing them.
 */
public interface SectionalReportableSnapshot {

    void reportSlot(String sectionId, ImageView view, MetricReportingInfo metricReportingInfo);

    void reportSlot(String sectionId, CropCircle cropCircle, MetricReportingInfo metricReportingInfo);

    void reportSlot(String sectionId, CoverHolderFrame coverHolderFrame, MetricReportingInfo metricReportingInfo);

    void reportSlot(String sectionId, SmallCoverStateContainer smallCoverStateContainer,
            MetricReportingInfo metricReportingInfo);

    void removeSlot(View view);

    /**
     * Forgets every slot of the section.
     */
    void clear(String sectionId);
}
