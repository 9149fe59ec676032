/*
 * Supplies the FOR_YOU boolean setting for always blocking parent swipes at the shoveler's end.
 * The never-take case is a separate setting with its own default, so the two are declared
 * independently.
 */
package com.amazon.firelauncher.debugsettings

internal object HeroShovelerAlwaysTakeOverscrollSetting : () -> DebugSetting {
    override fun invoke() = DebugSetting(
        "HERO_SHOVELER_ALWAYS_TAKE_OVERSCROLL",
        DebugSettingSection.FOR_YOU,
        "Block swiping of the parent channel when the end of the shoveler is hit, even if the shoveler has only one item (always at the end).",
        BooleanDebugValue(
            ModifiableDebugSettings.defaults.heroShovelerAlwaysTakeOverscroll(),
            "heroShovelerAlwaysTakeOverscroll"
        )
    )
}
