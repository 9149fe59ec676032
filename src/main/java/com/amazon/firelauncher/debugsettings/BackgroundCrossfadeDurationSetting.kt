/*
 * Factory for a long backgrounds debug setting that holds how long the background crossfade
 * animation lasts, in milliseconds.
 */
package com.amazon.firelauncher.debugsettings

internal fun BackgroundCrossfadeDurationSetting() =
    DebugSetting(
        "BACKGROUND_CROSSFADE_DURATION",
        DebugSettingSection.BACKGROUNDS,
        "Duration of background crossfade animation (ms).",
        LongDebugValue(
            ModifiableDebugSettings.defaults.backgroundCrossfadeDuration,
            0L, 2000L,
            100L,
            "backgroundCrossfadeDuration"
        )
    )
