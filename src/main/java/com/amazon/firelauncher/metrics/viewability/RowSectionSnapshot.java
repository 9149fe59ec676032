/*
 * Adapts a SectionalReportableSnapshot to the ReportableSnapshot interface by fixing one section
 * id. Code that reports through ReportableSnapshot never has to know which section it belongs to.
 * Each reportSlot overload forwards its view and reporting info together with that section id.
 */
package com.amazon.firelauncher.metrics.viewability;

import amazon.fluid.widget.SmallCoverStateContainer;

import android.view.View;
import android.widget.ImageView;

import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.view.CoverHolderFrame;
import com.amazon.firecard.view.CropCircle;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.metrics.SectionalReportableSnapshot;

public class RowSectionSnapshot implements ReportableSnapshot {

    /**
     * Fixed at construction, so every slot reported through this instance lands in the same
     * section.
     */
    private final String sectionId;
    private final SectionalReportableSnapshot snapshot;

    public RowSectionSnapshot(final String sectionId, final SectionalReportableSnapshot snapshot) {
        this.sectionId = sectionId;
        this.snapshot = snapshot;
    }

    @Override
    public void reportSlot(final ImageView view, final MetricReportingInfo metricReportingInfo) {
        snapshot.reportSlot(sectionId, view, metricReportingInfo);
    }

    @Override
    public void reportSlot(final CropCircle cropCircle, final MetricReportingInfo metricReportingInfo) {
        snapshot.reportSlot(sectionId, cropCircle, metricReportingInfo);
    }

    @Override
    public void reportSlot(final CoverHolderFrame coverHolderFrame, final MetricReportingInfo metricReportingInfo) {
        snapshot.reportSlot(sectionId, coverHolderFrame, metricReportingInfo);
    }

    @Override
    public void reportSlot(final SmallCoverStateContainer smallCoverStateContainer, final MetricReportingInfo metricReportingInfo) {
        snapshot.reportSlot(sectionId, smallCoverStateContainer, metricReportingInfo);
    }

    /**
     * Removal is not limited to this section. The view alone is passed on, and
     * RowSnapshot.removeSlot searches every section for it.
     */
    @Override
    public void removeSlot(final View view) {
        snapshot.removeSlot(view);
    }

}
