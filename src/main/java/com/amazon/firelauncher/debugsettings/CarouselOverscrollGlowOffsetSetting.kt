/*
 * Factory for an integer carousel debug setting that holds the offset, in pixels, applied to the
 * overscroll glow.
 */
package com.amazon.firelauncher.debugsettings

internal fun CarouselOverscrollGlowOffsetSetting() =
    DebugSetting(
        "CAROUSEL_OVERSCROLL_GLOW_OFFSET",
        DebugSettingSection.CAROUSELS,
        "Value in pixels to offset the overscroll glow by",
        IntegerDebugValue(
            ModifiableDebugSettings.defaults.carouselOverscrollGlowOffset,
            0, 200, 1,
            "carouselOverscrollGlowOffset"
        )
    )
