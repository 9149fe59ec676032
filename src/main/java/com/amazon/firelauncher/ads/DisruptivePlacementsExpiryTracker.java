/*
 * Narrows the base expiry tracker's refresh decision for a data source whose items carry no dwell
 * information. Instances are built only through create, which constructs the tracker and then
 * calls init, so callers never get one that skipped init. isRefreshNeeded first ignores events for
 * other targets, then defers to the base check, and finally vetoes a refresh when the incoming ads
 * hash matches the one already held, which covers returning to the same placement after an ad
 * click.
 */
package com.amazon.firelauncher.ads;

import android.content.Context;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.magazine.AdsRefreshEvent;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.concurrent.Executor;

/**
 * Manages ready item expiry for disruptive refresh scenarios. That is when items
 * for the target data source does not have any dwell signal information.
 */
class DisruptivePlacementsExpiryTracker extends PlacementsExpiryTracker {
    private static final String TAG = FireLog.getTag(DisruptivePlacementsExpiryTracker.class);

    /**
     * Kept here because isRefreshNeeded compares each event target against it before it consults
     * the base class.
     */
    private final String dataSourceTarget;

    static DisruptivePlacementsExpiryTracker create(String dataSourceTarget,
                                               ExpiryTrackerDelegate expiryTrackerDelegate,
                                               Context context,
                                               DataSource<LauncherCard> dataSource,
                                               RemoteSettingsAccess remoteSettingsAccess,
                                               Executor metricsExecutor) {

        DisruptivePlacementsExpiryTracker expiryTracker = new DisruptivePlacementsExpiryTracker(dataSourceTarget, expiryTrackerDelegate, context,
                dataSource, remoteSettingsAccess, metricsExecutor);
        expiryTracker.init();
        return expiryTracker;
    }

    /**
     * Private so that create is the only way in, and init always runs right after construction.
     */
    private DisruptivePlacementsExpiryTracker(String dataSourceTarget,
                                              ExpiryTrackerDelegate expiryTrackerDelegate,
                                              Context context,
                                              DataSource<LauncherCard> dataSource,
                                              RemoteSettingsAccess remoteSettingsAccess,
                                              Executor metricsExecutor) {

        super(dataSourceTarget, expiryTrackerDelegate, context, dataSource, remoteSettingsAccess, metricsExecutor);
        this.dataSourceTarget = dataSourceTarget;
    }

    @Override
    RefreshCheck isRefreshNeeded(AdsRefreshEvent event, String target, long adsHash) {
        // Events aimed at any other target never lead to a refresh here, whatever the base class
        // would decide; this case passes a null reason.
        if (!dataSourceTarget.equals(target)) {
            return RefreshCheck.notNeeded(null);
        }
        RefreshCheck check = super.isRefreshNeeded(event, target, adsHash);
        if (!check.needed) {
            return check;
        }
        // A hash of zero never suppresses a refresh. Otherwise, for example, an incoming hash of
        // 42 with getAdsHash() also returning 42 cancels a refresh the base check asked for, while
        // 43 against 42 keeps it.
        if (adsHash != 0 && (adsHash == getAdsHash())) {
            return RefreshCheck.notNeeded("User return to the same ads placement after Ads click");
        }
        return check;
    }
}
