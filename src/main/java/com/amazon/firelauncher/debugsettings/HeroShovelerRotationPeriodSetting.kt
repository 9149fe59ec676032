/*
 * Supplies the Hero Shoveler rotation period as a long setting in milliseconds.
 */
package com.amazon.firelauncher.debugsettings

internal object HeroShovelerRotationPeriodSetting : () -> DebugSetting {
    /**
     * The literals 500, 60000 and 500 are milliseconds; the lower literal is 500 here, where
     * HeroShovelerExtraDelaySetting uses 0.
     */
    override fun invoke() = DebugSetting(
        "HERO_SHOVELER_ROTATION_PERIOD",
        DebugSettingSection.FOR_YOU,
        "Hero Shoveler rotation period in milliseconds",
        LongDebugValue(
            ModifiableDebugSettings.defaults.heroShovelerRotationPeriod,
            500,
            60000,
            500,
            "heroShovelerRotationPeriod"
        )
    )
}
