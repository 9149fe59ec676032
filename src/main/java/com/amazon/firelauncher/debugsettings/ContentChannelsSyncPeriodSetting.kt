/*
 * Builds the TESTING debug entry for the content channels sync period, a long value whose
 * arguments are all given in milliseconds through TimeUnit conversions.
 */
package com.amazon.firelauncher.debugsettings

import java.util.concurrent.TimeUnit

internal object ContentChannelsSyncPeriodSetting : () -> DebugSetting {
    /**
     * The default is fixed here, not read from ModifiableDebugSettings.defaults. Worked values: 8
     * hours is 28,800,000 ms, 15 minutes is 900,000 ms, 24 hours is 86,400,000 ms and 1 minute is
     * 60,000 ms.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "CONTENT_CHANNELS_SYNC_PERIOD",
            section = DebugSettingSection.TESTING,
            description = "Content channels recs periodic sync interval",
            LongDebugValue(
                TimeUnit.HOURS.toMillis(8L),
                TimeUnit.MINUTES.toMillis(15L),
                TimeUnit.HOURS.toMillis(24L),
                TimeUnit.MINUTES.toMillis(1L),
                "contentChannelsSyncPeriod"
            )
        )
}
