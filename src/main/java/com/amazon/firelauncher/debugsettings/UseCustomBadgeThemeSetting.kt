/*
 * Each invoke builds a new boolean USE_CUSTOM_BADGE_THEME debug setting in the general section,
 * seeded from the defaults' useCustomBadgeTheme value.
 */
package com.amazon.firelauncher.debugsettings

internal object UseCustomBadgeThemeSetting : () -> DebugSetting {
    override fun invoke(): DebugSetting = DebugSetting(
        "USE_CUSTOM_BADGE_THEME",
        section = DebugSettingSection.GENERAL,
        "Use Launcher's custom numeric badge theme.",
        BooleanDebugValue(ModifiableDebugSettings.defaults.useCustomBadgeTheme(), "useCustomBadgesInChannels")
    )
}
