/*
 * Supplies the LIBRARY_LOADING timeout for the secondary loading state, a long setting in
 * milliseconds seeded from defaults.libraryLoadingContentReceivedTimeoutMillis.
 */
package com.amazon.firelauncher.debugsettings

import java.util.concurrent.TimeUnit

internal object LibraryLoadingContentReceivedTimeoutMillisSetting : () -> DebugSetting {
    /**
     * TimeUnit gives 900,000 for 15 minutes and 10,000 for 10 seconds, next to the literal 0; the
     * value's name, libraryLoadingContentReceivedTimeout, drops the Millis suffix that the key
     * keeps.
     */
    override fun invoke() = DebugSetting(
        "LIBRARY_LOADING_CONTENT_RECEIVED_TIMEOUT_MILLIS",
        DebugSettingSection.LIBRARY_LOADING,
        "How many milliseconds to wait in the Secondary Loading state before timing out to Empty/Partially Loaded state",
        LongDebugValue(
            ModifiableDebugSettings.defaults.libraryLoadingContentReceivedTimeoutMillis,
            0,
            TimeUnit.MINUTES.toMillis(15),
            TimeUnit.SECONDS.toMillis(10),
            "libraryLoadingContentReceivedTimeout"
        )
    )
}
