package com.amazon.firelauncher.channels.filters;

/**
 * Listener for changes to the card filters of a filtering strategy.
 */
public interface FilterSetChangeListener {

  /**
   * Called when the card filters returned by a filtering strategy change.
   */
  void onFilterSetChanged();
}
