/*
 * Factory for a float carousel debug setting that sizes the horizontal ends of the carousel where
 * slop adjustments occur, as a fraction of carousel width.
 */
package com.amazon.firelauncher.debugsettings

internal fun CarouselSlopHorizontalAdjustmentZoneSetting() =
    DebugSetting(
        "CAROUSEL_SLOP_HORIZONTAL_ADJUSTMENT_ZONE",
        DebugSettingSection.CAROUSELS,
        "Size of the horizontal ends of the carousel where slop adjustments will occur, as a fraction of carousel width.",
        FloatDebugValue(
            ModifiableDebugSettings.defaults.carouselSlopHorizontalAdjustmentZone,
            0f, 0.5f, 0.01f,
            "carouselSlopHorizontalAdjustmentZone"
        )
    )
