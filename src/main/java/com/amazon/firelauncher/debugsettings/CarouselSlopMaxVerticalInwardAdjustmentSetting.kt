/*
 * Builds the debug-menu entry for the vertical inward slop adjustment in the CAROUSELS section, a
 * float starting from the matching field of ModifiableDebugSettings.defaults.
 */
package com.amazon.firelauncher.debugsettings

internal object CarouselSlopMaxVerticalInwardAdjustmentSetting : () -> DebugSetting {
    /**
     * Like the horizontal settings, this passes -45f, 45f and 1f after the default, so all four
     * slop adjustments share those arguments.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "CAROUSEL_SLOP_MAX_VERTICAL_INWARD_ADJUSTMENT",
            section = DebugSettingSection.CAROUSELS,
            description = "The maximum amount to adjust (added to base angle) the slop angle for " +
                    "swipes coming in from the vertical adjustment zone towards the center of the " +
                    "carousel, in degrees.",
            value = FloatDebugValue(
                ModifiableDebugSettings.defaults.carouselSlopMaxVerticalInwardAdjustment,
                -45f,
                45f,
                1f,
                "carouselSlopMaxVerticalInwardAdjustment"
            )
        )
}
