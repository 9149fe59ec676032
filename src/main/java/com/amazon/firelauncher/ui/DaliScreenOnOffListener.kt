package com.amazon.firelauncher.ui

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.amazon.firecard.utility.FireLog

/**
 * A [ScreenOnOffReceiver.Listener] that schedules a one-shot callback after the screen has
 * remained off for [screenOffUiResetDelayMs] (5 minutes by default). The callback clears all
 * tab filter selections.
 *
 * **ON** – cancels any pending UI-reset task via
 * `handler.removeCallbacks(screenOffUiResetRunnable)`.
 *
 * **OFF** – posts [screenOffUiResetRunnable] to the main [Handler] with
 * [screenOffUiResetDelayMs].  If the screen is turned back on before the delay expires the
 * runnable is cancelled by `onScreenOn`.
 */
class DaliScreenOnOffListener(
    private val tabFilterSelectionStateRegistry: TabFilterSelectionStateRegistry = TabFilterSelectionStateRegistry.getInstance(),
) : ScreenOnOffReceiver.Listener {
    /**
     * Bound to the main looper, so the reset always runs on the UI thread whatever thread reports
     * the screen state.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * One shared instance, so removeCallbacks in onScreenOn matches exactly what onScreenOff
     * posted.
     */
    private val screenOffUiResetRunnable =
        Runnable {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "executing screen-off UI reset now")
            }
            tabFilterSelectionStateRegistry.clearAllSelections()
        }

    // ── Screen-off ───────────────────────────────────────────────────────────
    override fun onScreenOff() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "received onScreenOff, will execute screen-off UI reset after ${screenOffUiResetDelayMs / 1000} s")
        }
        // Two screen-off events without a screen-on post two copies, and both run.
        handler.postDelayed(screenOffUiResetRunnable, screenOffUiResetDelayMs)
    }

    // ── Screen-on ────────────────────────────────────────────────────────────
    override fun onScreenOn() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "received onScreenOn, cancel screenOffUiResetRunnable")
        }
        handler.removeCallbacks(screenOffUiResetRunnable)
    }
    companion object {
        private val TAG = FireLog.getTag(DaliScreenOnOffListener::class.java)

        /**
         * Shared by all instances and read on each onScreenOff, so a change only affects later
         * posts; 300_000 ms logs as 300 s.
         */
        var screenOffUiResetDelayMs = 300_000L // 5 minutes
    }
}
