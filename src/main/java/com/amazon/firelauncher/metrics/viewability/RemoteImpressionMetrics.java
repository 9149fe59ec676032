/*
 * Provides a fixed list of three impression metrics, each pairing an event with a visibility
 * threshold and a visibility duration. getMetrics hands out the same read-only list on every call,
 * and addListener appends listeners to an internal list.
 */
package com.amazon.firelauncher.metrics.viewability;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class RemoteImpressionMetrics implements ImpressionMetrics {
  /**
   * A threshold just above zero with a duration of zero, so a very small visible fraction
   * qualifies at once.
   */
  private final ImpressionMetric IMPRESSION_METRIC = new SimpleImpressionMetric(Event.IMPRESSION, 0.0001f, 0);
  private final ImpressionMetric IMPRESSION_MRC_METRIC = new SimpleImpressionMetric(Event.VIEWABLE_IMPRESSION_MRC, 0.5f, 1000);
  private final ImpressionMetric IMPRESSION_GROUPM_METRIC = new SimpleImpressionMetric(Event.VIEWABLE_IMPRESSION_GROUPM, 1.0f, 1000);
  /**
   * Read-only, so callers can't add or remove metrics. The order is the order listed here.
   */
  private List<ImpressionMetric> metrics = Collections.unmodifiableList(Arrays.asList(
          IMPRESSION_METRIC, IMPRESSION_MRC_METRIC, IMPRESSION_GROUPM_METRIC));
  private List<ImpressionMetricChangeListener> impressionMetricChangeListeners = new LinkedList<>();

  public RemoteImpressionMetrics() {
  }

  @Override
  public List<ImpressionMetric> getMetrics() {
    return metrics;
  }

  @Override
  public void addListener(ImpressionMetricChangeListener listener) {
    impressionMetricChangeListeners.add(listener);
  }

}
