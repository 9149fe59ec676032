/*
 * Types of viewability events: impressions, clicks, feedback and streams.
 */
package com.amazon.firelauncher.metrics.viewability;

public enum EventType {
    VIEWABLE_IMPRESSION_GROUPM,
        VIEWABLE_IMPRESSION_MRC,
        IMPRESSION,
        CLICK,
        FEEDBACK,
        STREAM
}
