/*
 * Records a click on a slot as SlotMetricInfo. Orientation and time are captured when the object
 * is constructed, while the impression id and slot name are read through the MetricReportingInfo.
 * A click is always reported as recorded in the foreground.
 */
package com.amazon.firelauncher.metrics.viewability;

import android.content.Context;
import android.content.res.Configuration;

import com.amazon.firecard.template.MetricReportingInfo;

import javax.annotation.Nonnull;

public class SlotClick implements SlotMetricInfo {

  private final String orientation;
  private final String page;
  private final MetricReportingInfo metricsReportingInfo;
  private final long timeUTC;
  private final int rowIndex;

  public SlotClick(@Nonnull Context context, @Nonnull String page,
                   @Nonnull MetricReportingInfo metricReportingInfo) {
    // Row index -1 is used when the caller has no row position.
    this(context, page, metricReportingInfo, -1);
  }

  public SlotClick(@Nonnull Context context, @Nonnull String page,
                   @Nonnull MetricReportingInfo metricReportingInfo, @Nonnull int rowIndex) {
    // Orientation is fixed at construction. Any non-portrait configuration is recorded as
    // "landscape".
    this.orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
            ? "portrait"
            : "landscape";
    this.page = page;
    this.metricsReportingInfo = metricReportingInfo;
    // The wall-clock time of construction serves as the click time.
    this.timeUTC = System.currentTimeMillis();
    this.rowIndex = rowIndex;
  }

  @Override
  public String getImpressionId() {
    return metricsReportingInfo.getImpressionId();
  }

  @Override
  public String getPageType() {
    return this.page;
  }

  @Override
  public String getOrientation() {
    return this.orientation;
  }

  @Override
  public long getTimeUTC() {
    return this.timeUTC;
  }

  @Override
  public String getSlotName() {
    return metricsReportingInfo.getSlotName();
  }

  @Override
  public int getSlotRowIndex() {
    return this.rowIndex;
  }

  @Override
  public MetricReportingInfo getMetricReportingInfo() {
    return this.metricsReportingInfo;
  }

  @Override
  public boolean recordedInBackground() {
    // Always false, so ReportingPublisherDelegate tags clicks as "fg".
    return false;
  }
}
