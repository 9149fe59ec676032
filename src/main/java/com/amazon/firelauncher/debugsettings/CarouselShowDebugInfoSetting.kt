/*
 * Factory for a boolean carousel debug setting that turns on drawing debug info over carousels and
 * their items.
 */
package com.amazon.firelauncher.debugsettings

internal fun CarouselShowDebugInfoSetting() =
    DebugSetting(
        "CAROUSEL_SHOW_DEBUG_INFO",
        DebugSettingSection.CAROUSELS,
        "Draw debug info over Carousels and their items",
        BooleanDebugValue(
            ModifiableDebugSettings.defaults.shouldShowCarouselDebugInfo(),
            "carouselShowDebugInfo"
        )
    )
