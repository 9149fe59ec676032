/*
 * Builds the CAROUSELS debug entry for how far an editorial carousel asset shifts left while
 * fading, as an integer.
 */
package com.amazon.firelauncher.debugsettings

internal object EditorialCarouselLeftTranslationDistanceSetting :
    () -> DebugSetting {
    /**
     * It is paired with the fading factor setting and uses the same IntegerDebugValue shape, but
     * with 0, 300 and 1 after the default.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "EDITORIAL_CAROUSEL_LEFT_TRANSLATION_DISTANCE",
            section = DebugSettingSection.CAROUSELS,
            description = "How far does the asset move to left when being faded",
            value = IntegerDebugValue(
                ModifiableDebugSettings.defaults.editorialCarouselLeftTranslationDistance,
                0,
                300,
                1,
                "editorialCarouselLeftTranslationDistance"
            )
        )
}
