/*
 * Supplies an integer DALI setting that caps the number of Feature Rotator cards.
 */
package com.amazon.firelauncher.debugsettings

internal object MaxFeatureRotatorCardsSetting : () -> DebugSetting {
    /**
     * The description makes -1 mean the results are left unchanged, so -1 rather than 0 is the
     * lower literal; 15 and 1 follow it.
     */
    override fun invoke() = DebugSetting(
        "MAX_DALI_FEATURE_ROTATOR_CARDS",
        DebugSettingSection.DALI,
        "Set the Max numbers of Feature Rotator cards to display, -1 represents non-manipulated results",
        IntegerDebugValue(
            ModifiableDebugSettings.defaults.maxFeatureRotatorCards,
            -1,
            15,
            1,
            "setDaliFRCards"
        )
    )
}
