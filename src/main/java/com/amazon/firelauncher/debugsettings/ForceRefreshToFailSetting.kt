/*
 * Supplies the FORCE_REFRESH_TO_FAIL boolean setting; each call builds a new DebugSetting seeded
 * from the current defaults.forceRefreshToFail() result.
 */
package com.amazon.firelauncher.debugsettings

internal object ForceRefreshToFailSetting : () -> DebugSetting {
    override fun invoke() = DebugSetting(
        "FORCE_REFRESH_TO_FAIL",
        DebugSettingSection.DALI,
        "Force all FireCardService refresh calls to fail",
        BooleanDebugValue(ModifiableDebugSettings.defaults.forceRefreshToFail(), "forceRefreshToFail")
    )
}
