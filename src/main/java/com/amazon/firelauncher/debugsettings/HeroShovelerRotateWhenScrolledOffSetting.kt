/*
 * Supplies the boolean FOR_YOU setting for rotating the Hero Shoveler while it is off screen; its
 * default is read as the property heroShovelerRotateWhenScrolledOff, not through a method.
 */
package com.amazon.firelauncher.debugsettings

internal object HeroShovelerRotateWhenScrolledOffSetting : () -> DebugSetting {
    override fun invoke() = DebugSetting(
        "HERO_SHOVELER_ROTATE_WHEN_SCROLLED_OFF",
        DebugSettingSection.FOR_YOU,
        "Continue rotating the Hero Shoveler even when it is scrolled out of view",
        BooleanDebugValue(
            ModifiableDebugSettings.defaults.heroShovelerRotateWhenScrolledOff,
            "heroShovelerRotateWhenScrolledOff"
        )
    )
}
