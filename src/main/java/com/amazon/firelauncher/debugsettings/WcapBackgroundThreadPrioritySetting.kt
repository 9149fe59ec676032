/*
 * Each invoke builds a new WCAP_BACKGROUND_THREAD_PRIORITY selection setting, with the three
 * choice strings spread into StringSelectionDebugValue's vararg parameter after the index 0.
 */
package com.amazon.firelauncher.debugsettings

internal object WcapBackgroundThreadPrioritySetting : () -> DebugSetting {
    override fun invoke(): DebugSetting = DebugSetting(
        "WCAP_BACKGROUND_THREAD_PRIORITY",
        DebugSettingSection.WCAP,
        "Priority at which to run the backgorund thread",
        StringSelectionDebugValue("WcapBackgroundThreadPriority", 0, *arrayOf("Lowest", "Background", "Default"))
    )
}
