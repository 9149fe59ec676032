/*
 * Applies a debug setting change sent by broadcast: the intent's "key" extra names the setting,
 * and the extras bundle holds the new value under "value". A missing key, a key the settings
 * reject with IllegalArgumentException, or any exception while setting the value stops processing
 * and goes through fail. Only a completed set reaches onSuccess.
 */
package com.amazon.firelauncher.debugsettings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.amazon.firecard.utility.FireLog

class DebugSettingsBroadcastReceiver(private val callback: BuildTypeBasedDebugSettings.BroadcastCallback?,
                                     private val settings: ModifiableDebugSettings)
    : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val debugKey = intent.getStringExtra("key")
        if (debugKey == null) {
            fail(intent, Exception("No debug key specified."))
            return
        }

        val debugSettingData = try {
            settings.getDebugSettingData(debugKey)
        }
        catch (e: IllegalArgumentException) {
            fail(intent, Exception("Specified debug key not found."))
            return
        }

        try {
            // The original exception is kept as the cause of the wrapper, so the warning log still
            // shows the underlying error.
            debugSettingData.value.setCurrentValue(context, intent.extras, "value")
        }
        catch (e: Exception) {
            fail(intent, Exception("Failed to set value from intent extra.", e))
            return
        }

        callback?.onSuccess(intent)
    }

    private fun fail(intent: Intent, e: Exception) {
        if (FireLog.isLoggable(ModifiableDebugSettings.TAG, Log.WARN)) {
            FireLog.w(ModifiableDebugSettings.TAG, e)
        }
        callback?.onFailure(intent, e)
    }
}
