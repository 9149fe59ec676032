/*
 * Supplies the LIBRARY_LOADING timeout for the primary loading state, a long setting in
 * milliseconds seeded from defaults.libraryLoadingNoContentReceivedTimeoutMillis.
 */
package com.amazon.firelauncher.debugsettings

import java.util.concurrent.TimeUnit

internal object LibraryLoadingNoContentReceivedTimeoutMillisSetting : () -> DebugSetting {
    /**
     * TimeUnit gives 120,000 for 2 minutes and 1,000 for 1 second, next to the literal 0; the
     * value's name, libraryLoadingNoContentReceivedTimeout, drops the Millis suffix that the key
     * keeps.
     */
    override fun invoke() = DebugSetting(
        "LIBRARY_LOADING_NO_CONTENT_RECEIVED_TIMEOUT_MILLIS",
        DebugSettingSection.LIBRARY_LOADING,
        "How many milliseconds to wait in the Primary Loading state before timing out to Empty/Partially Loaded state",
        LongDebugValue(
            ModifiableDebugSettings.defaults.libraryLoadingNoContentReceivedTimeoutMillis,
            0,
            TimeUnit.MINUTES.toMillis(2),
            TimeUnit.SECONDS.toMillis(1),
            "libraryLoadingNoContentReceivedTimeout"
        )
    )
}
