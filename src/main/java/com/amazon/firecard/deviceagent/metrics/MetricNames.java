package com.amazon.firecard.deviceagent.metrics;

/**
 * Metric names are basically sub-sets that help classify related metrics in some useful manner
 */
public class MetricNames {

    /** Published when a refresh request is sent to a producer. */
    public static final String REFRESH_CARDS = "REFRESH_CARDS";
    /** Published when payload during cards refresh is provided/not provided. Distinguishes between full refresh & card refresh */
    public static final String PAYLOAD = "PAYLOAD";
    /** Published when a producer receives a refresh request, but defers it due to sync lost state */
    public static final String PRODUCER_SYNC_LOST = "PRODUCER_SYNC_LOST";
    public static final String OUT_OF_ORDER = "OUT_OF_ORDER";
}
