/*
 * Builds the debug-menu entry for the horizontal outward slop adjustment, the counterpart of the
 * inward setting, with the same numeric literals and its own defaults field and key.
 */
package com.amazon.firelauncher.debugsettings

internal object CarouselSlopMaxHorizontalOutwardAdjustmentSetting : () -> DebugSetting {
    /**
     * A new DebugSetting is produced on every call, so the default is read from
     * ModifiableDebugSettings.defaults each time rather than once.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "CAROUSEL_SLOP_MAX_HORIZONTAL_OUTWARD_ADJUSTMENT",
            section = DebugSettingSection.CAROUSELS,
            description = "The maximum amount to adjust (added to base angle) the slop angle for " +
                    "swipes coming out from the horizontal adjustment zone towards the edge of " +
                    "the carousel, in degrees.",
            value = FloatDebugValue(
                ModifiableDebugSettings.defaults.carouselSlopMaxHorizontalOutwardAdjustment,
                -45f,
                45f,
                1f,
                "carouselSlopMaxHorizontalOutwardAdjustment"
            )
        )
}
