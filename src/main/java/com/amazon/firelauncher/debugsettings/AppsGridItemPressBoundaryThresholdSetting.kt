/*
 * Factory for a float apps grid debug setting that holds the press boundary threshold of an apps
 * grid item.
 */
package com.amazon.firelauncher.debugsettings

internal fun AppsGridItemPressBoundaryThresholdSetting() =
    DebugSetting(
        "APPS_GRID_ITEM_PRESS_BOUNDARY_THRESHOLD",
        DebugSettingSection.APPS_GRID,
        "Press boundary threshold for the apps grid item.",
        FloatDebugValue(
            ModifiableDebugSettings.defaults.appsGridItemPressBoundaryThreshold,
            0f, 1f, .1f,
            "appsGridItemPressBoundaryThreshold"
        )
    )
