package com.amazon.firemetrics;

/**
 * A reporter that can log the metrics it records.
 */
public interface DebuggableMetrics {

    void setShouldLogMetrics(boolean shouldLogMetrics);
}
