/*
 * Builds the GENERAL debug toggle for the Weblab override, starting from isWeblabOverrideEnabled
 * on ModifiableDebugSettings.defaults.
 */
package com.amazon.firelauncher.debugsettings

internal object EnableWeblabOverrideSetting : () -> DebugSetting {
    /**
     * The value is stored under the key enableWeblabOverride, and a new DebugSetting is built on
     * every call.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "ENABLE_WEBLAB_OVERRIDE",
            section = DebugSettingSection.GENERAL,
            description = "Enable Weblab Override",
            value = BooleanDebugValue(
                ModifiableDebugSettings.defaults.isWeblabOverrideEnabled,
                "enableWeblabOverride"
            )
        )
}
