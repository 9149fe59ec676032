/*
 * Supplies the boolean FOR_YOU setting that turns Hero Shoveler auto-rotation on, taking its first
 * value from defaults.heroShovelerAutoRotateEnabled() on each call.
 */
package com.amazon.firelauncher.debugsettings

internal object HeroShovelerAutoRotateEnabledSetting : () -> DebugSetting {
    override fun invoke() = DebugSetting(
        "HERO_SHOVELER_AUTO_ROTATE_ENABLED",
        DebugSettingSection.FOR_YOU,
        "Enable auto-rotation of the Hero Shoveler",
        BooleanDebugValue(
            ModifiableDebugSettings.defaults.heroShovelerAutoRotateEnabled(),
            "heroShovelerAutoRotateEnabled"
        )
    )
}
