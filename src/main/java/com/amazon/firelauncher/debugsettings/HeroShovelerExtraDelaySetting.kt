/*
 * Supplies the long FOR_YOU setting for the extra pause after the Hero Shoveler is touched.
 */
package com.amazon.firelauncher.debugsettings

internal object HeroShovelerExtraDelaySetting : () -> DebugSetting {
    /**
     * Apart from the default read from ModifiableDebugSettings, the literals 0, 60000 and 500 are
     * milliseconds; 60000 is one minute.
     */
    override fun invoke() = DebugSetting(
        "HERO_SHOVELER_EXTRA_DELAY",
        DebugSettingSection.FOR_YOU,
        "Extra time to pause the hero shoveler rotation after it's touched, in milliseconds",
        LongDebugValue(
            ModifiableDebugSettings.defaults.heroShovelerExtraDelay,
            0,
            60000,
            500,
            "heroShovelerExtraDelay"
        )
    )
}
