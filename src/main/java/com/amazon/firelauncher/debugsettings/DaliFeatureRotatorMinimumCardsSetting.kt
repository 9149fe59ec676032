/*
 * Builds the DALI debug entry for the feature rotator's minimum card count, an integer starting
 * from ModifiableDebugSettings.defaults.
 */
package com.amazon.firelauncher.debugsettings

internal object DaliFeatureRotatorMinimumCardsSetting : () -> DebugSetting {
    /**
     * Its description text is the same as DaliTabMinimumCardsSetting's, so only the name, the
     * defaults field and the key daliFeatureRotatorMinCards tell the two apart.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "DALI_FEATURE_ROTATOR_MINIMUM_CARDS",
            section = DebugSettingSection.DALI,
            description = "Set the minimum number of cards to display any content in Dali tabs",
            value = IntegerDebugValue(
                ModifiableDebugSettings.defaults.daliFeatureRotatorMinimumRequiredCards,
                0,
                20,
                1,
                "daliFeatureRotatorMinCards"
            )
        )
}
