/*
 * Narrows the base refresh decision for a data source whose items carry dwell metrics, using a
 * DisruptiveUpdateSwitch. Selecting this data source's own page never triggers a refresh while the
 * switch is off, and initialization of a different data source never triggers one; every other
 * event goes to the base check. create constructs the tracker with a new switch and then calls
 * init. The package-private constructor lets callers supply their own switch but leaves calling
 * init to them.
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
 * Manages PlacementExpiry instances for non disruptive refresh scenarios. In non disruptive refresh scenarios,
 * data source items have dwell metric info and therefore their expiry must be discovered via dwell metric info.
 */
public class NonDisruptivePlacementsExpiryTracker extends PlacementsExpiryTracker {
    private static final String TAG = FireLog.getTag(NonDisruptivePlacementsExpiryTracker.class);

    private final DisruptiveUpdateSwitch disruptiveUpdateSwitch;
    private final String dataSourceTarget;

    static NonDisruptivePlacementsExpiryTracker create(String dataSourceTarget,
                                               ExpiryTrackerDelegate expiryTrackerDelegate,
                                               Context context,
                                               DataSource<LauncherCard> dataSource,
                                               RemoteSettingsAccess remoteSettingsAccess,
                                               Executor metricsExecutor) {

        // Each tracker built here gets its own switch, which registers its own initialization and
        // update listeners with the weblab controller for this context.
        NonDisruptivePlacementsExpiryTracker expiryTracker = new NonDisruptivePlacementsExpiryTracker(dataSourceTarget, expiryTrackerDelegate, context,
                dataSource, remoteSettingsAccess, new DisruptiveUpdateSwitch(context), metricsExecutor);
        expiryTracker.init();
        return expiryTracker;
    }

    NonDisruptivePlacementsExpiryTracker(String dataSourceTarget,
                                         ExpiryTrackerDelegate expiryTrackerDelegate,
                                         Context context,
                                         DataSource<LauncherCard> dataSource,
                                         RemoteSettingsAccess remoteSettingsAccess,
                                         DisruptiveUpdateSwitch disruptiveUpdateSwitch,
                                         Executor metricsExecutor) {
        super(dataSourceTarget, expiryTrackerDelegate, context, dataSource, remoteSettingsAccess, metricsExecutor);
        this.dataSourceTarget = dataSourceTarget;
        this.disruptiveUpdateSwitch = disruptiveUpdateSwitch;
    }

    @Override
    RefreshCheck isRefreshNeeded(AdsRefreshEvent event, String target, long adsHash) {
        // For example, PAGE_SELECTED for this target while isDisruptive() is false returns not
        // needed; the same event with the switch on, or for another target, falls through to the
        // base check.
        if (event == AdsRefreshEvent.PAGE_SELECTED) {
            if (dataSourceTarget.equals(target) && !disruptiveUpdateSwitch.isDisruptive()) {
                    return RefreshCheck.notNeeded(null);
            }
        } else if ((event == AdsRefreshEvent.DATASOURCE_INIT) && !dataSourceTarget.equals(target)) {
            // Initialization of another data source does not require a refresh here
            return RefreshCheck.notNeeded(null);
        }
        // Everything not vetoed above, including DATASOURCE_INIT for this target, is decided by
        // the base class, so this override can only suppress refreshes, never add them.
        return super.isRefreshNeeded(event, target, adsHash);
    }
}
