/*
 * Supplies a filter set holding only BasicCardFilters.NONE, whatever the context.
 */
package com.amazon.firelauncher.channels.filters;

import android.content.Context;

import com.amazon.firelauncher.templatedatasources.Filterable.Filter;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Collections;
import java.util.Set;

/**
 * Strategy used to filter out all cards.
 */
public final class FilterOutAllFilteringStrategy extends BaseFilteringStrategy {
  @Override
  public Set<Filter<LauncherCard>> getCardFilters(Context context) {
    // The returned one-element set is immutable, so callers cannot add filters to it.
    return Collections.singleton(BasicCardFilters.NONE);
  }
}
