/*
 * Builds the GENERAL debug toggle for Turbo Suppression Mode, which the description marks as
 * experimental and unstable, with the default from ModifiableDebugSettings.defaults.
 */
package com.amazon.firelauncher.debugsettings

internal object EnableTurboSuppressionModeSetting : () -> DebugSetting {
    /**
     * The embedded newline puts the warning on its own line under the short title wherever the
     * description is shown as given.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "ENABLE_TURBO_SUPPRESSION_MODE",
            section = DebugSettingSection.GENERAL,
            description = "Enable Turbo Suppression Mode.\n" +
                "WARNING: This is an experimental feature and is deemed unstable. " +
                "Please, only enable if you absolutely know what you are doing.",
            value = BooleanDebugValue(
                ModifiableDebugSettings.defaults.isTurboSuppressionEnabled,
                "turboSuppression"
            )
        )
}
