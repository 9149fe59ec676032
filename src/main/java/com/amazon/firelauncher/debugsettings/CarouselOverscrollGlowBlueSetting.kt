/*
 * Factory for an integer carousel debug setting that holds the blue channel of the overscroll glow
 * color.
 */
package com.amazon.firelauncher.debugsettings

internal fun CarouselOverscrollGlowBlueSetting() =
    DebugSetting(
        "CAROUSEL_OVERSCROLL_GLOW_BLUE",
        DebugSettingSection.CAROUSELS,
        "Blue value for the color used to draw the overscroll glow",
        IntegerDebugValue(
            ModifiableDebugSettings.defaults.carouselOverscrollGlowBlue,
            0, 0xFF, 1,
            "carouselOverscrollGlowBlue"
        )
    )
