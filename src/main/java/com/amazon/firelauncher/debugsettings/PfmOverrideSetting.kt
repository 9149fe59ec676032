/*
 * Supplies a TESTING string-choice setting that lists candidate PFM values, with the current
 * defaults.pfmOverride placed first, so the default always sits at position 0 of the options.
 */
package com.amazon.firelauncher.debugsettings

internal object PfmOverrideSetting : () -> DebugSetting {
    /**
     * This passes the integer 0 where InactiveTabPrioritySetting passes a string, and position 0
     * of the spread array is the default. The 27 literals after it include several that appear
     * more than once, so one string can sit at several positions. Adding, removing or reordering
     * entries shifts every later position.
     */
    override fun invoke() = DebugSetting(
        "PFM_OVERRIDE",
        DebugSettingSection.TESTING,
        "Override PFM reported by MAP.",
        StringSelectionDebugValue(
            "pfmOverride",
            0,
            *arrayOf(
                ModifiableDebugSettings.defaults.pfmOverride,
                "A1PA6795UKMFR9",
                "A39IBJ37TRP1C6",
                "A13V1IB3VIYZZH",
                "A2Q3Y263D00KWC",
                "A2EUQ1WTGCTBG2",
                "A1PA6795UKMFR9",
                "AAHKV2X7AFYLW",
                "A1PA6795UKMFR9",
                "A1F83G8C2ARO7P",
                "A1RKKUPIHCS9HS",
                "A1F83G8C2ARO7P",
                "A13V1IB3VIYZZH",
                "A1F83G8C2ARO7P",
                "AAHKV2X7AFYLW",
                "A1F83G8C2ARO7P",
                "A21TJRUUN4KGV",
                "APJ6JRA9NG5V4",
                "A1VC38T7YXB528",
                "A1PA6795UKMFR9",
                "A1AM78C64UM0Y8",
                "A1F83G8C2ARO7P",
                "A1F83G8C2ARO7P",
                "ATVPDKIKX0DER",
                "AD2EMQ3L3PG8S",
                "A1F83G8C2ARO7P",
                "ATVPDKIKX0DER",
                "ATVPDKIKX0DER"
            )
        )
    )
}
