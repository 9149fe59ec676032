/*
 * Each invoke builds a new WRITE_BEHIND_LRU_TRACKER_SYNC_DELAY integer setting, in milliseconds,
 * seeded from the defaults' writeBehindLruSyncDelay property.
 */
package com.amazon.firelauncher.debugsettings

internal object WriteBehindLruTrackerSyncDelaySetting : () -> DebugSetting {
    override fun invoke(): DebugSetting {
        // The single local is passed in two argument positions, so both get 50 and stay equal if
        // it is changed.
        val minValue : Int = 50
        return DebugSetting(
            "WRITE_BEHIND_LRU_TRACKER_SYNC_DELAY",
            DebugSettingSection.GENERAL,
            "Delay (in ms) to wait before syncing the lru tracker's cache to disk.",
            IntegerDebugValue(ModifiableDebugSettings.defaults.writeBehindLruSyncDelay, minValue, 10000, minValue, "writeBehindLruSyncDelay")
        )
    }
}
