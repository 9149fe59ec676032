package com.amazon.firelauncher.metrics.viewability;

/**
 * Represents the conditions that need to be met for a {@link SlotSnapshot} to record an impression.
 */
interface ImpressionMetric {

    /**
     * Threshold and duration are both compared inclusively. The duration uses the same unit as the
     * snapshot timestamps.
     */
    Event getEvent();
    float getVisibilityThreshold();
    long getVisibilityDuration();
}
