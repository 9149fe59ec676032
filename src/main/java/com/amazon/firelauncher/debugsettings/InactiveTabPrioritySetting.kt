/*
 * Supplies a DALI string-choice setting for the priority at which images of an inactive tab are
 * cached.
 */
package com.amazon.firelauncher.debugsettings

internal object InactiveTabPrioritySetting : () -> DebugSetting {
    /**
     * The name comes first and "Offscreen" is passed as a string, followed by the two choices
     * spread from an array as varargs.
     */
    override fun invoke() = DebugSetting(
        "INACTIVE_TAB_PRIORITY",
        DebugSettingSection.DALI,
        "At what priority tab images will be cached when the page is active but the tab is inactive.",
        StringSelectionDebugValue(
            "inactiveTabPriority",
            "Offscreen",
            *arrayOf("Offscreen", "Adjacent")
        )
    )
}
