/*
 * Factory for an apps grid background debug setting holding the gradient end color, with a literal
 * color-string default.
 */
package com.amazon.firelauncher.debugsettings

internal fun AppsGridBgGradientEndColorSetting() =
    DebugSetting(
        "APPS_GRID_BG_GRADIENT_END_COLOR",
        DebugSettingSection.APPS_GRID_BACKGROUND,
        "Gradient end color",
        ColorDebugValue(
            "#00000000",
            "appsGridBgGradientEndColor"
        )
    )
