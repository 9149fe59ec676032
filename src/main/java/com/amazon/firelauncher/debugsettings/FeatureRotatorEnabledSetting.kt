/*
 * Builds the FOR_YOU debug toggle that turns the feature rotator on in the ForYou channel.
 */
package com.amazon.firelauncher.debugsettings

internal object FeatureRotatorEnabledSetting : () -> DebugSetting {
    /**
     * The default is read from isFeatureRotatorEnabled on ModifiableDebugSettings.defaults each
     * time invoke runs, and the value is stored under the key featureRotatorEnabled.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "FEATURE_ROTATOR_ENABLED",
            section = DebugSettingSection.FOR_YOU,
            description = "Enable Feature Rotator in ForYou channel",
            value = BooleanDebugValue(
                ModifiableDebugSettings.defaults.isFeatureRotatorEnabled,
                "featureRotatorEnabled"
            )
        )
}
