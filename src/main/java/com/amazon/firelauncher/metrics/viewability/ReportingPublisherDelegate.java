/*
 * Extends PublisherDelegate so that each event published from the background is also recorded as
 * an ad-engagement AdMetric. The MetricReporter is fetched once from the context in the
 * constructor and reused for every event. A metric is only built when the slot carries
 * MetricReportingInfo and AdUtil.isExpiredUnservedSlot does not flag it.
 */
package com.amazon.firelauncher.metrics.viewability;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firemetrics.AdMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.LinkedList;
import java.util.List;

public class ReportingPublisherDelegate extends PublisherDelegate {

  private static final String TAG = FireLog.getTag(ReportingPublisherDelegate.class);

  private final MetricReporter metricReporter;

  public ReportingPublisherDelegate(Context context) {
    super(context);
    metricReporter = MetricReporterProvider.getMetricReporter(context);
  }

  @Override
  protected void publishFromBackground(Event event, SlotMetricInfo snapshot) {
    // The parent's publishing runs first and always happens, even when no ad metric is recorded
    // below.
    super.publishFromBackground(event, snapshot);

    MetricReportingInfo metricReportingInfo = snapshot.getMetricReportingInfo();
    if (metricReportingInfo == null || AdUtil.isExpiredUnservedSlot(snapshot)) {
      return;
    }

    // A single timestamp feeds both the expiry check and the duration, so the two values agree.
    long now = System.currentTimeMillis();
    List<String> statuses = new LinkedList<>();

    AdMetric metric = new AdMetric(MetricsComponent.AD_ENGAGEMENT.toString(), event.getEventType().name());
    String pageType = snapshot.getPageType();
    if (pageType != null) {
      metric.addTarget(pageType);
    }
    if (metricReportingInfo.getSlotName() != null) {
      metric.addTrigger(metricReportingInfo.getSlotName());
    }
    if (metricReportingInfo.getExpiry() != null) {
      // Only a time strictly later than the expiry counts as expired. With no expiry set, no
      // expiry status is added.
      statuses.add(now > metricReportingInfo.getExpiry() ? "expired" : "unexpired");
    }
    metric.addReason(snapshot.recordedInBackground() ? "bg" : "fg");

    statuses.add(metricReportingInfo.isUnserved() ? "unserved" : "served");
    // For example, a past expiry on an unserved slot gives "expired,unserved", while a slot with
    // no expiry gives just "served".
    metric.addStatus(TextUtils.join(",", statuses));
    // Elapsed time since the reporting info was created, measured against the same now.
    metric.addDuration(now - metricReportingInfo.getCreationTime());
    // The impression id's hash code is sent as the producer, not the id itself.
    metric.addProducer(String.valueOf(metricReportingInfo.getImpressionId().hashCode()));
    try {
      metricReporter.record(metric);
    } catch (MetricsValidationException e) {
      // A metric that fails validation is handed to warnOrDie instead of being thrown from this
      // method.
      RuntimeUtils.warnOrDie(TAG, "Invalid metric", e);
    }
  }
}
