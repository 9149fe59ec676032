/*
 * Builds the DALI debug toggle for Search TCP cards, with the default from enableSearchTcpCards()
 * on the defaults object.
 */
package com.amazon.firelauncher.debugsettings

internal object EnableSearchTcpCardsSetting : () -> DebugSetting {
    /**
     * The key stored for this toggle is enableTcpSearchCardSource, not a form of the setting's
     * name.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "ENABLE_SEARCH_TCP_CARDS",
            section = DebugSettingSection.DALI,
            description = "Enable Search TCP cards",
            value = BooleanDebugValue(
                ModifiableDebugSettings.defaults.enableSearchTcpCards(),
                "enableTcpSearchCardSource"
            )
        )
}
