/*
 * Supplies a boolean DALI setting whose first value is read from
 * ModifiableDebugSettings.defaults.forceProviderFailures() each time the object is invoked.
 */
package com.amazon.firelauncher.debugsettings

internal object ForceProviderFailuresSetting : () -> DebugSetting {
    override fun invoke() = DebugSetting(
        "FORCE_PROVIDER_FAILURES",
        DebugSettingSection.DALI,
        "Force provider failures in the FireCardService response",
        BooleanDebugValue(ModifiableDebugSettings.defaults.forceProviderFailures(), "forceProviderFailures")
    )
}
