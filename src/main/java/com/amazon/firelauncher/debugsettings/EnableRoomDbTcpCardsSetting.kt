/*
 * Builds the DALI debug toggle for Room DB TCP cards, with the default from enableRoomDbTcpCards()
 * on ModifiableDebugSettings.defaults.
 */
package com.amazon.firelauncher.debugsettings

internal object EnableRoomDbTcpCardsSetting : () -> DebugSetting {
    /**
     * The name ENABLE_ROOM_DB_TEST_CARD and the key enableTcpTargetSource differ from the object's
     * name, so search for both strings when tracing uses.
     */
    override operator fun invoke(): DebugSetting =
        DebugSetting(
            name = "ENABLE_ROOM_DB_TEST_CARD",
            section = DebugSettingSection.DALI,
            description = "Enable Room DB TCP cards",
            value = BooleanDebugValue(
                ModifiableDebugSettings.defaults.enableRoomDbTcpCards(),
                "enableTcpTargetSource"
            )
        )
}
