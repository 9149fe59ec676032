/*
 * Factory for an integer carousel debug setting that holds the red channel of the overscroll glow
 * color.
 */
package com.amazon.firelauncher.debugsettings

internal fun CarouselOverscrollGlowRedSetting() =
    DebugSetting(
        "CAROUSEL_OVERSCROLL_GLOW_RED",
        DebugSettingSection.CAROUSELS,
        "Red value for the color used to draw the overscroll glow",
        IntegerDebugValue(
            ModifiableDebugSettings.defaults.carouselOverscrollGlowRed,
            0, 0xFF, 1,
            "carouselOverscrollGlowRed"
        )
    )
