/*
 * Factory for an integer carousel debug setting that holds how many off-screen images are
 * buffered, defaulted from ModifiableDebugSettings.defaults.
 */
package com.amazon.firelauncher.debugsettings

internal fun CarouselImageBufferSetting() =
    DebugSetting(
        "CAROUSEL_IMAGE_BUFFER",
        DebugSettingSection.CAROUSELS,
        "Number of off-screen images to buffer",
        IntegerDebugValue(
            ModifiableDebugSettings.defaults.carouselImageBuffer,
            0, 50, 1,
            "carouselImageBuffer"
        )
    )
