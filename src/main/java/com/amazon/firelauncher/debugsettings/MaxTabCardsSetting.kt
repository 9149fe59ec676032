/*
 * Supplies the integer DALI setting that caps Tab cards. It is built like
 * MaxFeatureRotatorCardsSetting with -1, 15 and 1, but seeded from defaults.maxTabCards and named
 * setDaliTabCards.
 */
package com.amazon.firelauncher.debugsettings

internal object MaxTabCardsSetting : () -> DebugSetting {
    override fun invoke() = DebugSetting(
        "MAX_DALI_TAB_CARDS",
        DebugSettingSection.DALI,
        "Set the Max numbers of Tab cards to display, -1 represents non-manipulated results",
        IntegerDebugValue(
            ModifiableDebugSettings.defaults.maxTabCards,
            -1,
            15,
            1,
            "setDaliTabCards"
        )
    )
}
