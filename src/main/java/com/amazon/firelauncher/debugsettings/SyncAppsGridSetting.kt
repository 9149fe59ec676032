/*
 * Each invoke builds a new boolean SYNC_APPS_GRID debug setting in the apps grid section, seeded
 * from the defaults' syncAppsGrid value.
 */
package com.amazon.firelauncher.debugsettings

internal object SyncAppsGridSetting : () -> DebugSetting {
    override fun invoke() : DebugSetting = DebugSetting(
        name = "SYNC_APPS_GRID",
        section = DebugSettingSection.APPS_GRID,
        description = "Sync the Apps Grid with Package Manager and CMS.",
        value = BooleanDebugValue(ModifiableDebugSettings.defaults.syncAppsGrid(), "syncAppsGrid")
    )
}
