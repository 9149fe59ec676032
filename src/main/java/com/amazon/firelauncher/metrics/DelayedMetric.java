package com.amazon.firelauncher.metrics;

/**
 * Defines a metric whose reporting is delayed.
 */
public interface DelayedMetric {
    /**
     * Receives the outcome of the metric: reported, timed out or cancelled.
     */
    interface Callback {
        void onReported(DelayedMetric delayedMetric);
        void onTimeout();
        void onCancel();
    }

    /**
     * Cancel the metric and notify callback using {@link Callback#onCancel()}.
     */
    void cancel();

    /**
     * Performs the reporting of the metric. Any implementation should follow up with a call to
     * {@link Callback#onReported(DelayedMetric)}.
     */
    void reportWhenReady();
}
