/*
 * Factory for a float backgrounds debug setting that holds the factor slowing horizontal scrolling
 * of background images.
 */
package com.amazon.firelauncher.debugsettings

internal fun BackgroundHorizontalParallaxSetting() =
    DebugSetting(
        "BACKGROUND_HORIZONTAL_PARALLAX",
        DebugSettingSection.BACKGROUNDS,
        "Factor to slow the horizontal scrolling of background images.",
        FloatDebugValue(
            ModifiableDebugSettings.defaults.backgroundHorizontalParallax,
            1f, 10f, 0.5f,
            "backgroundHorizontalParallax"
        )
    )
