/*
 * Adapts another FilteringStrategy by wrapping each of its filters in a MetricLoggingFilterWrapper
 * that carries the given sub-event and a metric reporter. A new set of wrappers is built on every
 * getCardFilters call.
 */
package com.amazon.firelauncher.channels.filters;

import android.content.Context;

import com.amazon.firelauncher.legacy.FilteringStrategy;
import com.amazon.firelauncher.templatedatasources.Filterable.Filter;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firemetrics.MetricReporterProvider;

import java.util.HashSet;
import java.util.Set;

public class MetricLoggingFilteringStrategyWrapper extends BaseFilteringStrategy {

  private final FilteringStrategy wrappedStrategy;
  private final String subEvent;

  public MetricLoggingFilteringStrategyWrapper(
      FilteringStrategy wrappedStrategy, String subEvent) {
    this.wrappedStrategy = wrappedStrategy;
    this.subEvent = subEvent;
  }

  @Override
  public Set<Filter<LauncherCard>> getCardFilters(Context context) {
    Set<Filter<LauncherCard>> filterSet = new HashSet<>();

    // The reporter is looked up from the application context once per filter; the HashSet drops
    // wrappers that compare equal.
    for (Filter<LauncherCard> filter : wrappedStrategy.getCardFilters(context)) {
      filterSet.add(
          new MetricLoggingFilterWrapper(filter,
              MetricReporterProvider.getMetricReporter(context.getApplicationContext()),
              subEvent));
    }

    return filterSet;
  }

  @Override
  public String toString() {
    // Shows the wrapped strategy, so logs identify which strategy's filters were wrapped.
    return String.format("MetricWrapped(%s)", wrappedStrategy.toString());
  }
}
