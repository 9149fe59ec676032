/*
 * Each invoke builds a new boolean USE_CUSTOM_BADGE_THEME_IN_APPS_GRID debug setting in the apps
 * grid section, seeded from the defaults' useCustomBadgeThemeInAppsGrid value.
 */
package com.amazon.firelauncher.debugsettings

internal object UseCustomBadgeThemeInAppsGridSetting : () -> DebugSetting {
    override fun invoke(): DebugSetting = DebugSetting(
        "USE_CUSTOM_BADGE_THEME_IN_APPS_GRID",
        DebugSettingSection.APPS_GRID,
        "Use the custom numeric badge theme for the Apps Grid.",
        BooleanDebugValue(ModifiableDebugSettings.defaults.useCustomBadgeThemeInAppsGrid(), "useCustomBadgeThemeInAppsGrid")
    )
}
