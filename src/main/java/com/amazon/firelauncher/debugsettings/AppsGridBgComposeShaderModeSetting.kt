/*
 * Factory for an apps grid background debug setting that picks the compose shader mode from the
 * PorterDuffModes names.
 */
package com.amazon.firelauncher.debugsettings

internal fun AppsGridBgComposeShaderModeSetting() =
    DebugSetting(
        "APPS_GRID_BG_COMPOSE_SHADER_MODE",
        DebugSettingSection.APPS_GRID_BACKGROUND,
        "Compose shader mode",
        StringSelectionDebugValue(
            "appsGridBgComposeShaderMode",
            PorterDuffModes.OVERLAY,
            *PorterDuffModes.NAMES
        )
    )
