/*
 * Reports the apps grid sync settings: whether syncing and grid loading are on, both from the
 * build-type debug settings, and a delay in seconds from a device-dependent delay.
 */
package com.amazon.firelauncher.appsgrid.manager;

import com.amazon.firelauncher.Delay;
import com.amazon.firelauncher.DeviceDependentSyncDelay;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;

import java.util.concurrent.TimeUnit;

public class SyncConfiguration {

    private final Delay delay;

    public SyncConfiguration() {
        this.delay = new DeviceDependentSyncDelay();
    }

    public int getDelay() {
        return getDefaultDelay();
    }

    public boolean isSyncEnabled() {
        return BuildTypeBasedDebugSettings.getInstance().syncAppsGrid();
    }

    public TimeUnit timeUnit() {
        return TimeUnit.SECONDS;
    }

    public int getDefaultDelay() {
        // Converts the device-dependent delay to whole seconds, matching the SECONDS unit from
        // timeUnit().
        return (int) delay.as(TimeUnit.SECONDS);
    }

    public boolean shouldLoadAppsGrid() {
        return BuildTypeBasedDebugSettings.getInstance().shouldLoadAppsGrid();
    }
}
