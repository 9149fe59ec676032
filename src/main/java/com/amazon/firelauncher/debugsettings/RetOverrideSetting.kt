/*
 * Supplies the TESTING boolean setting that forces the Reader Edition Tablet answer, reading
 * defaults.retOverride as a property when the object is invoked.
 */
package com.amazon.firelauncher.debugsettings

internal object RetOverrideSetting : () -> DebugSetting {
    override fun invoke() = DebugSetting(
        "RET_OVERRIDE",
        DebugSettingSection.TESTING,
        "Override \"Reader Edition Tablet\" setting reported by MAP so that Launcher always thinks this is an RE device.",
        BooleanDebugValue(
            ModifiableDebugSettings.defaults.retOverride,
            "retOverride"
        )
    )
}
