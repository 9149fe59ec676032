/*
 * Builds the debug-menu entry for the vertical outward slop adjustment, a float setting whose
 * starting value is read from ModifiableDebugSettings.defaults.
 */
package com.amazon.firelauncher.debugsettings

internal object CarouselSlopMaxVerticalOutwardAdjustmentSetting : () -> DebugSetting {
    /**
     * The key string matches the defaults field name, carouselSlopMaxVerticalOutwardAdjustment,
     * which keeps the two easy to search for together.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "CAROUSEL_SLOP_MAX_VERTICAL_OUTWARD_ADJUSTMENT",
            section = DebugSettingSection.CAROUSELS,
            description = "The maximum amount to adjust (added to base angle) the slop angle for " +
                    "swipes coming out from the vertical adjustment zone towards the edge of " +
                    "the carousel, in degrees.",
            value = FloatDebugValue(
                ModifiableDebugSettings.defaults.carouselSlopMaxVerticalOutwardAdjustment,
                -45f,
                45f,
                1f,
                "carouselSlopMaxVerticalOutwardAdjustment"
            )
        )
}
