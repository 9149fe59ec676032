/*
 * Factory for the apps grid background scrim color debug setting, using a literal color-string
 * default.
 */
package com.amazon.firelauncher.debugsettings

internal fun AppsGridBgScrimColorSetting() =
    DebugSetting(
        "APPS_GRID_BG_SCRIM_COLOR",
        DebugSettingSection.APPS_GRID_BACKGROUND,
        "Scrim color",
        ColorDebugValue(
            "#26000000",
            "appssGridBgScrimColor"
        )
    )
