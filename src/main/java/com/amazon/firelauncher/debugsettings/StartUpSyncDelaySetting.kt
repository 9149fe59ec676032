/*
 * Each invoke builds a new START_UP_SYNC_DELAY integer debug setting in the general section,
 * seeded from the defaults' startUpSyncDelay with fixed integer arguments 0, 10 and 1.
 */
package com.amazon.firelauncher.debugsettings

internal object StartUpSyncDelaySetting : () -> DebugSetting {
    override fun invoke(): DebugSetting = DebugSetting(
        "START_UP_SYNC_DELAY",
        DebugSettingSection.GENERAL,
        "Time to wait between start up and syncing some remote resources (like ARCUS or Weblabs)",
        IntegerDebugValue(ModifiableDebugSettings.defaults.startUpSyncDelay(), 0, 10, 1, "startUpSyncDelay")
    )
}
