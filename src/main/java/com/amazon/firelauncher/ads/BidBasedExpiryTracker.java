package com.amazon.firelauncher.ads;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firelauncher.metrics.viewability.AdUtil;

import java.util.Comparator;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * Expiry tracker ordered by placement expiry.
 * This expiry tracker will continue to hold the final eligible placement (if impression history exists) rather than
 * discarding it immediately.
 */
public class BidBasedExpiryTracker implements PlacementsExpiryTracker.ExpiryTrackerDelegate {
    private static final String TAG = FireLog.getTag(BidBasedExpiryTracker.class);
    /**
     * The comparator reads this marker as the empty ID, the lowest string. Under the reversed
     * tie-break a probe carrying it sorts after every real entry with the same expiry.
     */
    private static final String HEAD_MARKER = TAG;  // Dummy tracking info to mark the head of the list
    private final NavigableSet<PlacementsExpiryTracker.ExpiryTrackerDelegate.ExpiryTrackingInfo> trackingInfos = new TreeSet<>(new Comparator<PlacementsExpiryTracker.ExpiryTrackerDelegate.ExpiryTrackingInfo>() {
        @Override
        public int compare(PlacementsExpiryTracker.ExpiryTrackerDelegate.ExpiryTrackingInfo o1, PlacementsExpiryTracker.ExpiryTrackerDelegate.ExpiryTrackingInfo o2) {
            // Entries sort ascending by expiry, and equal expiries sort by impression ID
            // descending. The TreeSet treats two infos as the same element only when both compare
            // equal, and add() then keeps the one already present.
            int cmp = Long.compare(o1.expiry, o2.expiry);
            if (cmp != 0) {
                return cmp;
            }
            // It's possible for multiple expiry time stamps to be equal due to time granularity, so use impression ID as a tie breaker.
            return getImpressionId(o1).compareTo(getImpressionId(o2)) * -1;
        }

        // A null info or a null ID compares as "unset", so entries without an ID all tie with each
        // other.
        private String getImpressionId(PlacementsExpiryTracker.ExpiryTrackerDelegate.ExpiryTrackingInfo info) {
            if (info == null) {
                return "unset";
            }
            String id = info.impressionId;
            return (id == null) ? "unset" : (id.equals(HEAD_MARKER)) ? ("") : id;
        }
    });
    private final AdImpressionHistory impressionHistory;

    public BidBasedExpiryTracker(AdImpressionHistory impressionHistory) {
        this.impressionHistory = impressionHistory;
    }

    public BidBasedExpiryTracker() {
        this(null);
    }

    @Override
    public void clear() {
        trackingInfos.clear();
    }

    @Override
    public void add(ExpiryTrackingInfo trackingInfo) {
        trackingInfos.add(trackingInfo);
    }

    @Override
    public void remove(ExpiryTrackingInfo trackingInfo) {
        trackingInfos.remove(trackingInfo);
    }

    @Override
    public PlacementExpiry getNextExpiry(long now) {
        // Probe that marks the head; higher() from here returns the first real entry after it.
        PlacementsExpiryTracker.ExpiryTrackerDelegate.ExpiryTrackingInfo nextExpiry = new PlacementsExpiryTracker.ExpiryTrackerDelegate.ExpiryTrackingInfo("expiryId", HEAD_MARKER, 0, now);
        boolean skippedSomething = false;
        // This is true whenever history is available. Without history the loop stops at the first
        // entry after the probe.
        boolean expirableTargetFound = (impressionHistory != null);

        // The assignment inside the loop condition always yields true. It only records that an
        // entry without an impression was stepped over.
        do {
            // Walk forward past entries that have no recorded impression yet, when impression history is available.
            nextExpiry = trackingInfos.higher(nextExpiry);
        } while(nextExpiry != null && expirableTargetFound && (impressionHistory.getImpressionTime(nextExpiry.impressionId) == null) && (skippedSomething = true));

        if (nextExpiry == null) {
            if (skippedSomething && expirableTargetFound) {
                // We're at the tail and have previously skipped a slot, return the final slot to keep its dwell impression alive.
                nextExpiry = trackingInfos.descendingIterator().next();
                // The held tail slot expires at its creation time plus the cache TTL, not at its
                // own expiry. The set is non-empty here because an entry was skipped.
                return new PlacementExpiry(nextExpiry.expiryId, nextExpiry.creationTime + AdUtil.METADATA_CACHE_ADJUSTED_TTL_MS);
            }
            // Null when the set is empty, nothing lies past the probe, or every later entry lacked
            // an impression while nothing was skipped.
            return null;
        }
        return new PlacementExpiry(nextExpiry.expiryId, nextExpiry.expiry);
    }

    @Override
    public void addInitializationListener(Initialized.InitializationListener<PlacementsExpiryTracker.ExpiryTrackerDelegate> initializationListener) {
        if (initializationListener != null) {
            // This tracker is always initialized, so the listener is called at once and never
            // stored.
            initializationListener.onInitialized(this);
        }
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    /**
     * There is nothing to remove because listeners are never kept.
     */
    @Override
    public void removeInitializationListener(Initialized.InitializationListener<PlacementsExpiryTracker.ExpiryTrackerDelegate> initializationListener) {

    }
}
