/*
 * Builds the CAROUSELS debug entry for the editorial carousel's fading factor, an integer that the
 * description calls an exponential rate tied to scroll distance.
 */
package com.amazon.firelauncher.debugsettings

internal object EditorialCarouselFadingFactorSetting : () -> DebugSetting {
    /**
     * The default comes from ModifiableDebugSettings.defaults, and the literals 0, 5 and 1 follow
     * it as the remaining IntegerDebugValue arguments.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "EDITORIAL_CAROUSEL_FADING_FACTOR",
            section = DebugSettingSection.CAROUSELS,
            description = "The exponential rate at which fading is proportional to the distance " +
                "carousel scrolls",
            value = IntegerDebugValue(
                ModifiableDebugSettings.defaults.editorialCarouselFadingFactor,
                0,
                5,
                1,
                "editorialCarouselFadingFactor"
            )
        )
}
