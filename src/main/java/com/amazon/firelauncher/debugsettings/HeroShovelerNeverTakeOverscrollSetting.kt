/*
 * Supplies the boolean FOR_YOU setting that never blocks parent-channel swipes at the shoveler's
 * end, seeded through the getter defaults.heroShovelerNeverTakeOverscroll().
 */
package com.amazon.firelauncher.debugsettings

internal object HeroShovelerNeverTakeOverscrollSetting : () -> DebugSetting {
    override fun invoke() = DebugSetting(
        "HERO_SHOVELER_NEVER_TAKE_OVERSCROLL",
        DebugSettingSection.FOR_YOU,
        "Never block swiping of the parent channel when the end of the shoveler is hit.",
        BooleanDebugValue(
            ModifiableDebugSettings.defaults.heroShovelerNeverTakeOverscroll(),
            "heroShovelerNeverTakeOverscroll"
        )
    )
}
