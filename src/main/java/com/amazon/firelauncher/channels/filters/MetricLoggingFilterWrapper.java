package com.amazon.firelauncher.channels.filters;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.CardUtils;
import com.amazon.firemetrics.AdMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.Objects;

/**
 * A wrapper around a {@link Filterable.Filter} that will log the result of
 * {@link #shouldAllow(LauncherCard)} as an "impr_op_missed" ad engagement event if
 * {@code shouldAllow} returns false and the card is an ads card.
 * <p>
 * The sub-event given to the wrapper is recorded as the reason for why the ad was missed.
 */
public class MetricLoggingFilterWrapper implements Filterable.Filter<LauncherCard> {

  private static final String TAG = FireLog.getTag(MetricLoggingFilterWrapper.class);

  private final Filterable.Filter<LauncherCard> wrappedFilter;
  private final MetricReporter metricReporter;
  private final String subEvent;

  /**
   * Create a metric logging wrapper
   *
   * @param wrappedFilter The filter to wrap
   * @param metricReporter The method that metrics are recorded
   * @param subEvent The sub-event of the "impr_op_missed" event that should be applied to the
   *     metric
   */
  public MetricLoggingFilterWrapper(Filterable.Filter<LauncherCard> wrappedFilter,
                                    MetricReporter metricReporter,
                                    String subEvent) {
    this.wrappedFilter = wrappedFilter;
    this.metricReporter = metricReporter;
    this.subEvent = subEvent;
  }

  @Override
  public boolean shouldAllow(LauncherCard item) {
    // The wrapped result is always returned unchanged; recording the metric is only a side effect.
    boolean shouldAllow = this.wrappedFilter.shouldAllow(item);
    // An event is recorded only for ads cards that the wrapped filter rejects. Allowed cards and
    // non-ads cards produce nothing.
    if (CardUtils.isAdsCard(item) && !shouldAllow) {
      AdMetric m = new AdMetric(
          MetricsComponent.AD_ENGAGEMENT.toString(),
          "impr_op_missed");
      m.addProducer(item.getUniqueId());
      m.addTarget(item.getTarget());
      // The sub-event given at construction is reported as the reason the ad was missed.
      m.addReason(subEvent);
      try {
        metricReporter.record(m);
      } catch (MetricsValidationException ex) {
        RuntimeUtils.warnOrDie(TAG, "Error recording metric " + AdMetric.class.toString() + ". Message: " + ex.getMessage());
      }
    }
    return shouldAllow;
  }

  @Override
  public int hashCode() {
    // Equality and hash cover the wrapped filter, reporter and sub-event. Wrappers built from
    // equal inputs compare equal, and a difference in any one keeps them distinct.
    return Objects.hash(wrappedFilter, metricReporter, subEvent);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MetricLoggingFilterWrapper metricFilter = (MetricLoggingFilterWrapper) o;
    return Objects.equals(wrappedFilter, metricFilter.wrappedFilter) &&
        Objects.equals(metricReporter, metricFilter.metricReporter) &&
        Objects.equals(subEvent, metricFilter.subEvent);
  }
}
