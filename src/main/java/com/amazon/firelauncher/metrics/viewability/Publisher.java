package com.amazon.firelauncher.metrics.viewability;

/**
 * Any class that implements this interface is allowed publish or send metrics to their final resting spot
 */
public interface Publisher {
    /**
     * Receives each event together with the slot it was recorded for.
     */
    void publish(Event event, SlotMetricInfo metricInfo);
}
