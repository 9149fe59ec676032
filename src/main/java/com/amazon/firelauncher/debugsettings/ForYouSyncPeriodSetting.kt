/*
 * Supplies the FOR_YOU_SYNC_PERIOD setting, a long value in the TESTING section, and builds a new
 * DebugSetting on each call of the object.
 */
package com.amazon.firelauncher.debugsettings

import java.util.concurrent.TimeUnit

internal object ForYouSyncPeriodSetting : () -> DebugSetting {
    /**
     * All four numbers are fixed millisecond literals, and none is read from
     * ModifiableDebugSettings.defaults: 24 hours is 86,400,000, 15 minutes is 900,000 and 1 minute
     * is 60,000.
     */
    override fun invoke() = DebugSetting(
        "FOR_YOU_SYNC_PERIOD",
        DebugSettingSection.TESTING,
        "For you recs periodic sync interval",
        LongDebugValue(
            TimeUnit.HOURS.toMillis(24),
            TimeUnit.MINUTES.toMillis(15),
            TimeUnit.HOURS.toMillis(24),
            TimeUnit.MINUTES.toMillis(1),
            "forYouSyncPeriod"
        )
    )
}
