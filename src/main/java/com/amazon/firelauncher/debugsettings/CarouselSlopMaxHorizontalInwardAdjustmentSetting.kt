/*
 * Builds the debug-menu entry for the carousel's horizontal inward slop adjustment, a float
 * setting in the CAROUSELS section whose starting value is read from
 * ModifiableDebugSettings.defaults.
 */
package com.amazon.firelauncher.debugsettings

/**
 * Implementing () -> DebugSetting lets this object be passed wherever a function producing a
 * DebugSetting is expected.
 */
internal object CarouselSlopMaxHorizontalInwardAdjustmentSetting : () -> DebugSetting {
    /**
     * Each call builds a fresh DebugSetting and reads the defaults field at call time, not when
     * the object is initialized.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "CAROUSEL_SLOP_MAX_HORIZONTAL_INWARD_ADJUSTMENT",
            section = DebugSettingSection.CAROUSELS,
            description = "The maximum amount to adjust (added to base angle) the slop angle for " +
                    "swipes coming in from the horizontal adjustment zone towards the center of the " +
                    "carousel, in degrees.",
            value = FloatDebugValue(
                ModifiableDebugSettings.defaults.carouselSlopMaxHorizontalInwardAdjustment,
                -45f,
                45f,
                1f,
                "carouselSlopMaxHorizontalInwardAdjustment"
            )
        )
}
