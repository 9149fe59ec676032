/*
 * Each invoke builds a new boolean SHOW_TUTORIAL debug setting in the general section, starting
 * from the defaults' showTutorial value.
 */
package com.amazon.firelauncher.debugsettings

internal object ShowTutorialSetting : () -> DebugSetting {
    override fun invoke() : DebugSetting = DebugSetting(
        name = "SHOW_TUTORIAL",
        section = DebugSettingSection.GENERAL,
        description = "Show tutorial",
        value = BooleanDebugValue(ModifiableDebugSettings.defaults.showTutorial(), "showTutorial")
    )
}
