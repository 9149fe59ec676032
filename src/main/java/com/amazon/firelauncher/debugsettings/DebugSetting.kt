/*
 * Describes one named debug setting within a section. On construction it tells its value which
 * broadcast action it belongs to, built from the shared prefix plus the setting name.
 */
package com.amazon.firelauncher.debugsettings

import android.content.BroadcastReceiver
import android.content.Context

data class DebugSetting(
    val name: String,
    val section: DebugSettingSection,
    val description: String,
    val value: DebugValue<*>
) {
    private val broadcastAction: String
        get() = BuildTypeBasedDebugSettings.BROADCAST_ACTION_PREFIX + name

    init {
        value.setBroadcastAction(broadcastAction)
    }

    fun registerReceiver(context: Context, receiver: BroadcastReceiver) {
    }

    fun unregisterReceiver(context: Context, receiver: BroadcastReceiver) {
    }
}
