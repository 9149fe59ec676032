// Stand-in for the device metrics service client (Minerva client API): the client that metric
// events are handed to so they leave the device.
package com.amazon.minerva.client.api;

/**
 * Client that takes metric events for upload.
 */
public interface AmazonMinerva {

    /**
     * Hands one event to the metrics service.
     */
    void record(MetricEvent metricEvent);
}
