/*
 * Fans an event out to the first-party, third-party and fireTvPublisher publishers in that order.
 * It first drops the event when metrics are disabled, when the slot has no reporting info, or when
 * the slot was recorded in the background. Calls made on the main thread are moved to a handler on
 * the ad metrics looper; calls from any other thread publish synchronously on that thread.
 */
package com.amazon.firelauncher.metrics.viewability;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.consumercontext.AdsContextProviderHolder;

public class PublisherDelegate implements Publisher {
    private static final String TAG = FireLog.getTag(PublisherDelegate.class);

    private final Handler bgHandler;

    private final Publisher firstPartyPublisher;
    private final Publisher thirdPartyPublisher;
    private final Publisher fireTvPublisher;
    private final AdsContextProviderHolder adsContextProviderHolder;

    public PublisherDelegate(Context context) {
        this(new Handler(AdMetricsThread.getLooper()),
                new OdotPublisher(context),
                ThirdPartyAdsPublisher.create(context),
                FireTVPublisher.create(context),
                LauncherState.getAdsContextProviderHolder());
    }

    PublisherDelegate(Handler bgHandler, Publisher odotPublisher, Publisher thirdPartyAdsPublisher, Publisher ftvPublisher, AdsContextProviderHolder adsContextProviderHolder) {
        this.bgHandler = bgHandler;
        this.firstPartyPublisher = odotPublisher;
        this.thirdPartyPublisher = thirdPartyAdsPublisher;
        this.fireTvPublisher = ftvPublisher;
        this.adsContextProviderHolder = adsContextProviderHolder;
    }

    @Override
    public void publish(final Event event, final SlotMetricInfo slotMetricInfo) {
        // Checked on the calling thread at publish time, not when a posted task later runs.
        if (!this.adsContextProviderHolder.getAdsContextProvider().isMetricEnabled()) {
            return;
        }

        // Only the main looper is offloaded; a call from any other thread, not just the ad metrics
        // one, runs the publishers inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.bgHandler.post(new Runnable() {
                @Override
                public void run() {
                    PublisherDelegate.this.publishFromBackground(event, slotMetricInfo);
                }
            });
        } else {
            publishFromBackground(event, slotMetricInfo);
        }
    }

    protected void publishFromBackground(Event event, SlotMetricInfo slotMetricInfo) {
        if (slotMetricInfo.getMetricReportingInfo() == null) {
            return;
        }

        if (slotMetricInfo.recordedInBackground()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Not publishing for %s since it's recorded in the background", slotMetricInfo.getImpressionId()));
            }
            return;
        }

        // The order is fixed and each publisher applies its own filters; an exception thrown by
        // one stops the ones after it from running.
        this.firstPartyPublisher.publish(event, slotMetricInfo);
        this.thirdPartyPublisher.publish(event, slotMetricInfo);
        this.fireTvPublisher.publish(event, slotMetricInfo);
    }
}
