/*
 * Factory for a long debug setting in the general section that holds the interval between periodic
 * server syncs.
 */
package com.amazon.firelauncher.debugsettings

internal fun ArcusSyncIntervalSetting() =
    DebugSetting(
        "ARCUS_SYNC_INTERVAL",
        DebugSettingSection.GENERAL,
        "Periodic interval at which we want to perform sync with Arcus server ",
        LongDebugValue(
            ModifiableDebugSettings.defaults.arcusSyncInterval(),
            60L, 90060L, 1000L,
            "arcusInterval"
        )
    )
