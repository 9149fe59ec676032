/*
 * Builds the DALI debug entry for the minimum card count of a tab, an integer starting from
 * ModifiableDebugSettings.defaults.
 */
package com.amazon.firelauncher.debugsettings

internal object DaliTabMinimumCardsSetting : () -> DebugSetting {
    /**
     * It passes the same 0, 20 and 1 literals as the feature rotator setting, but reads
     * daliTabMinimumRequiredCards and stores under daliTabMinCards.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "DALI_TAB_MINIMUM_CARDS",
            section = DebugSettingSection.DALI,
            description = "Set the minimum number of cards to display any content in Dali tabs",
            value = IntegerDebugValue(
                ModifiableDebugSettings.defaults.daliTabMinimumRequiredCards,
                0,
                20,
                1,
                "daliTabMinCards"
            )
        )
}
