/*
 * Each invoke builds a new SYNC_APPS_GRID_DELAY integer debug setting in the apps grid section,
 * seeded from the defaults' syncAppsGridDelay with fixed integer arguments 0, 10 and 1.
 */
package com.amazon.firelauncher.debugsettings

internal object SyncAppsGridDelaySetting : () -> DebugSetting {
    override fun invoke(): DebugSetting = DebugSetting(
        "SYNC_APPS_GRID_DELAY",
        DebugSettingSection.APPS_GRID,
        "Time to wait between loading of the apps grid from the DB and syncing with PackageManager/CMS",
        IntegerDebugValue(ModifiableDebugSettings.defaults.syncAppsGridDelay(), 0, 10, 1, "syncAppsGridDelay")
    )
}
