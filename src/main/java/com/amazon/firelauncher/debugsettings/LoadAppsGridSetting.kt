/*
 * Supplies the APPS_GRID boolean setting for loading the Apps Grid, seeded from
 * defaults.shouldLoadAppsGrid() each time the object is called.
 */
package com.amazon.firelauncher.debugsettings

internal object LoadAppsGridSetting : () -> DebugSetting {
    override fun invoke() = DebugSetting(
        "LOAD_APPS_GRID",
        DebugSettingSection.APPS_GRID,
        "Load the Apps Grid",
        BooleanDebugValue(ModifiableDebugSettings.defaults.shouldLoadAppsGrid(), "loadAppsGrid")
    )
}
