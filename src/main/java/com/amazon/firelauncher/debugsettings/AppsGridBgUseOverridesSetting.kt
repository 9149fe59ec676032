/*
 * Factory for a boolean apps grid background debug setting that switches the override values on or
 * off.
 */
package com.amazon.firelauncher.debugsettings

internal fun AppsGridBgUseOverridesSetting() =
    DebugSetting(
        "APPS_GRID_BG_USE_OVERRIDES",
        DebugSettingSection.APPS_GRID_BACKGROUND,
        "Use override values",
        BooleanDebugValue(
            ModifiableDebugSettings.defaults.shouldUseAppsGridBackgroundOverrides(),
            "appsGridBgUseOverrides"
        )
    )
