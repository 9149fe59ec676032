/*
 * Builds the GENERAL debug toggle that switches the SICS cache log level to Verbose, which the
 * description says is otherwise Warning.
 */
package com.amazon.firelauncher.debugsettings

internal object EnableVerboseSicsLoggingSetting : () -> DebugSetting {
    /**
     * The default is the literal false rather than a value from ModifiableDebugSettings.defaults,
     * so the toggle always starts off.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "ENABLE_VERBOSE_SICS_LOGGING",
            section = DebugSettingSection.GENERAL,
            description = "Sets the LogLevel used in Launcher's SICS cache to Verbose (the " +
                    "default is Warning).",
            value = BooleanDebugValue(
                false,
                "verboseSicsLogging"
            )
        )
}
