/*
 * Factory for an apps grid background debug setting holding the gradient height as an integer with
 * literal default and bounds.
 */
package com.amazon.firelauncher.debugsettings

internal fun AppsGridBgGradientHeightSetting() =
    DebugSetting(
        "APPS_GRID_BG_GRADIENT_HEIGHT",
        DebugSettingSection.APPS_GRID_BACKGROUND,
        "Gradient height",
        IntegerDebugValue(
            482,
            0, 1200, 1,
            "appsGridBgGradientHeight"
        )
    )
