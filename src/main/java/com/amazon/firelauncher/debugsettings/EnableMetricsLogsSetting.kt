/*
 * Builds the GENERAL debug toggle for metrics logging, whose default comes from calling
 * shouldLogMetrics() on ModifiableDebugSettings.defaults.
 */
package com.amazon.firelauncher.debugsettings

internal object EnableMetricsLogsSetting : () -> DebugSetting {
    /**
     * The key is enableMetricsLogs, and the default is re-evaluated each time invoke runs.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "ENABLE_METRICS_LOGS",
            section = DebugSettingSection.GENERAL,
            description = "Enable metrics logs",
            value = BooleanDebugValue(
                ModifiableDebugSettings.defaults.shouldLogMetrics(),
                "enableMetricsLogs"
            )
        )
}
