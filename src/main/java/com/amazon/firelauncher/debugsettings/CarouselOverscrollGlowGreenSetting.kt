/*
 * Factory for an integer carousel debug setting that holds the green channel of the overscroll
 * glow color.
 */
package com.amazon.firelauncher.debugsettings

internal fun CarouselOverscrollGlowGreenSetting() =
    DebugSetting(
        "CAROUSEL_OVERSCROLL_GLOW_GREEN",
        DebugSettingSection.CAROUSELS,
        "Green value for the color used to draw the overscroll glow",
        IntegerDebugValue(
            ModifiableDebugSettings.defaults.carouselOverscrollGlowGreen,
            0, 0xFF, 1,
            "carouselOverscrollGlowGreen"
        )
    )
