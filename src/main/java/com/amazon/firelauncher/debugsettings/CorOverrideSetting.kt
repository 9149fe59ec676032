/*
 * Builds the TESTING debug entry that picks a country code override from a fixed list whose first
 * choice comes from ModifiableDebugSettings.defaults.
 */
package com.amazon.firelauncher.debugsettings

internal object CorOverrideSetting : () -> DebugSetting {
    /**
     * The spread operator turns the array into the vararg. The list holds 28 entries, the defaults
     * value at index 0 followed by 27 two-letter codes, and the integer argument 0 is that same
     * first position.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "COR_OVERRIDE",
            section = DebugSettingSection.TESTING,
            description = "Override COR reported by MAP.",
            value = StringSelectionDebugValue(
                "corOverride",
                0,
                *arrayOf(
                    ModifiableDebugSettings.defaults.corOverride,
                    "AT", "AU", "BE", "BR", "CA",
                    "CH", "CN", "DE", "DK", "ES",
                    "FI", "FR", "GB", "HK",
                    "IE", "IN", "IT", "JP", "LU",
                    "MX", "NL", "NO", "NZ",
                    "RU", "SE", "US", "ZA"
                )
            )
        )
}
