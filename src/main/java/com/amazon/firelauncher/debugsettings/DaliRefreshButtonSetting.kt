/*
 * Builds the DALI debug toggle that controls showing a refresh button for the selected tab.
 */
package com.amazon.firelauncher.debugsettings

internal object DaliRefreshButtonSetting : () -> DebugSetting {
    /**
     * The default comes from calling shouldDisplayRefreshButton() on the defaults object,
     * evaluated again on every invoke.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "DALI_REFRESH_BUTTON",
            section = DebugSettingSection.DALI,
            description = "Show button to force refresh on current selected tab",
            value = BooleanDebugValue(
                ModifiableDebugSettings.defaults.shouldDisplayRefreshButton(),
                "showRefreshButton"
            )
        )
}
