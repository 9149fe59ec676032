/*
 * Supplies a boolean DALI setting for failing search card queries; the value's name,
 * searchCardShouldFail, is worded differently from the key.
 */
package com.amazon.firelauncher.debugsettings

internal object ForceSearchCardsToFailSetting : () -> DebugSetting {
    override fun invoke() = DebugSetting(
        "FORCE_SEARCH_CARDS_TO_FAIL",
        DebugSettingSection.DALI,
        "Force Search Card Query to fail",
        BooleanDebugValue(ModifiableDebugSettings.defaults.forceSearchCardsToFail(), "searchCardShouldFail")
    )
}
