/*
 * On each global sync broadcast, records the current time in the launcher's restorable shared
 * preferences under a fixed key that other code can read.
 */
package com.amazon.firelauncher.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.amazon.firecard.consumer.util.TimeProvider
import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.LauncherPreferenceManager
import com.amazon.firelauncher.utils.Utils

class GlobalSyncReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Received global sync event")
        }
        val commonSharedPreferences = LauncherPreferenceManager.getRestorableSharedPreferences(context.applicationContext)
        val commonSharedPreferencesEditor = commonSharedPreferences.edit()
        // The edit is only stored through Utils.commitPreferenceEdit; building it alone saves
        // nothing.
        Utils.commitPreferenceEdit(
            commonSharedPreferencesEditor.putLong(GLOBAL_SYNC_TRIGGER_TIMER, TimeProvider.getCurrentTimeMillis()),
        )
    }

    companion object {
        val TAG: String = FireLog.getTag(GlobalSyncReceiver::class.java)
        /**
         * Key under which the latest sync time in milliseconds is stored; each broadcast
         * overwrites the previous value.
         */
        val GLOBAL_SYNC_TRIGGER_TIMER = "global_sync_trigger_timer"
    }
}
