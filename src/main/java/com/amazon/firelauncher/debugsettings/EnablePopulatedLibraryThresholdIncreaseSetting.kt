/*
 * Builds the GENERAL debug toggle that its description ties to sync empty library tests, with the
 * default taken from shouldIncreasePopulatedLibraryThreshold() on the defaults object.
 */
package com.amazon.firelauncher.debugsettings

internal object EnablePopulatedLibraryThresholdIncreaseSetting : () -> DebugSetting {
    /**
     * Because invoke builds a new DebugSetting each time, the threshold default is read afresh on
     * every call.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "ENABLE_POPULATED_LIBRARY_THRESHOLD_INCREASE",
            section = DebugSettingSection.GENERAL,
            description = "Enable populated library threshold increase for sync empty library tests",
            value = BooleanDebugValue(
                ModifiableDebugSettings.defaults.shouldIncreasePopulatedLibraryThreshold(),
                "enablePopulatedLibraryThresholdIncrease"
            )
        )
}
