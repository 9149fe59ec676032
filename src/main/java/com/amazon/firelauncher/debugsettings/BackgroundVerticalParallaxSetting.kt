/*
 * Factory for a float backgrounds debug setting that holds the factor slowing vertical scrolling
 * of background images.
 */
package com.amazon.firelauncher.debugsettings

internal fun BackgroundVerticalParallaxSetting() =
    DebugSetting(
        "BACKGROUND_VERTICAL_PARALLAX",
        DebugSettingSection.BACKGROUNDS,
        "Factor to slow the vertical scrolling of background images.",
        FloatDebugValue(
            ModifiableDebugSettings.defaults.backgroundVerticalParallax,
            1f, 10f, 0.5f,
            "backgroundVerticalParallax"
        )
    )
