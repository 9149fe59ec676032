/*
 * Computes the next placement expiry from impression history rather than from a stored expiry
 * field. Tracking infos sit in a concurrent map keyed by impression ID, and getNextExpiry scans
 * all of them on each call. Each expiry is derived from the recorded impression time, the info's
 * ttl and its creation time. The tracker is marked initialized during construction, and readiness
 * and listener handling are delegated to an initialization handler created over this tracker and
 * the impression history.
 */
package com.amazon.firelauncher.ads;

import com.amazon.firecard.utility.Initialized;
import com.amazon.firelauncher.metrics.viewability.AdUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Expiry tracker that derives expiries from impression times and does not
 * hold the final placement.
 */
public class ImpressionBasedExpiryTracker implements PlacementsExpiryTracker.ExpiryTrackerDelegate {
    /**
     * Keyed by impression ID: adding a second info with the same impression ID replaces the first,
     * and remove drops whatever info currently holds that ID.
     */
    private final Map<String, PlacementsExpiryTracker.ExpiryTrackerDelegate.ExpiryTrackingInfo> metricInfos = new ConcurrentHashMap<>();
    private final AdImpressionHistory impressionHistory;
    private final Initialized.InitializationHandler<PlacementsExpiryTracker.ExpiryTrackerDelegate> initHandler;

    public ImpressionBasedExpiryTracker(AdImpressionHistory impressionHistory) {
        this.impressionHistory = impressionHistory;
        this.initHandler = Initialized.InitializationHandler.create(this, impressionHistory);
        this.initHandler.setInitialized();
    }

    @Override
    public void clear() {
        metricInfos.clear();
    }

    @Override
    public void add(PlacementsExpiryTracker.ExpiryTrackerDelegate.ExpiryTrackingInfo trackingInfo) {
        metricInfos.put(trackingInfo.impressionId, trackingInfo);
    }

    @Override
    public void remove(PlacementsExpiryTracker.ExpiryTrackerDelegate.ExpiryTrackingInfo trackingInfo) {
        metricInfos.remove(trackingInfo.impressionId);
    }

    @Override
    public PlacementExpiry getNextExpiry(long since) {
        String nextId = null;
        long nextExpiry = Long.MAX_VALUE;

        for (Map.Entry<String, PlacementsExpiryTracker.ExpiryTrackerDelegate.ExpiryTrackingInfo> entry : metricInfos.entrySet()) {
            String id = entry.getKey();
            PlacementsExpiryTracker.ExpiryTrackerDelegate.ExpiryTrackingInfo metricInfo = entry.getValue();
            Long impressionTime = impressionHistory.getImpressionTime(id);

            long exp;
            // With no impression yet, the expiry is creationTime + METADATA_CACHE_ADJUSTED_TTL_MS
            // - ttl, so an unshown item expires ttl earlier than the cache limit. For example,
            // creation 1000 and ttl 60000 give 1000 + METADATA_CACHE_ADJUSTED_TTL_MS - 60000.
            if (impressionTime == null) {
                exp = metricInfo.creationTime + AdUtil.METADATA_CACHE_ADJUSTED_TTL_MS - metricInfo.ttl;
            } else {
                // After an impression, the expiry is ttl after the impression but never past the
                // cache limit. For example, an impression at 5000, ttl 60000 and creation 1000
                // give min(65000, 1000 + METADATA_CACHE_ADJUSTED_TTL_MS).
                exp = Math.min(impressionTime + metricInfo.ttl, metricInfo.creationTime + AdUtil.METADATA_CACHE_ADJUSTED_TTL_MS);
            }

            // If the expiry is after since, store it as our next nearest expiry.
            if ((exp > since) && (exp < nextExpiry)) {
                nextId = metricInfo.expiryId;
                nextExpiry = exp;
            }
        }

        // Only expiries strictly after since count, so one equal to since is skipped. If nothing
        // qualifies, or the map is empty, null is returned. The returned ID is the info's
        // expiryId, not the map key.
        return (nextExpiry < Long.MAX_VALUE) ? new PlacementExpiry(nextId, nextExpiry) : null;
    }

    @Override
    public boolean isInitialized() {
        return initHandler.isInitialized();
    }

    @Override
    public void addInitializationListener(Initialized.InitializationListener<PlacementsExpiryTracker.ExpiryTrackerDelegate> initializationListener) {
        initHandler.addInitializationListener(initializationListener);
    }

    @Override
    public void removeInitializationListener(Initialized.InitializationListener<PlacementsExpiryTracker.ExpiryTrackerDelegate> initializationListener) {
        initHandler.removeInitializationListener(initializationListener);
    }
}
