/*
 * Turns the system screen-off and screen-on broadcasts into calls on registered listeners.
 * Constructing an instance registers it at once, so broadcasts that arrive before any listener is
 * added reach nobody; each later broadcast goes to every listener in the set at that moment.
 */
package com.amazon.firelauncher.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.amazon.firecard.utility.FireLog
import java.util.concurrent.CopyOnWriteArraySet

class ScreenOnOffReceiver(context: Context) : BroadcastReceiver() {
    interface Listener {
        fun onScreenOff()
        fun onScreenOn()
    }

    /**
     * Copy-on-write lets a listener add or remove listeners during a callback without breaking the
     * loop in progress; adding the same listener twice keeps one entry.
     */
    private val listeners: MutableSet<Listener> = CopyOnWriteArraySet()
    private val TAG = FireLog.getTag(
        ScreenOnOffReceiver::class.java
    )

    init {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Registering receiver")
        }
        // Uses the application context so the registration outlives the passed-in context; these
        // screen actions reach only receivers registered at runtime.
        context.applicationContext.registerReceiver(this, filter)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action == Intent.ACTION_SCREEN_OFF) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Screen off detected, notifying listeners")
            }
            for (listener in listeners) {
                listener.onScreenOff()
            }
        } else if (action == Intent.ACTION_SCREEN_ON) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Screen on detected, notifying listeners")
            }
            for (listener in listeners) {
                listener.onScreenOn()
            }
        }
    }

    fun addListener(listener: Listener) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Adding listener")
        }
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Removing listener")
        }
        // Removing a listener that is not present does nothing.
        listeners.remove(listener)
    }
}
