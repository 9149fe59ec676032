/*
 * Supplies the DALI boolean setting for showing a button that clears cached search cards; its key,
 * SEARCH_CARD_CLEAR_BUTTON, and its name, showSearchCardClearButton, both differ from the object
 * name.
 */
package com.amazon.firelauncher.debugsettings

internal object ShouldDisplaySearchCardClearButtonSetting : () -> DebugSetting {
    override fun invoke() = DebugSetting(
        "SEARCH_CARD_CLEAR_BUTTON",
        DebugSettingSection.DALI,
        "Show button to force clearing all the previously cached search cards",
        BooleanDebugValue(ModifiableDebugSettings.defaults.shouldDisplaySearchCardClearButton(), "showSearchCardClearButton")
    )
}
