/*
 * Builds the debug-menu entry for the size of the carousel's vertical adjustment zone, which the
 * description gives as a fraction of carousel height.
 */
package com.amazon.firelauncher.debugsettings

internal object CarouselSlopVerticalAdjustmentZoneSetting : () -> DebugSetting {
    /**
     * Unlike the degree-based slop settings, this passes 0f, 0.5f and 0.01f after the default,
     * matching a fractional value rather than an angle.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "CAROUSEL_SLOP_VERTICAL_ADJUSTMENT_ZONE",
            section = DebugSettingSection.CAROUSELS,
            description = "Size of the vertical ends of the carousel view where slop adjustments " +
                    "will occur, as a fraction of carousel height.",
            value = FloatDebugValue(
                ModifiableDebugSettings.defaults.carouselSlopVerticalAdjustmentZone,
                0f,
                0.5f,
                0.01f,
                "carouselSlopVerticalAdjustmentZone"
            )
        )
}
