/*
 * Factory for a float carousel debug setting that holds the angle, in degrees, separating
 * horizontal swipes from vertical ones at the start of a gesture.
 */
package com.amazon.firelauncher.debugsettings

internal fun CarouselSlopBaseAngleSetting() =
    DebugSetting(
        "CAROUSEL_SLOP_BASE_ANGLE",
        DebugSettingSection.CAROUSELS,
        "Angle in degrees at which to split a quadrant whose origin is the start of a gesture between horizontal and vertical swipes. Angles less than 45˚ favor horizontal swipes.",
        FloatDebugValue(
            ModifiableDebugSettings.defaults.carouselSlopBaseAngle,
            0f, 90f, 1f,
            "carouselSlopBaseAngle"
        )
    )
