/*
 * Factory for an apps grid background debug setting holding the gradient start color, with a
 * literal color-string default.
 */
package com.amazon.firelauncher.debugsettings

internal fun AppsGridBgGradientStartColorSetting() =
    DebugSetting(
        "APPS_GRID_BG_GRADIENT_START_COLOR",
        DebugSettingSection.APPS_GRID_BACKGROUND,
        "Gradient start color",
        ColorDebugValue(
            "#FF000000",
            "appsGridBgGradientStartColor"
        )
    )
