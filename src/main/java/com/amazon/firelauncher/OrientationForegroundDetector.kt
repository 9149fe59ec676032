/*
 * Tells listeners whether each launcher background or foreground is real or comes from a
 * configuration change such as rotation. A pause records whether it was real and reports a
 * background at once. The next onForegrounded reads the flag that the pause set to decide what
 * kind of foreground to report. The flag is cleared after one real foreground, so every later
 * foreground counts as a config change until the next real pause.
 */
package com.amazon.firelauncher

import android.util.Log

import com.amazon.firecard.utility.FireLog
import com.amazon.firelauncher.magazine.MagazineController

/**
 * This class tracks true foreground & background for orientation change.
 * 1) true foreground: onForegrounded after a pause that was not caused by a config change.
 * 2) false foreground: onActivityPaused & onForegrounded pair happened for orientation change.
 * Sends foreground & background updates to listeners.
 */
class OrientationForegroundDetector : Launcher.LauncherLifecycleListener,
    MagazineController.ForegroundStateChangeListener {
    companion object {
        private val TAG: String = FireLog.getTag("OrientationForegroundDetector")
    }

    var wasTrueBackground = false
    /**
     * Starts true, so the first onForegrounded before any pause is reported as a real foreground.
     */
    var notifyOnTrueForeground = true
    /**
     * Listeners are called in registration order. Registering the same listener twice means it is
     * notified twice.
     */
    var orientationForegroundListeners: MutableList<OrientationForegroundListener> = mutableListOf()

    /**
     * Register an orientation foreground listener.
     */
    fun registerOrientationForegroundListener(orientationForegroundListener: OrientationForegroundListener) {
        if (FireLog.isLoggable(Companion.TAG, Log.DEBUG)) {
            FireLog.d(Companion.TAG, "Register OrientationForegroundListener: $orientationForegroundListener")
        }

        orientationForegroundListeners.add(orientationForegroundListener)
    }

    /**
     * Deregister an orientation foreground listener.
     */
    fun deregisterOrientationForegroundListener(orientationForegroundListener: OrientationForegroundListener) {
        if (FireLog.isLoggable(Companion.TAG, Log.DEBUG)) {
            FireLog.d(Companion.TAG, "Deregister OrientationForegroundListener: $orientationForegroundListener")
        }

        // Removes one matching entry and does nothing if the listener was never registered.
        orientationForegroundListeners.remove(orientationForegroundListener)
    }

    /* implements LauncherLifecycleListener interface */
    override fun onActivityPaused(isChangingConfigurationsOrFinishing: Boolean) {
        // A true argument covers both configuration changes and finishing, so either one clears
        // both flags.
        this.wasTrueBackground = !isChangingConfigurationsOrFinishing
        this.notifyOnTrueForeground = !isChangingConfigurationsOrFinishing

        if (FireLog.isLoggable(Companion.TAG, Log.DEBUG)) {
            FireLog.d(
                Companion.TAG,
                "onActivityPaused, configChanged: $isChangingConfigurationsOrFinishing, notifyOnTrueForeground: $notifyOnTrueForeground"
            )
        }
        // The raw argument is passed through, so a finishing pause is also reported to listeners
        // with isConfigChanged true.
        notifyOnBackground(isChangingConfigurationsOrFinishing)
    }

    override fun onForegrounded(pageIndex: Int) {
        if (FireLog.isLoggable(Companion.TAG, Log.DEBUG)) {
            FireLog.d(
                Companion.TAG,
                "onForegrounded, pageIndex: $pageIndex, notifyOnTrueForeground: $notifyOnTrueForeground"
            )
        }
        // Example: onActivityPaused(false) sets the flag, so the next onForegrounded reports
        // onForeground(false) and clears it. A second onForegrounded with no pause between reports
        // onForeground(true). After onActivityPaused(true), the flag is false and the foreground
        // reports true.
        if (this.notifyOnTrueForeground) {
            notifyOnForeground(false)
            this.notifyOnTrueForeground = false
        } else {
            notifyOnForeground(true)
        }
    }

    /**
     * Background is reported only from onActivityPaused, so this callback does nothing.
     */
    override fun onBackgrounded() { /* implements ForegroundStateChangeListener interface */ }

    override fun onActivityCreated() { /* implements LauncherLifecycleListener interface */ }
    override fun onActivityNewIntent() { /* implements LauncherLifecycleListener interface */ }

    override fun onActivityStarted() { /* implements LauncherLifecycleListener interface */ }

    override fun onActivityResumed() { /* implements LauncherLifecycleListener interface */ }

    override fun onActivityStopped() { /* implements LauncherLifecycleListener interface */ }

    override fun onActivityDestroyed() { /* implements LauncherLifecycleListener interface */ }

    private fun notifyOnForeground(isConfigChanged: Boolean) {
        if (FireLog.isLoggable(Companion.TAG, Log.DEBUG)) {
            FireLog.d(Companion.TAG, "notifyOnForeground, listeners: $orientationForegroundListeners")
        }

        for (listeners in orientationForegroundListeners) {
            listeners.onForeground(isConfigChanged)
        }
    }

    private fun notifyOnBackground(isConfigChanged: Boolean) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "notifyOnBackground, listeners: $orientationForegroundListeners")
        }

        for (listeners in orientationForegroundListeners) {
            listeners.onBackground(isConfigChanged)
        }
    }

    // Defines an orientation foreground listener.
    interface OrientationForegroundListener {
        fun onForeground(isConfigChanged: Boolean)
        fun onBackground(isConfigChanged: Boolean)
    }
}
