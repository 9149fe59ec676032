/*
 * Factory for an integer backgrounds debug setting that holds how many adjacent background images
 * are kept around.
 */
package com.amazon.firelauncher.debugsettings

internal fun BackgroundOffscreenLimitMultiplierSetting() =
    DebugSetting(
        "BACKGROUND_OFFSCREEN_LIMIT_MULTIPLIER",
        DebugSettingSection.BACKGROUNDS,
        "Number of adjacent background images to keep around",
        IntegerDebugValue(
            ModifiableDebugSettings.defaults.backgroundOffscreenLimitMultiplier,
            0, 10, 1,
            "bgOffscreenLimitMultiplier"
        )
    )
