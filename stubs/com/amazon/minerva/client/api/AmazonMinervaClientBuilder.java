// Stand-in for the device metrics service client (Minerva client API): builds the client that
// events are recorded with. This build has no metrics service, so the built client writes each
// event to the device log, where it can be read back.
package com.amazon.minerva.client.api;

import android.content.Context;
import android.util.Log;

import java.util.Objects;

/**
 * Builder of {@link AmazonMinerva} clients.
 */
public final class AmazonMinervaClientBuilder {

    private static final String TAG = "MinervaClient";

    private final Context context;
    private String region;

    private AmazonMinervaClientBuilder(final Context context) {
        this.context = Objects.requireNonNull(context);
    }

    public static AmazonMinervaClientBuilder standard(final Context context) {
        return new AmazonMinervaClientBuilder(context);
    }

    public AmazonMinervaClientBuilder withRegion(final String region) {
        this.region = region;
        return this;
    }

    public AmazonMinerva build() {
        final String packageName = context.getPackageName();
        final String clientRegion = region;
        return new AmazonMinerva() {
            @Override
            public void record(final MetricEvent metricEvent) {
                Log.i(TAG, packageName + " [" + clientRegion + "] " + metricEvent);
            }
        };
    }
}
