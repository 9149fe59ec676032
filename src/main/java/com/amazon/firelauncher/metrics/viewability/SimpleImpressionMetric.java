/*
 * Immutable value holder that pairs an event with the visibility threshold and the visibility
 * duration needed for that event.
 */
package com.amazon.firelauncher.metrics.viewability;

class SimpleImpressionMetric implements  ImpressionMetric {
  private final Event event;
  private final float visibilityThreshold;
  /**
   * Stored and returned as given. No unit or range is checked here.
   */
  private final long visibilityDuration;


  public SimpleImpressionMetric(Event event, float visibilityThreshold, long visibilityDuration) {
    this.event = event;
    this.visibilityThreshold = visibilityThreshold;
    this.visibilityDuration = visibilityDuration;
  }

  @Override
  public Event getEvent() {
    return event;
  }

  @Override
  public float getVisibilityThreshold() {
    return visibilityThreshold;
  }

  @Override
  public long getVisibilityDuration() {
    return visibilityDuration;
  }
}
