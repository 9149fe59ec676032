/*
 * Each invoke builds a new boolean USE_CUSTOM_CAROUSEL_OVERSCROLL_COLOR debug setting in the
 * carousels section, seeded from the defaults' shouldUseCustomCarouselOverscrollColor value.
 */
package com.amazon.firelauncher.debugsettings

internal object UseCustomCarouselOverscrollColorSetting : () -> DebugSetting {
    override fun invoke(): DebugSetting = DebugSetting(
        "USE_CUSTOM_CAROUSEL_OVERSCROLL_COLOR",
        DebugSettingSection.CAROUSELS,
        "Use custom overscroll glow specifically for Carousels",
        BooleanDebugValue(ModifiableDebugSettings.defaults.shouldUseCustomCarouselOverscrollColor(), "useCustomCarouselOverscrollGlow")
    )
}
