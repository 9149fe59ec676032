/*
 * Supplies a boolean DALI setting that empties search card results, seeded from defaults at call
 * time; its name, searchCardsReturnEmptyList, does not match the key.
 */
package com.amazon.firelauncher.debugsettings

internal object ForceSearchCardsToReturnEmptyListSetting : () -> DebugSetting {
    override fun invoke() = DebugSetting(
        "FORCE_SEARCH_CARDS_TO_RETURN_EMPTY_LIST",
        DebugSettingSection.DALI,
        "Search cards will return empty list of cards",
        BooleanDebugValue(ModifiableDebugSettings.defaults.forceSearchCardsToReturnEmptyList(), "searchCardsReturnEmptyList")
    )
}
