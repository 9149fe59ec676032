/*
 * Factory for an integer carousel debug setting that holds the alpha channel of the overscroll
 * glow color.
 */
package com.amazon.firelauncher.debugsettings

internal fun CarouselOverscrollGlowAlphaSetting() =
    DebugSetting(
        "CAROUSEL_OVERSCROLL_GLOW_ALPHA",
        DebugSettingSection.CAROUSELS,
        "Alpha value for the color used to draw the overscroll glow",
        IntegerDebugValue(
            ModifiableDebugSettings.defaults.carouselOverscrollGlowAlpha,
            0, 0xFF, 1,
            "carouselOverscrollGlowAlpha"
        )
    )
